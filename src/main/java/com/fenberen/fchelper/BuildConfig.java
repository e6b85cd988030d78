package com.fenberen.fchelper;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
