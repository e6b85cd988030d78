/*
 * Shows the music items of one category in a pull-to-refresh list, with three UI modes: normal
 * browsing, edit (select rows to delete or stage for moving) and move (add previously staged items
 * to this category). Cached rows from SharedPreferencesUtils appear first. A WebServiceAPI list
 * request then answers into mHttpHandler, which replaces or appends rows depending on isRefresh
 * and updates mLimit. Moving goes through the ModelsConstant music map: edit mode stores the
 * selection there and finishes with result 2, and move mode reads it, sends one add request per
 * item, then clears it. The click listeners, the pull listener and the handler share mUIMode,
 * mLimit, isRefresh and mNumOfMusic.
 */
package com.fenberen.fchelper.activity.music;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.MusicCateDetailsAdapter;
import com.fenberen.fchelper.bean.MusicModel;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.ModelsConstant;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MusicCateDetailsActivity extends BaseActivity {

	/**
	 * Set from the "uimode" intent extra in init; only 3 starts in move mode, and any other value
	 * ends up as normal mode 1.
	 */
	private int mUIMode = 0; // 0: none, 1:normal, 2:edit, 3:move
	private Button mBtnTitlebarLeft = null;
	private Button mBtnTitlebarRight = null;
	private Button mBtnBottomBarLeft = null;
	private Button mBtnBottomBarRight = null;

	private MusicCateDetailsAdapter mAdapter = null;
	private PullToRefreshListView mListView = null;

	/**
	 * Non-null means the delete confirmation is showing; every dismiss path nulls it again, so
	 * onKeyDown and the delete button can test it.
	 */
	private PopupWindow mPopupWindow = null;
	private View mPopupWindowViewDelete = null;

	private String mCatename = null;
	private String mAppid = null;
	private String mColumnid = null;
	private String mCateid = null;
	/**
	 * Add requests still waiting for success in move mode: set to the staged map size, decremented
	 * on each addItem success, and when it reaches 0 the list reloads from offset 0.
	 */
	private int mNumOfMusic = 0;
	/**
	 * Offset of the next page, always reset to the adapter's row count after each list response
	 * and each delete.
	 * After two full pages it is 20, so a pull-up asks for offset "20" with page size OFFSET "10".
	 */
	private int mLimit = 0;
	/**
	 * Passed as the last argument of every list request, so it acts as the page size rather than a
	 * position.
	 */
	private final static int OFFSET = 10;
	/**
	 * True makes the next list response clear the adapter and rewrite the cache; a pull-up sets it
	 * false so the response is appended instead.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_details);
		init();
	}

	/**
	 * Extras must be read before initTitleBar, which shows mCatename. The adapter and buttons must
	 * exist before the mode setup, which configures them, and before initData, which fills the
	 * list.
	 */
	private void init() {
		MyApplication.getInstance().addActivity(this);

		mAppid = getIntent().getStringExtra("appid");
		mColumnid = getIntent().getStringExtra("columnid");
		mCateid = getIntent().getStringExtra("cateid");
		mCatename = getIntent().getStringExtra("catename");
		initTitleBar();
		initBottomBar();
		initListView();
		initPopupWindowView();
		initViewListener();

		mUIMode = getIntent().getIntExtra("uimode", 0);
		if (mUIMode == 3) {
			initUIToRemove();
		} else {
			initUIToNormal();
		}
		initData();
	}

	private void initTitleBar() {
		mBtnTitlebarLeft = (Button) findViewById(R.id.common_titlebar)
				.findViewById(R.id.btn_titlebar_top_left);
		mBtnTitlebarRight = (Button) findViewById(R.id.common_titlebar)
				.findViewById(R.id.btn_titlebar_top_right);
		TextView tView = (TextView) findViewById(R.id.common_titlebar)
				.findViewById(R.id.tv_titlebar_top_center);
		tView.setText(mCatename);
		mBtnTitlebarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitlebarRight.setOnTouchListener(new TitleBarTouchListener());
	}

	private void initBottomBar() {
		mBtnBottomBarLeft = (Button) findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_left);
		mBtnBottomBarRight = (Button) findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_right);
		// The upload row starts visible and the bottom bar hidden; edit and move modes swap the
		// two.
		findViewById(R.id.common_bottombar).setVisibility(View.GONE);
		findViewById(R.id.rl_upload).setVisibility(View.VISIBLE);
		TextView tView = (TextView) findViewById(R.id.rl_upload).findViewById(
				R.id.tv_hint_upload);
		tView.setText("上传音乐");
	}

	private void initListView() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_cate_details);
		// Reuses an existing adapter by clearing it, so calling this again does not leave stale
		// rows.
		if (mAdapter == null) {
			mAdapter = new MusicCateDetailsAdapter(this);
		} else {
			mAdapter.clear();
		}

		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initPopupWindowView() {
		mPopupWindowViewDelete = getLayoutInflater().inflate(
				R.layout.popupwindow_delete_media, null);
	}

	private void initViewListener() {
		mBtnTitlebarLeft.setOnClickListener(mOnClickListener);
		mBtnTitlebarRight.setOnClickListener(mOnClickListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mBtnBottomBarRight.setOnClickListener(mOnClickListener);
		mBtnBottomBarLeft.setOnClickListener(mOnClickListener);

		mPopupWindowViewDelete.findViewById(R.id.btn_ensure_delete_media)
				.setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_cancle_delete_media)
				.setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_media)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_upload).setOnClickListener(mOnClickListener);

		mListView.setOnRefreshListener(mOnRefreshListener2);
	}

	/**
	 * Cached rows are shown at once. isRefresh is still true here, so the first server response
	 * clears them, replaces them with fresh rows and saves that response as the new cache.
	 */
	private void initData() {
		List<MusicModel> list = SharedPreferencesUtils.getInstance(this)
				.getMusicList(mAppid, mColumnid, mCateid);
		if (list != null) {
			for (MusicModel m : list) {
				mAdapter.add(m);
			}
			mAdapter.notifyDataSetChanged();
		}
		new WebServiceAPI(this).apiMusicList(mHttpHandler, mAppid, mColumnid,
				"", mCateid, String.valueOf(mLimit), String.valueOf(OFFSET));
	}

	/**
	 * setBottomBarNumber(0) resets the bottom labels and colour so a later edit mode starts
	 * without stale counts.
	 */
	private void initUIToNormal() {
		mUIMode = 1;
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.common_bottombar).setVisibility(View.GONE);
		findViewById(R.id.rl_upload).setVisibility(View.VISIBLE);

		mBtnTitlebarLeft.setText("");
		mBtnTitlebarLeft
				.setBackgroundResource(R.drawable.titlebar_back);
		mBtnTitlebarRight.setText("编辑");
		mAdapter.setViewMode(1);
		mAdapter.notifyDataSetChanged();
		setBottomBarNumber(0);
	}

	/**
	 * Clears any earlier selection so edit mode always starts with nothing chosen.
	 */
	private void initUIToEdit() {
		mUIMode = 2;
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.rl_upload).setVisibility(View.GONE);
		findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);

		mBtnTitlebarLeft.setText("全选");
		mBtnTitlebarLeft.setBackgroundResource(R.color.transparent);
		mBtnTitlebarRight.setText("取消");
		mBtnBottomBarLeft.setText("移动");
		mBtnBottomBarRight.setText("删除");

		mAdapter.setViewMode(2);
		mAdapter.cleanSelection();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Move mode hides the list and shows how many items are staged, e.g. three staged items give
	 * "移动(3)". The blank left bottom button does nothing here, because its click only acts in mode
	 * 2.
	 */
	private void initUIToRemove() {
		mUIMode = 3;
		mListView.setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_upload).setVisibility(View.GONE);
		findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
		mBtnTitlebarLeft.setText("");
		mBtnTitlebarLeft.setBackgroundResource(R.drawable.titlebar_back);
		mBtnTitlebarRight.setText("取消");
		mBtnBottomBarLeft.setText("");
		mBtnBottomBarRight.setText("移动");
		if (ModelsConstant.getInstance(getApplicationContext()).getMusicMap() != null) {
			mBtnBottomBarRight
					.setText("移动("
							+ ModelsConstant
									.getInstance(getApplicationContext())
									.getMusicMap().size() + ")");
		} else {
			mBtnBottomBarRight.setText("移动(0)");
		}

		mAdapter.setViewMode(1);
		mAdapter.cleanSelection();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A positive argument shows the adapter's own selection count in both labels and switches to
	 * the highlight colour. Zero restores the plain labels, and a negative value changes nothing.
	 */
	private void setBottomBarNumber(int numOfSelection) {
		if (numOfSelection > 0) {
			mBtnBottomBarLeft.setText("移动(" + mAdapter.getNumOfSelection() + ")");
			mBtnBottomBarRight.setText("删除(" + mAdapter.getNumOfSelection()
					+ ")");
			ColorStateList csl = getResources().getColorStateList(
					R.color.fchelper_color);
			if (csl != null) {
				mBtnBottomBarLeft.setTextColor(csl);
				mBtnBottomBarRight.setTextColor(csl);
			}
		} else if (numOfSelection == 0) {
			mBtnBottomBarLeft.setText("移动");
			mBtnBottomBarRight.setText("删除");
			ColorStateList csl = getResources().getColorStateList(
					R.color.tag_text_color);
			if (csl != null) {
				mBtnBottomBarLeft.setTextColor(csl);
				mBtnBottomBarRight.setTextColor(csl);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// In modes 1 and 3 this acts as back, returning result 1 or 2; in mode 2 the same
			// button selects all rows.
			case R.id.btn_titlebar_top_left:
				if (mUIMode == 1) {
					setResult(1);
					MyApplication.getInstance().removeActivity(
							MusicCateDetailsActivity.this);
				} else if (mUIMode == 2) {
					// select all items
					mAdapter.selectAllItem();
					setBottomBarNumber(mAdapter.getNumOfSelection());
					mAdapter.notifyDataSetChanged();
				} else if (mUIMode == 3) {
					setResult(2);
					MyApplication.getInstance().removeActivity(
							MusicCateDetailsActivity.this);
				}
				break;
			case R.id.btn_titlebar_top_right:
				if (mUIMode == 1) {
					// Edit mode is entered only when the list has rows.
					if (mAdapter != null && mAdapter.getCount() != 0) {
						initUIToEdit();
					}
				} else if (mUIMode == 2) {
					initUIToNormal();
				} else if (mUIMode == 3) {
					initUIToNormal();
				}
				break;
			case R.id.btn_bottombar_left:
				if (mUIMode == 2) {
					// Moving stages the selection in ModelsConstant and closes with result 2. The
					// staged map is consumed later by a screen in mode 3, which adds each item to
					// its own category.
					if (mAdapter.getNumOfSelection() != 0) {
						ModelsConstant
								.getInstance(getApplicationContext())
								.setMusicMap(mAdapter.getMap());

						setResult(2);
						MyApplication.getInstance().removeActivity(
								MusicCateDetailsActivity.this);
					}
				}
				break;
			case R.id.btn_bottombar_right:
				if (mUIMode == 2) {
					// popup the window
					if (mAdapter.getNumOfSelection() != 0
							&& (mPopupWindow == null || !mPopupWindow
									.isShowing())) {
						mPopupWindow = new PopupWindow(mPopupWindowViewDelete,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						mPopupWindow.showAtLocation(
								(View) findViewById(R.id.ll_father_cate_details),
								Gravity.BOTTOM, 0, 0);
					}
				} else if (mUIMode == 3) {
					// do move
					HashMap<String, MusicModel> map = ModelsConstant
							.getInstance(getApplicationContext()).getMusicMap();
					// mNumOfMusic is set before the requests so the handler can count the
					// successes down. The map is cleared and normal mode restored right away,
					// without waiting. With a null map nothing happens and the screen stays in
					// mode 3.
					if (map != null) {
						mNumOfMusic = map.size();
						Iterator<String> it = map.keySet().iterator();
						while (it.hasNext()) {
							MusicModel m = map.get(it.next());
							new WebServiceAPI(MusicCateDetailsActivity.this).apiMusicAdd(
									mHttpHandler, mCateid, mAppid, mColumnid,
									m.getId(), m.getTitle(), null, null, null,
									null, null, null);
						}

						ModelsConstant.getInstance(getApplicationContext())
								.setMusicMap(null);

						initUIToNormal();
					}
				}
				break;
			// Tapping the popup's background dismisses it in the same way as cancel.
			case R.id.ll_father_delete_media:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.btn_cancle_delete_media:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.btn_ensure_delete_media:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}

				// Each selected item is removed locally and a delete request is sent without
				// waiting for the reply. mLimit is then recomputed, so with 20 rows and 3 deleted
				// the next pull-up asks for offset 17.
				HashMap<String, MusicModel> hMap = mAdapter.getMap();
				Iterator<String> it = hMap.keySet().iterator();
				while (it.hasNext()) {
					MusicModel m = hMap.get(it.next());
					mAdapter.remove(m);
					new WebServiceAPI(MusicCateDetailsActivity.this).apiMusicDelete(
							mHttpHandler, mCateid, mAppid, mColumnid,
							m.getId());
				}
				mAdapter.notifyDataSetChanged();
				mLimit = mAdapter.getCount();
				mAdapter.cleanSelection();
				initUIToNormal();
				break;
			case R.id.rl_upload:
				FCActivityManager.showMusicUploadActivity(
						MusicCateDetailsActivity.this, mAppid, mColumnid, mCateid);
				break;

			default:
				break;
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resets the offset and marks a refresh so the response replaces every row.
			isRefresh = true;
			mLimit = 0;
			new WebServiceAPI(MusicCateDetailsActivity.this).apiMusicList(mHttpHandler,
					mAppid, mColumnid, "", mCateid, "0", String.valueOf(OFFSET));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Append mode: asks for the page that starts at the current row count.
			isRefresh = false;
			new WebServiceAPI(MusicCateDetailsActivity.this).apiMusicList(mHttpHandler,
					mAppid, mColumnid, "", mCateid, String.valueOf(mLimit),
					String.valueOf(OFFSET));
		}

	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Only rows tagged with a MusicModel reach the adapter's selection, and the labels
			// then follow its count; the list redraws in every case.
			if (v.getTag() != null && v.getTag() instanceof MusicModel) {
				mAdapter.setSelectedMusic((MusicModel) v.getTag());
				setBottomBarNumber(mAdapter.getNumOfSelection());
			}
			mAdapter.notifyDataSetChanged();
		}

	};

	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isConsumed = false;
			switch (v.getId()) {
			case R.id.ll_father_delete_media:
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					isConsumed = true;
				}
				break;

			default:
				break;
			}

			return isConsumed;
		}
	};

	/**
	 * Requests from this screen all answer here, and succeed branches on the request path: list,
	 * add or delete.
	 */
	Handler mHttpHandler = new HttpHandler(this, false) {

		@Override
		protected void succeed(String url, JSONObject jObject) {
			super.succeed(url, jObject);
			if (url == "music/getList") {
				// A refresh response replaces the rows and stores the raw JSON that initData reads
				// as cache next time.
				if (isRefresh) {
					mAdapter.clear();
					SharedPreferencesUtils.getInstance(
							MusicCateDetailsActivity.this).saveMusicList(mAppid, mColumnid,
							mCateid, jObject);
				}
				ArrayList<MusicModel> array = JsonParser.getInstance()
						.getMusicList(jObject);
				for (int i = 0; i < array.size(); i++) {
					mAdapter.add(array.get(i));
				}
				// The next page offset becomes the row count, e.g. 10 after one full page.
				mLimit = mAdapter.getCount();

				// The empty-state text is used only in modes 1 and 2; in move mode the list stays
				// invisible.
				if (mUIMode == 2 || mUIMode == 1) {
					if (mLimit == 0) {
						findViewById(R.id.tv_no_content).setVisibility(
								View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						findViewById(R.id.tv_no_content).setVisibility(
								View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				}

				mAdapter.notifyDataSetChanged();
				// Stops the pull indicator for both pull-down and pull-up.
				mListView.onRefreshComplete();
			} else if (url == "music/addItem") {
				// Once every add in a move has succeeded, the list is cleared and reloaded from
				// the first page.
				mNumOfMusic--;
				if (mNumOfMusic == 0) {
					mLimit = 0;
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					new WebServiceAPI(MusicCateDetailsActivity.this).apiMusicList(
							mHttpHandler, mAppid, mColumnid, "", mCateid,
							String.valueOf(mLimit), String.valueOf(OFFSET));
				}
			} else if (url == "music/deleteItem") {
				StatusCodeModel m = JsonParser.getInstance()
						.getStatusCodeInfo(jObject);
				// Status "1000" shows the server's data message as a toast; other statuses are
				// silent.
				if (m.getStatus().equals("1000")) {
					IMToastUtils.showShort(MusicCateDetailsActivity.this,
							m.getData());
				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// refresh the data;
		if (resultCode == 5) {
			mLimit = 0;
			isRefresh = true;
			new WebServiceAPI(MusicCateDetailsActivity.this).apiMusicList(
					mHttpHandler, mAppid, mColumnid, "", mCateid,
					String.valueOf(mLimit), String.valueOf(OFFSET));
		}
	}
}
