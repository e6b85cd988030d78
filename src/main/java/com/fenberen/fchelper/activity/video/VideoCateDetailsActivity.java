/*
 * Shows the videos of one category in a pull-to-refresh list and works in three modes: normal
 * browsing, edit (multi-select to move or delete) and move (add videos picked elsewhere to this
 * category). Intent extras name the app, column and category and pick the start mode. init wires
 * views and listeners, then shows the cached list and requests the first page. Every server reply
 * goes to mHttpHandler, which replaces or appends rows and keeps mLimit at the loaded count.
 * Videos chosen for a move pass between screens through the ModelsConstant video map and result
 * codes 1 and 2.
 */
package com.fenberen.fchelper.activity.video;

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
import com.fenberen.fchelper.adapter.VideoCateDetailsAdapter;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.ModelsConstant;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VideoCateDetailsActivity extends BaseActivity {

	/**
	 * Fixed value sent as the last argument of every apiVideoList call, next to mLimit, which
	 * grows with the number of loaded rows.
	 */
	private static final int OFFSET = 10;

	/**
	 * 1 is normal, 2 is edit and 3 is move; 0 only until init picks a mode. The click handler and
	 * mHttpHandler branch on this value.
	 */
	private int mUIMode = 0;
	private Button mBtnTitlebarLeft = null;
	private Button mBtnTitlebarRight = null;
	private Button mBtnBottomBarLeft = null;
	private Button mBtnBottomBarRight = null;

	private VideoCateDetailsAdapter mAdapter = null;
	private PullToRefreshListView mListView = null;
	private PopupWindow mPopupWindow = null;
	private View mPopupWindowViewDelete = null;

	private String mCatename = null;
	private String mAppid = null;
	private String mColumnid = null;
	private String mCateid = null;
	/**
	 * Counts add requests whose success reply has not yet arrived; it is set to the map size just
	 * before the adds are sent.
	 */
	private int mNumOfVideo = 0;
	/**
	 * Row count after the last list reply or delete, sent as the start argument so that a pull-up
	 * continues after the rows already shown; reset to 0 before a full reload. For example, after
	 * two replies of 10 videos each it is 20.
	 */
	private int mLimit = 0;
	/**
	 * True makes the next getList reply clear the adapter and overwrite the cache; false, set by
	 * pull-up, makes the reply append rows.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_details);
		MyApplication.getInstance().addActivity(this);
		this.init();
	}

	private void init() {
		this.mAppid = this.getIntent().getStringExtra("appid");
		this.mColumnid = this.getIntent().getStringExtra("columnid");
		this.mCateid = this.getIntent().getStringExtra("cateid");
		this.mCatename = this.getIntent().getStringExtra("catename");
		// Only 3 opens in move mode; any other value, including a missing extra (default 0), gives
		// normal mode.
		int uiMode = this.getIntent().getIntExtra("uimode", 0);

		// The views, adapter and popup view must exist before listeners are attached and before a
		// mode method touches them; initData runs last, so its reply finds everything set up.
		this.initTitleBar();
		this.initBottomBar();
		this.initListView();
		this.initPopupWindowView();
		this.initViewListener();
		if (uiMode == 3) {
			this.initUIToMove();
		} else {
			this.initUIToNormal();
		}
		this.initData();
	}

	private void initTitleBar() {
		this.mBtnTitlebarLeft = (Button) this.findViewById(R.id.common_titlebar).findViewById(
				R.id.btn_titlebar_top_left);
		this.mBtnTitlebarRight = (Button) this.findViewById(R.id.common_titlebar).findViewById(
				R.id.btn_titlebar_top_right);
		((TextView) this.findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center)).setText(this.mCatename);
		this.mBtnTitlebarLeft.setOnTouchListener(new TitleBarTouchListener());
		this.mBtnTitlebarRight.setOnTouchListener(new TitleBarTouchListener());
	}

	private void initBottomBar() {
		this.mBtnBottomBarLeft = (Button) this.findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_left);
		this.mBtnBottomBarRight = (Button) this.findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_right);
		((TextView) this.findViewById(R.id.rl_upload).findViewById(R.id.tv_hint_upload)).setText("上传视频");
		// Start state shows the upload row in place of the bottom bar; the mode methods switch
		// these two later.
		this.findViewById(R.id.common_bottombar).setVisibility(View.GONE);
		this.findViewById(R.id.rl_upload).setVisibility(View.VISIBLE);
	}

	private void initListView() {
		this.mListView = (PullToRefreshListView) this.findViewById(R.id.lv_cate_details);
		// An existing adapter is emptied rather than replaced, so no stale rows remain.
		if (this.mAdapter == null) {
			this.mAdapter = new VideoCateDetailsAdapter(this);
		} else {
			this.mAdapter.clear();
		}
		this.mListView.setAdapter(this.mAdapter);
		// BOTH enables pull-down (reload from 0) and pull-up (load more), handled by
		// mOnRefreshListener2.
		this.mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initPopupWindowView() {
		// Inflated once with no parent. Each delete confirmation wraps this same view in a new
		// PopupWindow, so the button listeners attached in initViewListener stay in place.
		this.mPopupWindowViewDelete = this.getLayoutInflater().inflate(R.layout.popupwindow_delete_media, null);
	}

	private void initData() {
		// Cached videos appear at once while the request is in flight; a null list means nothing
		// is cached, and the request is sent in either case.
		List<VideoModel> list = SharedPreferencesUtils.getInstance(this).getVideoList(this.mAppid, this.mColumnid, this.mCateid);
		if (list != null) {
			Iterator<VideoModel> itr = list.iterator();
			while (itr.hasNext()) {
				this.mAdapter.add(itr.next());
			}
			this.mAdapter.notifyDataSetChanged();
		}
		// mLimit is still 0 and isRefresh is true, so the reply replaces the cached rows and is
		// cached again.
		new WebServiceAPI(this).apiVideoList(this.mHttpHandler, this.mAppid, this.mColumnid, "", this.mCateid, String.valueOf(this.mLimit), String.valueOf(OFFSET));
	}

	private void initUIToNormal() {
		this.mUIMode = 1;
		this.mListView.setVisibility(View.VISIBLE);
		this.findViewById(R.id.common_bottombar).setVisibility(View.GONE);
		this.findViewById(R.id.rl_upload).setVisibility(View.VISIBLE);
		this.mBtnTitlebarLeft.setText("");
		this.mBtnTitlebarLeft.setBackgroundResource(R.drawable.titlebar_back);
		this.mBtnTitlebarRight.setText("编辑");
		this.mAdapter.setViewMode(VideoCateDetailsAdapter.NORMAL_MODE);
		this.mAdapter.notifyDataSetChanged();
	}

	private void initUIToEdit() {
		this.mUIMode = 2;
		this.mListView.setVisibility(View.VISIBLE);
		this.findViewById(R.id.rl_upload).setVisibility(View.GONE);
		this.findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
		this.mBtnTitlebarLeft.setText("全选");
		this.mBtnTitlebarLeft.setBackgroundResource(R.color.transparent);
		this.mBtnTitlebarRight.setText("取消");
		this.mBtnBottomBarLeft.setText("移动");
		this.mBtnBottomBarRight.setText("删除");
		this.mAdapter.setViewMode(VideoCateDetailsAdapter.EDIT_MODE);
		// Entering edit mode drops any earlier selection and resets the bottom bar to plain labels
		// without a count.
		this.mAdapter.cleanSelection();
		this.mAdapter.notifyDataSetChanged();
		this.setBottomBarNumber(0);
	}

	private void initUIToMove() {
		this.mUIMode = 3;
		// In move mode the list is hidden, and only the title bar and bottom bar act. The right
		// bottom button shows how many videos wait in the ModelsConstant map, or 0 if the map is
		// null.
		this.mListView.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.rl_upload).setVisibility(View.GONE);
		this.findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
		this.mBtnTitlebarLeft.setText("");
		this.mBtnTitlebarLeft.setBackgroundResource(R.drawable.titlebar_back);
		this.mBtnTitlebarRight.setText("取消");
		this.mBtnBottomBarLeft.setText("");
		if (ModelsConstant.getInstance(this.getApplicationContext()).getVideoMap() != null) {
			this.mBtnBottomBarRight.setText("移动("
					+ ModelsConstant.getInstance(this.getApplicationContext()).getVideoMap().size() + ")");
		} else {
			this.mBtnBottomBarRight.setText("移动(" + 0 + ")");
		}
		this.mAdapter.setViewMode(VideoCateDetailsAdapter.NORMAL_MODE);
		this.mAdapter.cleanSelection();
		this.mAdapter.notifyDataSetChanged();
	}

	private void initViewListener() {
		this.mBtnTitlebarLeft.setOnClickListener(this.mOnClickListener);
		this.mBtnTitlebarRight.setOnClickListener(this.mOnClickListener);
		this.mListView.setOnItemClickListener(this.mOnItemClickListener);
		this.mBtnBottomBarLeft.setOnClickListener(this.mOnClickListener);
		this.mBtnBottomBarRight.setOnClickListener(this.mOnClickListener);
		this.mPopupWindowViewDelete.findViewById(R.id.btn_ensure_delete_media).setOnClickListener(this.mOnClickListener);
		this.mPopupWindowViewDelete.findViewById(R.id.btn_cancle_delete_media).setOnClickListener(this.mOnClickListener);
		this.mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_media).setOnClickListener(this.mOnClickListener);
		this.findViewById(R.id.rl_upload).setOnClickListener(this.mOnClickListener);
		this.mListView.setOnRefreshListener(this.mOnRefreshListener2);
	}

	/**
	 * A positive n shows the adapter's selection count on both buttons in one color list; 0 shows
	 * plain labels in another; a negative n changes nothing. The label reads getNumOfSelection,
	 * not n.
	 */
	private void setBottomBarNumber(int n) {
		if (n > 0) {
			this.mBtnBottomBarLeft.setText("移动(" + this.mAdapter.getNumOfSelection() + ")");
			this.mBtnBottomBarRight.setText("删除(" + this.mAdapter.getNumOfSelection() + ")");
			ColorStateList csl = this.getResources().getColorStateList(R.color.fchelper_color);
			if (csl != null) {
				this.mBtnBottomBarLeft.setTextColor(csl);
				this.mBtnBottomBarRight.setTextColor(csl);
			}
		} else if (n == 0) {
			this.mBtnBottomBarLeft.setText("移动");
			this.mBtnBottomBarRight.setText("删除");
			ColorStateList csl = this.getResources().getColorStateList(R.color.tag_text_color);
			if (csl != null) {
				this.mBtnBottomBarLeft.setTextColor(csl);
				this.mBtnBottomBarRight.setTextColor(csl);
			}
		}
	}

	/**
	 * Handles every button in the screen and its popup: it dispatches on the view id, then on
	 * mUIMode.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_titlebar_top_left:
					// Left title button: in normal mode it returns result 1, in edit mode it
					// selects every row and updates the counter, and in move mode it returns
					// result 2. Both results leave through MyApplication.removeActivity.
					if (VideoCateDetailsActivity.this.mUIMode == 1) {
						VideoCateDetailsActivity.this.setResult(1);
						MyApplication.getInstance().removeActivity(VideoCateDetailsActivity.this);
					} else if (VideoCateDetailsActivity.this.mUIMode == 2) {
						VideoCateDetailsActivity.this.mAdapter.selectAllItem();
						VideoCateDetailsActivity.this.setBottomBarNumber(VideoCateDetailsActivity.this.mAdapter.getNumOfSelection());
						VideoCateDetailsActivity.this.mAdapter.notifyDataSetChanged();
					} else if (VideoCateDetailsActivity.this.mUIMode == 3) {
						VideoCateDetailsActivity.this.setResult(2);
						MyApplication.getInstance().removeActivity(VideoCateDetailsActivity.this);
					}
					break;
				case R.id.btn_titlebar_top_right:
					if (VideoCateDetailsActivity.this.mUIMode == 1) {
						// Edit mode is entered only when the list has rows; with an empty adapter
						// the tap does nothing.
						if (VideoCateDetailsActivity.this.mAdapter != null
								&& VideoCateDetailsActivity.this.mAdapter.getCount() != 0) {
							VideoCateDetailsActivity.this.initUIToEdit();
						}
					} else if (VideoCateDetailsActivity.this.mUIMode == 2) {
						VideoCateDetailsActivity.this.initUIToNormal();
					} else if (VideoCateDetailsActivity.this.mUIMode == 3) {
						VideoCateDetailsActivity.this.initUIToNormal();
					}
					break;
				case R.id.btn_bottombar_left:
					if (VideoCateDetailsActivity.this.mUIMode == 2) {
						if (VideoCateDetailsActivity.this.mAdapter.getNumOfSelection() != 0) {
							// The selected videos are handed to the next screen through the
							// ModelsConstant map, and result 2 marks a move. With no selection the
							// tap is ignored.
							ModelsConstant.getInstance(VideoCateDetailsActivity.this.getApplicationContext()).setVideoMap(
									VideoCateDetailsActivity.this.mAdapter.getMap());
							VideoCateDetailsActivity.this.setResult(2);
							MyApplication.getInstance().removeActivity(VideoCateDetailsActivity.this);
						}
					}
					break;
				case R.id.btn_bottombar_right:
					if (VideoCateDetailsActivity.this.mUIMode == 2) {
						if (VideoCateDetailsActivity.this.mAdapter.getNumOfSelection() != 0) {
							// A new popup is built only when none is showing, so repeated taps do
							// not stack confirmation windows.
							if (VideoCateDetailsActivity.this.mPopupWindow == null
									|| !VideoCateDetailsActivity.this.mPopupWindow.isShowing()) {
								VideoCateDetailsActivity.this.mPopupWindow = new PopupWindow(
										VideoCateDetailsActivity.this.mPopupWindowViewDelete, LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT);
								VideoCateDetailsActivity.this.mPopupWindow.showAtLocation(
										(View) VideoCateDetailsActivity.this.findViewById(R.id.ll_father_cate_details), Gravity.BOTTOM, 0,
										0);
							}
						}
					} else if (VideoCateDetailsActivity.this.mUIMode == 3) {
						// Move mode confirm: one apiVideoAdd is sent per waiting video, and
						// mNumOfVideo is set first so the handler can tell when the last one
						// succeeds. For example, 3 videos give 3 requests and a reload after the
						// third success. A null map does nothing.
						HashMap<String, VideoModel> map = ModelsConstant
								.getInstance(VideoCateDetailsActivity.this.getApplicationContext()).getVideoMap();
						if (map != null) {
							VideoCateDetailsActivity.this.mNumOfVideo = map.size();
							Iterator<String> itr = map.keySet().iterator();
							while (itr.hasNext()) {
								VideoModel mVideoModel = map.get(itr.next());
								new WebServiceAPI(VideoCateDetailsActivity.this).apiVideoAdd(
										VideoCateDetailsActivity.this.mHttpHandler, 
										VideoCateDetailsActivity.this.mCateid,
										VideoCateDetailsActivity.this.mAppid, 
										VideoCateDetailsActivity.this.mColumnid,
										mVideoModel.getId(), 
										mVideoModel.getTitle(), 
										mVideoModel.getStitle(),
										null, null, null, null, null, null, null);
							}
							// Clearing the map stops the same videos from being added again, and
							// the count in move mode then reads 0.
							ModelsConstant.getInstance(VideoCateDetailsActivity.this.getApplicationContext()).setVideoMap(null);
							VideoCateDetailsActivity.this.initUIToNormal();
						}
					}
					break;
				case R.id.rl_upload:
					FCActivityManager.showVideoUploadActivity(VideoCateDetailsActivity.this, 
							VideoCateDetailsActivity.this.mAppid,
							VideoCateDetailsActivity.this.mColumnid, 
							VideoCateDetailsActivity.this.mCateid);
					break;
				// Tapping the popup's backdrop and tapping cancel both only dismiss it.
				case R.id.ll_father_delete_media:
					if (VideoCateDetailsActivity.this.mPopupWindow != null) {
						VideoCateDetailsActivity.this.mPopupWindow.dismiss();
						VideoCateDetailsActivity.this.mPopupWindow = null;
					}
					break;
				case R.id.btn_cancle_delete_media:
					if (VideoCateDetailsActivity.this.mPopupWindow != null) {
						VideoCateDetailsActivity.this.mPopupWindow.dismiss();
						VideoCateDetailsActivity.this.mPopupWindow = null;
					}
					break;
				case R.id.btn_ensure_delete_media:
					if (VideoCateDetailsActivity.this.mPopupWindow != null) {
						VideoCateDetailsActivity.this.mPopupWindow.dismiss();
						VideoCateDetailsActivity.this.mPopupWindow = null;
					}
					// Each selected video is removed from the adapter at once, and one delete
					// request per video is sent without waiting for replies.
					HashMap<String, VideoModel> map = VideoCateDetailsActivity.this.mAdapter.getMap();
					Iterator<String> itr = map.keySet().iterator();
					while (itr.hasNext()) {
						VideoModel mVideoModel = map.get(itr.next());
						VideoCateDetailsActivity.this.mAdapter.remove(mVideoModel);
						new WebServiceAPI(VideoCateDetailsActivity.this).apiVideoDelete(VideoCateDetailsActivity.this.mHttpHandler, 
								VideoCateDetailsActivity.this.mCateid, 
								VideoCateDetailsActivity.this.mAppid,
								VideoCateDetailsActivity.this.mColumnid, 
								mVideoModel.getId());
					}
					VideoCateDetailsActivity.this.mAdapter.notifyDataSetChanged();
					// Keeps the pull-up start in step with the rows left: with 12 loaded and 2
					// deleted it becomes 10.
					VideoCateDetailsActivity.this.mLimit = VideoCateDetailsActivity.this.mAdapter.getCount();
					VideoCateDetailsActivity.this.initUIToNormal();
					break;
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts from position 0, and the reply replaces the list and the cache.
			isRefresh = true;
			mLimit = 0;
			new WebServiceAPI(VideoCateDetailsActivity.this).apiVideoList(mHttpHandler, mAppid, mColumnid, "", mCateid, "0", String.valueOf(OFFSET));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps the rows and asks for more, starting at mLimit.
			isRefresh = false;
			new WebServiceAPI(VideoCateDetailsActivity.this).apiVideoList(mHttpHandler, mAppid, mColumnid, "", mCateid, String.valueOf(mLimit), String.valueOf(OFFSET));
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Only rows whose view carries a VideoModel tag reach the adapter's selection; the
			// bottom-bar counter and the list are then redrawn.
			if ((v.getTag() != null) && (v.getTag() instanceof VideoModel)) {
				VideoCateDetailsActivity.this.mAdapter.setSelectedVideo((VideoModel) v.getTag());
				VideoCateDetailsActivity.this.setBottomBarNumber(VideoCateDetailsActivity.this.mAdapter.getNumOfSelection());
				VideoCateDetailsActivity.this.mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Catches a back key-down on the popup's root view, dismisses the popup and consumes the
	 * event; other views and keys are left alone.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			switch (v.getId()) {
				case R.id.ll_father_delete_media:
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						if (VideoCateDetailsActivity.this.mPopupWindow != null) {
							VideoCateDetailsActivity.this.mPopupWindow.dismiss();
							VideoCateDetailsActivity.this.mPopupWindow = null;
						}
						flag = true;
					}
					break;
			}
			return flag;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back with the popup open closes only the popup. Otherwise the key goes to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.mPopupWindow != null) {
				this.mPopupWindow.dismiss();
				this.mPopupWindow = null;
				flag = true;
			}
		}
		if (!flag) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Receives each server reply by function name; the base succeed runs first, then this class
	 * updates the list or tracks pending adds.
	 */
	Handler mHttpHandler = new HttpHandler(this, false) {

		@Override
		protected void succeed(String function, JSONObject jObject) {
			super.succeed(function, jObject);
			if (function == "video/getList") {
				// Only a fresh load caches the raw JSON and clears the adapter, so appended pages
				// are never cached.
				if (VideoCateDetailsActivity.this.isRefresh) {
					SharedPreferencesUtils.getInstance(VideoCateDetailsActivity.this).saveVideoList(
							VideoCateDetailsActivity.this.mAppid, VideoCateDetailsActivity.this.mColumnid,
							VideoCateDetailsActivity.this.mCateid, jObject);
					VideoCateDetailsActivity.this.mAdapter.clear();
				}
				ArrayList<VideoModel> array = JsonParser.getInstance().getVideoList(jObject);
				for (int i = 0; i < array.size(); i++) {
					VideoCateDetailsActivity.this.mAdapter.add(array.get(i));
				}
				// The next pull-up starts after every loaded row.
				VideoCateDetailsActivity.this.mLimit = VideoCateDetailsActivity.this.mAdapter.getCount();
				// The empty-state text is toggled only in normal and edit modes; in move mode the
				// list stays hidden.
				if (VideoCateDetailsActivity.this.mUIMode == 2 || VideoCateDetailsActivity.this.mUIMode == 1) {
					if (VideoCateDetailsActivity.this.mLimit == 0) {
						VideoCateDetailsActivity.this.findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
						VideoCateDetailsActivity.this.mListView.setVisibility(View.GONE);
					} else {
						VideoCateDetailsActivity.this.findViewById(R.id.tv_no_content).setVisibility(View.GONE);
						VideoCateDetailsActivity.this.mListView.setVisibility(View.VISIBLE);
					}
				}
				VideoCateDetailsActivity.this.mAdapter.notifyDataSetChanged();
				// Ends the pull indicator for replies from pull gestures and from other reloads
				// alike.
				VideoCateDetailsActivity.this.mListView.onRefreshComplete();
			} else if (function == "video/addItem") {
				// Each successful add counts down; when the last one lands, the list reloads from
				// position 0 so the moved videos appear.
				VideoCateDetailsActivity.this.mNumOfVideo = VideoCateDetailsActivity.this.mNumOfVideo - 1;
				if (VideoCateDetailsActivity.this.mNumOfVideo == 0) {
					VideoCateDetailsActivity.this.mLimit = 0;
					VideoCateDetailsActivity.this.isRefresh = true;
					new WebServiceAPI(VideoCateDetailsActivity.this).apiVideoList(VideoCateDetailsActivity.this.mHttpHandler,
							VideoCateDetailsActivity.this.mAppid, VideoCateDetailsActivity.this.mColumnid, "",
							VideoCateDetailsActivity.this.mCateid, String.valueOf(VideoCateDetailsActivity.this.mLimit),
							String.valueOf(OFFSET));
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancel, such as a return from the upload screen, reloads the list from
		// the start.
		if (resultCode != RESULT_CANCELED) {
			this.mLimit = 0;
			this.isRefresh = true;
			new WebServiceAPI(this).apiVideoList(this.mHttpHandler, this.mAppid, this.mColumnid, "", this.mCateid, String.valueOf(this.mLimit), String.valueOf(OFFSET));
		}
	}
}
