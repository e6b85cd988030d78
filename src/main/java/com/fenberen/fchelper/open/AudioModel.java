/*
 * One track from the online music search, with its id, title and singer. The file list is a
 * separate slot that holds nothing until a caller sets it.
 */
package com.fenberen.fchelper.open;

import java.util.List;

/**
 * One track of the online music search; its files are fetched by id afterwards.
 */
public class AudioModel {

	/**
	 * The id that apiQueryFullTrackById takes.
	 */
	private String id;
	private String music_name;
	private String actor_name;
	/**
	 * The constructor leaves this null, so check for null before iterating it.
	 */
	private List<AudioFile> audioFileList;

	public AudioModel() {
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMusic_name() {
		return music_name;
	}
	public void setMusic_name(String music_name) {
		this.music_name = music_name;
	}
	public String getActor_name() {
		return actor_name;
	}
	public void setActor_name(String actor_name) {
		this.actor_name = actor_name;
	}
	public List<AudioFile> getAudioFileList() {
		return audioFileList;
	}
	public void setAudioFileList(List<AudioFile> audioFileList) {
		this.audioFileList = audioFileList;
	}
}
