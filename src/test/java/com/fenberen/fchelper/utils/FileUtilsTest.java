/*
 * Tests FileUtils on external storage: the cache size adds up files saved by ImageUtils downloads
 * and thumbnails and is shown as a string, cleanCache removes them, upload names are base names,
 * and creating a FileUtils clears the whisper image and voice files.
 */
package com.fenberen.fchelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's files on external storage: the cache that "clear the cache" measures and empties, the whisper files. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void cacheSizeCountsDownloadsAndThumbnailsAndCleaningEmptiesIt() throws Exception {
		// Empties the cache first, so the sizes below count only this test's files.
		FileUtils.cleanCache();
		assertEquals("0B", FileUtils.getCacheSizeInString());

		ImageUtils imageUtils = new ImageUtils();
		imageUtils.write2SDFromInput("http://host/a.png", new ByteArrayInputStream(new byte[1024]));
		File thumb = new File(imageUtils.getThumbPNGFilePath("/sdcard/DCIM/b.jpg"));
		// The thumbnail folder may not exist yet, so it is made before writing.
		thumb.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(thumb);
		out.write(new byte[512]);
		out.close();
		// 1024 + 512 = 1536 bytes, shown as 1536 / 1024 = 1.5KB.
		assertEquals("1.5KB", FileUtils.getCacheSizeInString());

		FileUtils.cleanCache();
		assertEquals("0B", FileUtils.getCacheSizeInString());
		assertFalse(thumb.exists());
	}

	@Test
	public void uploadNameIsTheBaseNameAndTellsTheWhisperFilesApart() {
		assertEquals("b.jpg", FileUtils.getUploadFileName("/sdcard/DCIM/b.jpg"));
		// A name with no folder comes back unchanged.
		assertEquals("b.jpg", FileUtils.getUploadFileName("b.jpg"));

		// WhisperEditActivity matches the server's echoed name with contains, image first
		FileUtils fileUtils = new FileUtils();
		String image = fileUtils.getWhisperImagePath();
		String voice = fileUtils.getWhisperVoicePath();
		assertTrue(image.contains(FileUtils.getUploadFileName(image)));
		assertFalse(image.contains(FileUtils.getUploadFileName(voice)));
		// Neither whisper file name contains the other, so a contains match on either one cannot
		// pick the wrong file.
		assertFalse(FileUtils.getUploadFileName(voice).contains(FileUtils.getUploadFileName(image)));
	}

	@Test
	public void aNewWhisperEditorStartsWithoutTheLastWhispersFiles() throws Exception {
		FileUtils fileUtils = new FileUtils();
		new FileOutputStream(fileUtils.getWhisperImagePath()).close();
		new FileOutputStream(fileUtils.getWhisperVoicePath()).close();
		assertTrue(fileUtils.isWhisperImageFileExists() && fileUtils.isWhisperVoiceFileExists());

		// Constructing a new FileUtils removes both files, as a newly opened editor would.
		fileUtils = new FileUtils();
		assertFalse(fileUtils.isWhisperImageFileExists() || fileUtils.isWhisperVoiceFileExists());
	}
}
