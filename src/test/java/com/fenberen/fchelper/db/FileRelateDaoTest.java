/*
 * Tests FileRelateDao on FCHelper.db: a row stored under a thumbnail task id is found by the
 * source file path, and an older database without the table still accepts inserts.
 */
package com.fenberen.fchelper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenberen.fchelper.bean.FileUploadModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filerelatelist rows that tie a file to its thumbnail, in FCHelper.db. */
@RunWith(RobolectricTestRunner.class)
public class FileRelateDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aFileIsStoredAndFoundByItsThumbnailTask() {
		FileUploadModel file = new FileUploadModel();
		file.setTaskid("thumb/sdcard/a.mp4");
		file.setTitle("a");
		FileRelateDao dao = new FileRelateDao(context);
		assertTrue(dao.insert(file) > 0);

		// The query is given the path without the "thumb" prefix that the stored task id carries,
		// so the DAO adds it when it searches.
		List<FileUploadModel> files = dao.queryByTaskId("/sdcard/a.mp4");
		assertEquals(1, files.size());
		assertEquals("a", files.get(0).getTitle());
	}

	@Test
	public void anInstallFromBeforeTheTableGetsIt() {
		// openOrCreateDatabase does not create the databases folder, so it is made first.
		context.getDatabasePath(FCHelperDataBase.DB_NAME).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(FCHelperDataBase.DB_NAME), null);
		old.execSQL(CompilingAppDao.CREATE_TABLE_SQL);
		// A version 1 database holding only the compilingapp table; opening it through
		// FileRelateDao must add filerelatelist.
		old.setVersion(1);
		old.close();

		assertTrue(new FileRelateDao(context).insert(new FileUploadModel()) > 0);
	}
}
