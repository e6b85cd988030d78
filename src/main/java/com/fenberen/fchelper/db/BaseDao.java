package com.fenberen.fchelper.db;

import android.content.Context;

/**
 * Base of the DAOs on the bundled fchelper_db. Their inserts and lookups go through helper; their
 * step-through queries read the page counter, which starts at 0 (no page read yet) with 10 rows a
 * page.
 */
public class BaseDao {

	DatabaseHelper helper;
	int currentPage = 0;
	int pageSize = 10;

	public BaseDao(Context context) {
		helper = new DatabaseHelper(context);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
