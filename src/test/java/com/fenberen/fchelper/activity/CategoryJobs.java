package com.fenberen.fchelper.activity;

import static com.fenberen.fchelper.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fenberen.fchelper.R;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of a section's category screen, the same on its twins (music M1-M4, photos P1-P4, videos
 * V1-V4): list, add (its name checked), rename, delete, and the error paths of an empty or repeated
 * name and a refused delete. The
 * section is app 1001's column, whose seed holds the categories big and small.
 */
public abstract class CategoryJobs<T extends Activity> {
	private final Class<T> screen;
	private final String columnid, secname, title, unit, big, small;
	private final int countId, bigTotal;
	protected T cates;
	protected ListView list;

	/** The category small holds one item; the row shows the count in countId, with the unit. */
	protected CategoryJobs(Class<T> screen, String columnid, String secname, String title, int countId, String unit,
			String big, int bigTotal, String small) {
		this.screen = screen;
		this.columnid = columnid;
		this.secname = secname;
		this.title = title;
		this.countId = countId;
		this.unit = unit;
		this.big = big;
		this.bigTotal = bigTotal;
		this.small = small;
	}

	@Before
	public void seed() throws Exception {
		server();
	}

	/** Opens the section as AppDetailsActivity does, from the home screen. */
	protected void openSection(NewHomeActivity home) throws Exception {
		betweenTaps();
		FCActivityManager.showCateActivity(home, "1001", columnid, secname, title);
		cates = next(screen);
		list = (ListView) cates.findViewById(R.id.lv_cate);
		waitFor(() -> list.getChildCount() == 2);
	}

	/** Whether the category's row shows this count. */
	protected boolean counts(String name, int total) throws Exception {
		return (total + unit).equals(text(row(list, name), countId));
	}

	/**
	 * Moves the n items selected on a category's screen: "移动(n)" there, the target category picked on
	 * this list, "移动(n)" on its screen, which it returns.
	 */
	@SuppressWarnings("unchecked")
	protected <D extends Activity> D moveTo(D details, String target, int n) throws Exception {
		tap(details, R.id.btn_bottombar_left);
		returnTo(cates, details);
		assertEquals("请选择移动位置", text(cates, R.id.tv_titlebar_top_center));
		assertEquals("移动(" + n + ")", text(cates, R.id.btn_bottombar_right));
		tapRow(list, row(list, target));
		D moved = next((Class<D>) details.getClass());
		assertEquals("移动(" + n + ")", text(moved, R.id.btn_bottombar_right));
		tap(moved, R.id.btn_bottombar_right);
		return moved;
	}

	/** Back from a category's screen to this list, which counts again. */
	protected void back(Activity details) throws Exception {
		tap(details, R.id.btn_titlebar_top_left);
		returnTo(cates, details);
	}

	private void deleteCategory(ListView rows, String name) throws Exception {
		tap(row(rows, name).findViewById(R.id.ibtn_more_choice));
		tap(popup().findViewById(R.id.ll_in_popup_left));
		tap(popup().findViewById(R.id.btn_ensure_delete));
	}

	@Test
	public void listsTheSectionsCategories() throws Exception {
		openSection(loggedIn());
		assertEquals(title, text(cates, R.id.tv_titlebar_top_center));
		assertTrue(counts(big, bigTotal) && counts(small, 1));
	}

	@Test
	public void addsACategoryWithItsNameChecked() throws Exception {
		openSection(loggedIn());
		tap(cates, R.id.btn_titlebar_top_right);
		type(popup(), R.id.et_classification_name, "我最爱的经典老歌精选集");
		assertEquals("分类名称不能超过10个字。", toast());
		tap(popup().findViewById(R.id.btn_ensure_add));
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("新建分类成功", toast());
		assertTrue(counts("我最爱的经典老歌精选", 0));
	}

	@Test
	public void renamesACategory() throws Exception {
		openSection(loggedIn());
		tap(row(list, small).findViewById(R.id.ibtn_more_choice));
		tap(popup().findViewById(R.id.ll_in_popup_right));
		assertEquals(small, text(popup(), R.id.et_classification_name));
		type(popup(), R.id.et_classification_name, "精选");
		tap(popup().findViewById(R.id.btn_ensure_rename));
		waitFor(() -> counts("精选", 1));
		assertEquals("重命名成功", toast());
	}

	@Test
	public void deletesACategory() throws Exception {
		openSection(loggedIn());
		deleteCategory(list, small);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("删除成功", toast());
	}

	@Test
	public void anEmptyOrRepeatedCategoryNameIsRefusedOrReplaced() throws Exception {
		openSection(loggedIn());
		tap(row(list, small).findViewById(R.id.ibtn_more_choice));
		tap(popup().findViewById(R.id.ll_in_popup_right));
		type(popup(), R.id.et_classification_name, "");
		tap(popup().findViewById(R.id.btn_ensure_rename));
		assertEquals("请输入分类名", toast());
		tap(popup().findViewById(R.id.btn_cancel_rename));

		tap(cates, R.id.btn_titlebar_top_right);
		type(popup(), R.id.et_classification_name, big);
		tap(popup().findViewById(R.id.btn_ensure_add));
		waitFor(() -> "分类名称已存在".equals(toast()));

		tap(cates, R.id.btn_titlebar_top_right);
		tap(popup().findViewById(R.id.btn_ensure_add));
		waitFor(() -> counts("新分类", 0));
	}

	@Test
	public void aDeleteThatTheServerRefusesIsTold() throws Exception {
		openSection(loggedIn());
		T other = start(screen, cates.getIntent()); // the same section on another screen deletes it first
		ListView otherList = (ListView) other.findViewById(R.id.lv_cate);
		waitFor(() -> otherList.getChildCount() == 2);
		deleteCategory(otherList, small);
		waitFor(() -> otherList.getChildCount() == 1);

		deleteCategory(list, small);
		waitFor(() -> "删除失败，分类不存在".equals(toast()));
	}
}
