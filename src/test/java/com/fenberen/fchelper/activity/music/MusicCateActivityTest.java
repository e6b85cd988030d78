package com.fenberen.fchelper.activity.music;

import static com.fenberen.fchelper.AppDriver.*;

import android.widget.ListView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.CategoryJobs;

import java.util.Arrays;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M1-M4: a music section's categories (CategoryJobs). */
@RunWith(RobolectricTestRunner.class)
public class MusicCateActivityTest extends CategoryJobs<MusicCateActivity> {

	public MusicCateActivityTest() {
		super(MusicCateActivity.class, "11", "music", "音乐", R.id.tv_count, "首", "流行", 12, "民谣");
	}

	/** Logs in and opens app 1001's music column the way its sections screen does. */
	static MusicCateActivity musicSection() throws Exception {
		MusicCateActivityTest section = new MusicCateActivityTest();
		section.openSection(loggedIn());
		return section.cates;
	}

	static void waitForRows(final ListView list, final String... rows) throws Exception {
		waitFor(() -> rows(list).equals(Arrays.asList(rows)));
	}
}
