/*
 * Runs each DAO that works on the bundled fchelper_db against a fresh copy: before every test the
 * copied file is deleted, so DatabaseHelper has to copy it again. Each write goes through one DAO
 * instance and each read through a new one, so the values checked come back from the database file
 * rather than from the model object.
 */
package com.fenberen.fchelper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.ColumnModel;
import com.fenberen.fchelper.bean.RecommendAppModel;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.bean.WhisperModel;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DAOs on the bundled fchelper_db, which DatabaseHelper copies to the app's databases folder. */
@RunWith(RobolectricTestRunner.class)
public class BundledDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A fresh install: the app's folder exists, the bundled database is not copied yet. */
	@Before
	public void freshInstall() {
		// The databases folder is made if it is absent, and the copied file is removed so no test
		// sees rows left by another.
		new File("/data/data/com.fenberen.fchelper/databases").mkdirs();
		new File("/data/data/com.fenberen.fchelper/databases/fchelper_db").delete();
	}

	@Test
	public void singleInsertsReturnTheNewRowAndStoreEveryValue() {
		AppModel app = new AppModel();
		app.setAppid("1001");
		// A positive return is taken as the new row id.
		assertTrue(new AppDao(context).insert(app) > 0);

		CategoryModel category = new CategoryModel();
		category.setAppid("1001");
		category.setColumnid("7");
		assertTrue(new CategoryDao(context).insert(category) > 0);

		ColumnModel column = new ColumnModel();
		column.setColumn_id(7);
		column.setSecpid("3");
		column.setSecname("music");
		assertTrue(new ColumnDao(context).insert(column) > 0);
		// ColumnDao.findById takes the column id as a string: column 7 is found by "7".
		assertEquals("3", new ColumnDao(context).findById("7").get(0).getSecpid());

		SectionModel section = new SectionModel();
		section.setColumnid("7");
		section.setOrder("2");
		section.setIndex("4");
		// SectionDao.insert's return is not checked; the row is proven by reading it back by its
		// column id.
		new SectionDao(context).insert(section);
		SectionModel storedSection = new SectionDao(context).findById("7").get(0);
		assertEquals("2", storedSection.getOrder());
		assertEquals("4", storedSection.getIndex());

		VideoModel video = new VideoModel();
		video.setId("v1");
		video.setPictype("jpg");
		video.setAuditstatus("1");
		assertTrue(new VideoDao(context).insert(video) > 0);
		VideoModel storedVideo = new VideoDao(context).findById("v1").get(0);
		assertEquals("jpg", storedVideo.getPictype());
		assertEquals("1", storedVideo.getAuditstatus());

		WhisperModel whisper = new WhisperModel();
		whisper.setColumnid("8");
		whisper.setUpdateddate("2026-12-16");
		assertTrue(new WhisperDao(context).insert(whisper) > 0);
		// WhisperDao.query finds rows by column id, here "8".
		assertEquals("2026-12-16", new WhisperDao(context).query("8").get(0).getUpdateddate());
	}

	@Test
	public void listInsertsStoreEveryRow() {
		ColumnModel column = new ColumnModel();
		column.setColumn_id(7);
		column.setSecpid("3");
		column.setSecname("music");
		// The list form of insert must store the same values as the single form.
		new ColumnDao(context).insert(Arrays.asList(column));
		assertEquals("3", new ColumnDao(context).findById("7").get(0).getSecpid());

		SectionModel section = new SectionModel();
		section.setColumnid("7");
		section.setOrder("2");
		// The same object passed twice gives two rows, so list inserts do not drop duplicates.
		new SectionDao(context).insert(Arrays.asList(section, section));
		assertEquals(2, new SectionDao(context).findById("7").size());

		RecommendAppModel app = new RecommendAppModel();
		app.setAppid("1001");
		app.setDesc("a good app");
		app.setOrder("1");
		new RecommendAppDao(context).insert(Arrays.asList(app));
		// With one row inserted, query(1, 10) returns just that row, with its description intact.
		List<RecommendAppModel> apps = new RecommendAppDao(context).query(1, 10);
		assertEquals(1, apps.size());
		assertEquals("a good app", apps.get(0).getDesc());

		WhisperModel whisper = new WhisperModel();
		whisper.setColumnid("8");
		whisper.setUpdateddate("2026-12-16");
		new WhisperDao(context).insert(Arrays.asList(whisper));
		assertEquals("2026-12-16", new WhisperDao(context).query("8").get(0).getUpdateddate());
	}
}
