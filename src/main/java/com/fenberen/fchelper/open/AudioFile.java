/*
 * Plain data holder for one audio file's metadata; every value, including numeric ones such as
 * size, play time and bit rate, is kept as an unparsed String that starts out null.
 */
package com.fenberen.fchelper.open;

public class AudioFile {

	/**
	 * 音频文件大小
	 */
	private String file_size = null;

	/** 音频文件地址 */

	private String file_address = null;

	/**
	 * 音频文件格式
	 */
	private String format = null;

	/**
	 * 和弦
	 */
	private String chord = null;

	/**
	 * 资源 ID
	 */

	private String resource_id = null;

	/**
	 * 内容ID
	 */
	private String content_id = null;

	/**
	 * 播放时长
	 */
	private String play_time = null;

	/**
	 * 比特率
	 */

	private String bit_rate = null;

	/**
	 * Leaves all eight fields null; callers fill them through the setters.
	 */
	public AudioFile() {

	}

	/**
	 * Stores each argument unchecked in the field of the same name, so nulls and malformed numbers
	 * pass straight through; since all eight parameters are Strings, two swapped arguments still
	 * compile, so keep the argument order in step with the field order.
	 */
	public AudioFile(String file_size, String file_address, String format,
			String chord, String resource_id, String content_id,
			String play_time, String bit_rate) {

		this.file_size = file_size;
		this.file_address = file_address;
		this.format = format;
		this.chord = chord;
		this.resource_id = resource_id;
		this.content_id = content_id;
		this.play_time = play_time;
		this.bit_rate = bit_rate;

	}

	/**
	 * None of the getters or setters convert or validate anything, and a getter returns null for
	 * any field never set.
	 */
	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFile_address() {
		return file_address;
	}

	public void setFile_address(String file_address) {
		this.file_address = file_address;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getChord() {
		return chord;
	}

	public void setChord(String chord) {
		this.chord = chord;
	}

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getPlay_time() {
		return play_time;
	}

	public void setPlay_time(String play_time) {
		this.play_time = play_time;
	}

	public String getBit_rate() {
		return bit_rate;
	}

	public void setBit_rate(String bit_rate) {
		this.bit_rate = bit_rate;
	}
}
