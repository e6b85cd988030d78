/*
 * Shows the photo categories of one app and column, given as the "appid", "columnid" and "name"
 * intent extras, and lets the user add, rename and delete them through full-screen popup windows.
 * At start the list is filled from the category cache in SharedPreferences, then a photo/getCate
 * request is sent; its reply goes to mHttpHandler, which replaces the adapter contents and the
 * cache. Each add, rename or delete request is also answered through mHttpHandler, which on
 * success fetches the list again. Only one popup is open at a time, held in mPopupWindow; the
 * highlighted menu button is held in mBtnSel and the tapped category in mCategoryModel. The screen
 * has a normal mode and a move mode, and the result code returned by the details screen picks
 * between them.
 */
package com.fenberen.fchelper.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.MusicCateAdapter;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.FcTextUtils;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.ModelsConstant;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every path that closes a popup dismisses it and then sets mPopupWindow to null, so a non-null
 * field means a popup is open; onKeyDown relies on this when handling Back.
 */
public class PhotoCateActivity extends BaseActivity {

	private static final int OFFSET = 10;

	/**
	 * 0 until onCreate, 1 after initUIToNormal and 2 after initUIToEdit; the click and item
	 * handlers branch on it.
	 */
	private int mUIMode = 0;

	private Button mBtnTitleBarLeft = null;
	private Button mBtnTitleBarRigth = null;
	private Button mBtnBottomBarLeft = null;
	private Button mBtnBottomBarRight = null;
	private TextView mTvTitleBarCenter = null;

	private ListView mListView = null;

	private View mPopupWindowViewMoreChoice = null; // 更多选择
	private View mPopupWindowViewRename = null; // 重命名
	private View mPopupWindowViewDelete = null; // 删除
	private View mPopupWindowViewAdd = null; // 新建

	private PopupWindow mPopupWindow = null;

	private MusicCateAdapter mAdapter = null;

	/**
	 * Taken from the tag of the last tapped ibtn_more_choice button; the rename prefill and the
	 * delete and rename requests read it, so they work only after such a tap.
	 */
	private CategoryModel mCategoryModel = null;

	private String mAppid = null;
	private String mColumnid = null;
	private String mName = null;

	private int mLimit = 0;

	/**
	 * The menu button drawn with the selected background while its popups are open; each close
	 * path restores the normal drawable and clears it.
	 */
	private ImageButton mBtnSel = null;

	/**
	 * Both add and rename send apiPhotoCateAdd, so the photo/addCate reply reads this flag to
	 * choose between the "created" and "renamed" toasts.
	 */
	private boolean isAddCate = false; // 是否添加分类 还是 重命名分类的标识

