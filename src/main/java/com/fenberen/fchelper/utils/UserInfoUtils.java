/*
 * Stores the signed-in user's profile fields and credentials in a private preferences file named
 * user_info, through a singleton created on first use. Each setter opens a fresh editor and
 * commits it synchronously. The getters return an empty string for any key never written.
 */
package com.fenberen.fchelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenberen.fchelper.bean.UserModel;

public class UserInfoUtils {
	private static UserInfoUtils  instance = null;
	private SharedPreferences mSharedPreferences = null;
	private SharedPreferences.Editor  mEditor = null;
	private UserInfoUtils(Context context){
		// The application context keeps the singleton from holding the caller's Activity, and
		// later getInstance calls ignore their argument.
		mSharedPreferences = context.getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}
	
	public static UserInfoUtils getInstance(Context context){
		if(instance == null){
			instance = new UserInfoUtils(context);
		}
		return instance;
	}
	
	public void setUserInfo(UserModel user){
		mEditor = mSharedPreferences.edit();
		mEditor.putString("username", user.getUsername());
		// The user id is stored as text, so getUid returns it as a String.
		mEditor.putString("uid", user.getUserid()+"");
		mEditor.putString("nickname", user.getNickname());
		mEditor.putString("phone", user.getPhone());
		mEditor.putString("realname", user.getRealname());
		mEditor.putString("photo", user.getPhoto());
		mEditor.putString("email", user.getEmail());
		mEditor.putString("token", user.getToken());
		mEditor.commit();
	}
	
	public void setUserName(String username){
		mEditor = mSharedPreferences.edit();
		mEditor.putString("username", username);
		mEditor.commit();
	}
	
	public void setPassword(String password){
		mEditor = mSharedPreferences.edit();
		mEditor.putString("password", password);
		mEditor.commit();
	}
	
	public String getUserName(){
		return mSharedPreferences.getString("username", "");
	}
	
	public String getPassword(){
		return mSharedPreferences.getString("password", "");
	}
	
	public String getUid(){
		return mSharedPreferences.getString("uid", "");
	}
	
	public String getToken(){
		return mSharedPreferences.getString("token", "");
	}
}
