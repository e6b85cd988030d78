/*
 * Tests CompilingAppDao: insert adds a row for a uid and appid with status "0" and a creation
 * time, queries filter by uid or appid, delete removes by appid, and getTimeSpan turns create_time
 * into elapsed seconds.
 */
package com.fenberen.fchelper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenberen.fchelper.bean.CompilingAppModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compilingapp rows that track the apps being built. */
@RunWith(RobolectricTestRunner.class)
public class CompilingAppDaoTest {

	private final CompilingAppDao dao = new CompilingAppDao(RuntimeEnvironment.getApplication());

	@Test
	public void anInsertedAppIsListedForItsUidOnlyUntilDeleted() {
		dao.insert("u1", "a1");
		dao.insert("u2", "a2");

		List<CompilingAppModel> rows = dao.queryAll("u1");
		assertEquals(1, rows.size());
		assertEquals("a1", rows.get(0).getAppid());
		assertEquals("0", rows.get(0).getStatus());
		// The row was just inserted, so the span is under 5 seconds.
		assertTrue(rows.get(0).getTime_span() >= 0 && rows.get(0).getTime_span() < 5);

		dao.delete("a1");
		assertTrue(dao.queryAll("u1").isEmpty());
		// Deleting a1 leaves u2's row alone.
		assertEquals(1, dao.queryAll("u2").size());
	}

	@Test
	public void updateStatusWritesOnlyTheKnownStatuses() {
		dao.insert("u1", "a1");
		dao.updateStatus("2", "a1");
		assertEquals("2", dao.queryByAppid("a1").getStatus());
		dao.updateStatus("5", "a1");
		// "5" is not a known status, so the row keeps "2".
		assertEquals("2", dao.queryByAppid("a1").getStatus());
		assertNull(dao.queryByAppid("a9"));
	}

	@Test
	public void timeSpanCountsSecondsSinceCreation() {
		CompilingAppModel app = new CompilingAppModel();
		// A model with no create_time gives -1.
		assertEquals(-1, CompilingAppDao.getTimeSpan(app));
		// The format keeps only whole seconds, so a time 90.5 seconds ago is stored as about 90 or
		// 91 seconds back; the upper bound leaves room for a slow run.
		app.setCreate_time(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 90500)));
		long span = CompilingAppDao.getTimeSpan(app);
		assertTrue(span >= 90 && span < 95);
	}
}