	/**
	 * One listener serves the title bar, the bottom bar, every popup view and the adapter's row
	 * buttons, and it dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_titlebar_top_left:
				// In move mode this button is set INVISIBLE, so only normal mode closes the screen
				// here.
				if (mUIMode == 1) {
					MyApplication.getInstance().removeActivity(PhotoCateActivity.this);
				}
				break;
			case R.id.btn_titlebar_top_right:
				if (mUIMode == 1) {
					isAddCate = true;
					// The empty branch makes a tap do nothing while a popup is showing, so a
					// second window is never stacked on top.
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						
					} else {
						((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setText("");
						// The fourth argument, true, makes the popup focusable, which lets its
						// EditText take typing.
						mPopupWindow = new PopupWindow(mPopupWindowViewAdd, LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, true);
						// These two settings let the soft keyboard appear over the popup and
						// resize the window to fit above it.
						mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						// 设置菜单显示的位置
						mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);

						((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).requestFocus();
						// The keyboard is asked for through showKeyboard's delay rather than at
						// once, right after the popup is shown.
						showKeyboard(mPopupWindowViewAdd.findViewById(R.id.et_classification_name));
					}
				} else if (mUIMode == 2) {
					// In move mode the right title button reads "取消" and returns the screen to
					// normal mode.
					initUIToNormal();
				}
				break;
			// The bottom bar is visible only in move mode. This path opens the same add popup but
			// does not call showKeyboard.
			case R.id.btn_bottombar_left:
				isAddCate = true;
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
				} else {
					((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setText("");
					mPopupWindow = new PopupWindow(mPopupWindowViewAdd, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);
					mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					// 设置菜单显示的位置
					mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);

					((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).requestFocus();
				}
				break;
			case R.id.btn_bottombar_right:
				// The "移动(n)" button only shows this toast; it starts no request.
				IMToastUtils.showShort(PhotoCateActivity.this, "请选择移动位置。");
				break;

			case R.id.btn_cancel_more_choice: // 弹出列表选择 取消按钮
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			// Replaces the more-choice popup with the delete confirmation. The three-argument
			// constructor makes this popup non-focusable, and mBtnSel stays highlighted until the
			// user confirms or cancels.
			case R.id.ll_in_popup_left: // 弹出列表选择 删除选择
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}

				mPopupWindow = new PopupWindow(mPopupWindowViewDelete, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// 设置菜单显示的位置
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);

				break;
			case R.id.ll_in_popup_right: // 弹出列表选择 重命名选择
				// Marks the request that follows as a rename, so the success toast reads "重命名成功".
				isAddCate = false;
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}

				((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setText(mCategoryModel
						.getCatename());
				// Before the popup opens, its field is prefilled with the selected category's
				// current name for editing.
				mPopupWindow = new PopupWindow(mPopupWindowViewRename, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// 设置菜单显示的位置
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);

				((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).requestFocus();
				showKeyboard(mPopupWindowViewRename.findViewById(R.id.et_classification_name));
				break;
			// A tap on the add popup's outer container closes the popup. Unlike the other
			// containers, it leaves mBtnSel alone, because adding never highlights a row.
			case R.id.ll_father_add_classification:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			// A tap on the outer container of the rename, delete or more-choice popup closes it
			// and clears the row highlight.
			case R.id.ll_father_rename_classification:
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.ll_father_delete_classification:
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.ll_father_more_choice:
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.ibtn_more_choice:
				// Records the tapped button and its category before the check below. If a popup is
				// already showing, only the selection changes and no new popup opens.
				mBtnSel = (ImageButton) v;

				mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_sel);

				mCategoryModel = (CategoryModel) v.getTag();
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					break;
				} else {
					mPopupWindow = new PopupWindow(mPopupWindowViewMoreChoice, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					// 设置菜单显示的位置
					mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
					break;
				}
			case R.id.btn_cancel_delete: // 弹出列表 删除 取消按钮
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.btn_ensure_delete: // 弹出列表 删除 确定按钮
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				// The popup is closed before the request goes out. The reply arrives as
				// photo/deleteCate in mHttpHandler.
				new WebServiceAPI(PhotoCateActivity.this).apiPhotoCateDelete(mHttpHandler, mCategoryModel.getCateid(),
						mAppid, mColumnid);
				break;
			// Only the rename popup has this clear button. The text watcher shows it only while
			// the field holds text.
			case R.id.btn_clean_et: // 清空键
				((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setText("");
				break;
			case R.id.btn_cancel_rename: // 弹出列表 重命名 取消按钮
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.btn_ensure_rename: // 弹出列表 重命名 确定按钮
				String cate_name = ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name))
						.getText().toString();
				// With an empty name, the toast is shown and the popup stays open, so the user can
				// type a name and retry.
				if (cate_name == null || cate_name.length() == 0) {
					IMToastUtils.showShort(PhotoCateActivity.this, "请输入分类名");
					break;
				}
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}

				// A rename reuses the add request but passes the existing category id; a new
				// category is sent with "" as the id.
				new WebServiceAPI(PhotoCateActivity.this).apiPhotoCateAdd(mHttpHandler, mCategoryModel.getCateid(),
						mAppid, mColumnid, cate_name, "", "");
				break;
			case R.id.btn_cancel_add: // 弹出列表 添加 取消按钮
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.btn_ensure_add: // 弹出列表 添加 确定按钮
				String cateName = ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).getText()
						.toString();
				// An empty field is not rejected: the default name "新分类" is sent in its place.
				if (cateName != null && cateName.length() <= 0) {
					cateName = "新分类";
				}
				// The request is sent before the popup is dismissed. The field's text was already
				// read above, so closing first would lose nothing.
				new WebServiceAPI(PhotoCateActivity.this).apiPhotoCateAdd(mHttpHandler, "", mAppid, mColumnid, cateName,
						"", "");
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			}
		}
	};

	/**
	 * Attached to the EditText of both the add popup and the rename popup, so
	 * FcTextUtils.checkCategoryName runs on every edit in either one.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			FcTextUtils.checkCategoryName(PhotoCateActivity.this, s);
			// Both fields share this watcher. The isShown check keeps the rename popup's clear
			// button from changing while the add popup is the one in use.
			if (null != mPopupWindowViewRename && mPopupWindowViewRename.isShown()) {
				// 当前显示的是重命名的弹出框
				if (null != s && s.toString().length() > 0) {
					mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setVisibility(View.VISIBLE);
				} else {
					mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * When a name field loses focus, the keyboard is hidden. Back on the field clears its focus
	 * through mOnKeyListener, and that reaches this path.
	 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				v.clearFocus();
			}
		}
	};

	/**
	 * Always returns false, so the key event is never consumed and other handlers still get it,
	 * including the activity's onKeyDown.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (v.getId()) {
			case R.id.ll_father_more_choice:
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (mBtnSel != null) {
						mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
						mBtnSel = null;
					}
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			case R.id.ll_father_add_classification:
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			case R.id.ll_father_delete_classification:
			// For these two containers, the row highlight is cleared on any key event they
			// receive, before the Back check; the dismiss still needs ACTION_DOWN of Back.
			case R.id.ll_father_rename_classification:
				if (mBtnSel != null) {
					mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			case R.id.et_classification_name:
				// Clearing focus here triggers mOnFocusChangeListener, which hides the keyboard,
				// while the popup stays open.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					v.clearFocus();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Rows without a CategoryModel tag are ignored. Otherwise the details screen opens with mode 3
	 * in move mode and mode 1 in normal mode.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			if (v.getTag() == null || !(v.getTag() instanceof CategoryModel)) {
				return;
			}
			CategoryModel categoryModel = (CategoryModel) v.getTag();
			if (mUIMode == 2) {

				FCActivityManager.showPhotoCateDetailsActivity(PhotoCateActivity.this, mAppid, mColumnid,
						categoryModel.getCateid(), categoryModel.getCatename(), 3);
			} else {
				FCActivityManager.showPhotoCateDetailsActivity(PhotoCateActivity.this, mAppid, mColumnid,
						categoryModel.getCateid(), categoryModel.getCatename(), 1);
			}
		}
	};

	/**
	 * Receives the reply to each web request, keyed by its command string; succeed first runs the
	 * HttpHandler base handling.
	 */
	Handler mHttpHandler = new HttpHandler(PhotoCateActivity.this, false) {

		@Override
		protected void succeed(String command, JSONObject jObject) {
			super.succeed(command, jObject);
			if (command == "photo/addCate") {
				StatusCodeModel mStatusCodeModel = JsonParser.getInstance().getStatusCodeInfo(jObject);
				if (mStatusCodeModel != null) {
					// Status 1000 fetches the list again and shows a toast chosen by isAddCate.
					// Status 1001 shows the server's data text. Any other status, or a null model,
					// is ignored.
					if (mStatusCodeModel.getStatus().equals("1000")) {
						new WebServiceAPI(PhotoCateActivity.this).apiPhotoCate(mHttpHandler, mAppid, mColumnid);
						if (isAddCate) {
							IMToastUtils.showShort(PhotoCateActivity.this, "新建分类成功");
						} else {
							IMToastUtils.showShort(PhotoCateActivity.this, "重命名成功");
						}

					} else if (mStatusCodeModel.getStatus().equals("1001")) {
						IMToastUtils.showShort(PhotoCateActivity.this, mStatusCodeModel.getData());
					}
				}
			} else if (command == "photo/getCate") {
				// The raw reply is cached before parsing, so initData can show these categories on
				// the next start before the network answers.
				SharedPreferencesUtils.getInstance(PhotoCateActivity.this).saveCategorys(mAppid, mColumnid, jObject);
				// The adapter is cleared and refilled, so repeated fetches replace the rows
				// instead of adding duplicates.
				mAdapter.clear();
				ArrayList<CategoryModel> list = JsonParser.getInstance().getCateList(jObject);
				for (int i = 0; i < list.size(); i++) {
					mAdapter.add(list.get(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if (command == "photo/deleteCate") {
				StatusCodeModel mStatusCodeModel = JsonParser.getInstance().getStatusCodeInfo(jObject);
				if (mStatusCodeModel != null) {
					// Status 1002 fetches the list again and shows the server's text; status 1003
					// only shows the text.
					if (mStatusCodeModel.getStatus().equals("1002")) {
						new WebServiceAPI(PhotoCateActivity.this).apiPhotoCate(mHttpHandler, mAppid, mColumnid);
						IMToastUtils.showShort(PhotoCateActivity.this, mStatusCodeModel.getData());
					} else if (mStatusCodeModel.getStatus().equals("1003")) {
						IMToastUtils.showShort(PhotoCateActivity.this, mStatusCodeModel.getData());
					}
				}
			}
		}

		@Override
		protected void failed(String command, JSONObject jObject) {
			// Only a failed list fetch is handled: it writes the failed reply to the cache and
			// empties the list. Failed add, rename and delete requests show nothing here.
			if (command == "photo/getCate") {
				SharedPreferencesUtils.getInstance(PhotoCateActivity.this).saveCategorys(mAppid, mColumnid, jObject);
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate);
		// init must run first, because initUIToNormal uses the adapter and the title bar views
		// that init sets up.
		init();
		initUIToNormal();
	}

	/**
	 * The steps depend on their order: the views are looked up, then the popups are inflated, then
	 * listeners are attached to both, and initData runs last because it fills mAdapter.
	 */
	private void init() {
		MyApplication.getInstance().addActivity(this);
		mAppid = getIntent().getStringExtra("appid");
		mColumnid = getIntent().getStringExtra("columnid");
		mName = getIntent().getStringExtra("name");
		initTitleBar();
		initBottomBar();
		initListView();
		initPopWindowView();
		initViewListener();
		initData();
	}

	private void initTitleBar() {
		mBtnTitleBarLeft = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
		mBtnTitleBarRigth = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
		mTvTitleBarCenter = (TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);

		mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitleBarRigth.setOnTouchListener(new TitleBarTouchListener());
	}

	private void initBottomBar() {
		mBtnBottomBarLeft = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_left);
		mBtnBottomBarRight = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_right);
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.lv_cate);
		// An adapter that already exists is emptied and reused rather than replaced.
		if (mAdapter == null) {
			mAdapter = new MusicCateAdapter(this, MusicCateAdapter.Mode.PHOTO);
		} else {
			mAdapter.clear();
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Each popup layout is inflated once here and reused every time a PopupWindow is built around
	 * it; so a field keeps its old text unless it is reset.
	 */
	private void initPopWindowView() {
		// 更多选择
		mPopupWindowViewMoreChoice = getLayoutInflater().inflate(R.layout.popupwindow_more_choice, null);
		// 添加分类
		mPopupWindowViewAdd = getLayoutInflater().inflate(R.layout.popupwindow_add_classification, null);
		// 重命名分类
		mPopupWindowViewRename = getLayoutInflater().inflate(R.layout.popupwindow_rename, null);
		// 删除分类
		mPopupWindowViewDelete = getLayoutInflater().inflate(R.layout.popupwindow_delete_classification, null);
	}

	private void initData() {
		List<CategoryModel> list = SharedPreferencesUtils.getInstance(PhotoCateActivity.this).getCategorys(mAppid,
				mColumnid);
		// A null list means nothing is cached for this app and column, and the list stays empty
		// until the network reply arrives.
		if (list != null) {
			for (CategoryModel model : list) {
				mAdapter.add(model);
			}
			mAdapter.notifyDataSetChanged();
		}

		// The request is always sent, even when cached data was shown; the photo/getCate reply
		// then replaces the cached rows.
		new WebServiceAPI(PhotoCateActivity.this).apiPhotoCate(mHttpHandler, mAppid, mColumnid);
	}

	private void initViewListener() {
		mBtnTitleBarLeft.setOnClickListener(mOnClickListener);
		mBtnTitleBarRigth.setOnClickListener(mOnClickListener);
		mBtnBottomBarLeft.setOnClickListener(mOnClickListener);
		mBtnBottomBarRight.setOnClickListener(mOnClickListener);

		// Inflated popup views can be searched with findViewById before they are shown, so every
		// listener is attached here once.
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_father_more_choice).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.btn_cancel_more_choice).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_left).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_right).setOnClickListener(mOnClickListener);

		mPopupWindowViewAdd.findViewById(R.id.ll_father_add_classification).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.et_classification_name).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.btn_cancel_add).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.btn_ensure_add).setOnClickListener(mOnClickListener);

		mPopupWindowViewRename.findViewById(R.id.ll_father_rename_classification).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.et_classification_name).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.btn_cancel_rename).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.btn_ensure_rename).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setOnClickListener(mOnClickListener);

		mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_classification).setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_cancel_delete).setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_ensure_delete).setOnClickListener(mOnClickListener);

		((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).addTextChangedListener(mTextWatcher);
		((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name))
				.addTextChangedListener(mTextWatcher);

		mPopupWindowViewAdd.findViewById(R.id.ll_father_add_classification).setOnKeyListener(mOnKeyListener);
		mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_classification).setOnKeyListener(mOnKeyListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_father_more_choice).setOnKeyListener(mOnKeyListener);
		mPopupWindowViewRename.findViewById(R.id.ll_father_rename_classification).setOnKeyListener(mOnKeyListener);
		((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setOnKeyListener(mOnKeyListener);
		((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setOnKeyListener(mOnKeyListener);

		((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name))
				.setOnFocusChangeListener(mOnFocusChangeListener);
		((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name))
				.setOnFocusChangeListener(mOnFocusChangeListener);

		// The adapter gets the same click listener; its ibtn_more_choice case reads a
		// CategoryModel from the clicked view's tag.
		mAdapter.setOnClickListener(mOnClickListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * 初始化为普通模式
	 */
	private void initUIToNormal() {
		mUIMode = 1;

		// The adapter is told the mode and notified here, so the rows redraw in normal mode at
		// once.
		mAdapter.setViewMode(1);
		mAdapter.notifyDataSetChanged();

		mBtnTitleBarLeft.setVisibility(View.VISIBLE);
		mBtnTitleBarLeft.setText("");
		mBtnTitleBarLeft.setBackgroundResource(R.drawable.titlebar_back);
		mTvTitleBarCenter.setText(mName);
		// In normal mode the right title button opens the add popup, and the bottom bar is hidden.
		mBtnTitleBarRigth.setText("新建");

		findViewById(R.id.common_bottombar).setVisibility(View.GONE);
	}

	/**
	 * 初始化为编辑模式
	 */
	private void initUIToEdit() {
		// The count shown on the move button: the size of the photo map, or 0 when the map is
		// null. With 3 entries the label reads "移动(3)".
		int num = 0;
		if (ModelsConstant.getInstance(getApplicationContext()).getPhotoMap() != null) {
			num = ModelsConstant.getInstance(getApplicationContext()).getPhotoMap().size();
		}

		mUIMode = 2;

		// Nothing notifies the adapter here. The rows redraw when the list fetch that
		// onActivityResult sends next comes back.
		mAdapter.setViewMode(2);

		// The back button is hidden in move mode, so leaving that mode needs the "取消" button or a
		// result from the details screen.
		mBtnTitleBarLeft.setVisibility(View.INVISIBLE);

		mTvTitleBarCenter.setText("请选择移动位置");
		mBtnTitleBarRigth.setText("取消");

		findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
		mBtnBottomBarLeft.setVisibility(View.VISIBLE);
		mBtnBottomBarRight.setVisibility(View.VISIBLE);
		mBtnBottomBarLeft.setText("新建分类");
		mBtnBottomBarRight.setText("移动(" + num + ")");
	}

	/** 弹出键盘 */
	private void showKeyboard(final View v) {
		// The 200 ms delay gives the popup time to attach and the field time to take focus; asking
		// for the keyboard earlier can have no effect. Each call starts its own Timer thread, and
		// the task runs off the UI thread, then ends that thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(v, 0);
				timer.cancel();
			}

		}, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup and consumes the key. With no popup open, the default handling
		// runs. mBtnSel is not reset on this path.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 switches to move mode, and any other code to normal mode; requestCode is
		// not read. In every case the category list is fetched again afterwards.
		if (resultCode == 2) {
			initUIToEdit();
		} else if (resultCode == 1) {
			initUIToNormal();
		} else {
			initUIToNormal();
		}
		new WebServiceAPI(PhotoCateActivity.this).apiPhotoCate(mHttpHandler, mAppid, mColumnid);
	}
}
