/*
 * Shows the whispers of one column, with playback of their voice clips and batch deletion. On
 * creation it reads the app id, column id and title from the intent. It fills the list from the
 * local cache first, then asks the web service for the first page. Every list response goes to
 * mHttpHandler, which reads isRefresh to decide whether to replace the list (and re-cache it) or
 * append to it. A "管理" button switches between normal and edit mode; in edit mode rows are
 * selected and a confirm popup sends the deletes. The MediaPlayer for voice clips exists only
 * between onStart and onStop.
 */
package com.fenberen.fchelper.activity.whisper;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenberen.fchelper.adapter.WhisperAdapter;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.bean.WhisperModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class WhisperActivity extends BaseActivity {

	/**
	 * Page size for every list request. For example, after a first page of 10 rows mLimit becomes
	 * 10, so the next pull-up asks for start "10" and count "10".
	 */
	private static final int OFFSET = 10; // 每页条数

	private Button mBtnTitlebarLeft = null;
	private Button mBtnTitlebarRight = null;
	private Button mBtnBottomBarCenter = null; // 删除
	private WhisperAdapter mAdapter = null; // 适配器
	private PullToRefreshListView mListView = null;

	/**
	 * The item click and both title-bar buttons branch on this value. Item clicks only change the
	 * selection when the value is not 1.
	 */
	private int mUIMode = 1; // 页面模式 1正常 2编辑
	private String mAppid = null; // appid
	private String mColumnid = null; // 专栏id
	private String mName = null;

	/**
	 * A new window is built on each delete click. It is null whenever no popup is open, because
	 * closePopupWindow and the back key reset it.
	 */
	private PopupWindow mPopupWindow = null;
	private View mPopupWindowViewDelete = null; // 删除私语的对话框
	/**
	 * Holds the adapter's selection map as it was when deletion was confirmed; each entry yields
	 * one delete request.
	 */
	private HashMap<String, WhisperModel> mHashMap = null;
	/**
	 * Created in onStart and released and nulled in onStop, so voice playback works only while the
	 * activity is started.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Row count in the adapter after the last list response; pull-up uses it as the start offset
	 * of the next page.
	 */
	private int mLimit = 0;
	/**
	 * Set just before each list request. When true, the next list response is cached and replaces
	 * the adapter contents; when false, it is appended. Because one flag serves every request, the
	 * value set last applies to whichever response arrives.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whisper);

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh player is needed each time, because onStop releases the old one.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMediaPlayer != null) {
			// Only a playing voice is stopped: stop() on a player that never played (or is still
			// loading) is an invalid call. release() frees it in any state.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mAdapter != null) {
			// Clears the playing mark so that no row still shows as playing after the player is
			// gone.
			mAdapter.setPlayingModel(null);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Registers with the application object; in normal mode the title-bar left button removes
		// the activity through it.
		MyApplication.getInstance().addActivity(this);
		mAppid = getIntent().getStringExtra("appid");
		mColumnid = getIntent().getStringExtra("columnid");
		mName = getIntent().getStringExtra("name");

		// These view setup steps must come before initUIToNormal and initData, which use mAdapter,
		// the title-bar buttons and the bottom bar found here.
		initTitleBarAndBottomBar();
		initListView();
		initOtherViews();
		initViewsListener();

		initUIToNormal();
		initData();
	}

	/**
	 * 初始化titleBar和bottomBar
	 */
	private void initTitleBarAndBottomBar() {
		mBtnTitlebarLeft = (Button) findViewById(R.id.common_titlebar)
				.findViewById(R.id.btn_titlebar_top_left);
		mBtnTitlebarRight = (Button) findViewById(R.id.common_titlebar)
				.findViewById(R.id.btn_titlebar_top_right);
		
		TextView tvTitle=(TextView) findViewById(R.id.common_titlebar)
				.findViewById(R.id.tv_titlebar_top_center);
		tvTitle.setText(mName);

		// The side buttons of the bottom bar are hidden; only the center button, used for delete,
		// stays.
		findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_left).setVisibility(View.GONE);
		findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_right)
				.setVisibility(View.GONE);
		mBtnBottomBarCenter = (Button) findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_center);
		mBtnBottomBarCenter.setVisibility(View.VISIBLE);

		mBtnTitlebarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitlebarRight.setOnTouchListener(new TitleBarTouchListener());
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_whisper);
		mAdapter = new WhisperAdapter(this);
		mAdapter.setOnClickListener(mOnClickListener);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down and pull-up, which mOnRefreshListener2 maps to "reload first
		// page" and "load next page".
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * 初始化其他Views
	 */
	private void initOtherViews() {
		// Inflated once and reused as the content of every delete popup; its buttons get their
		// listeners in initViewsListener.
		mPopupWindowViewDelete = getLayoutInflater().inflate(
				R.layout.popupwindow_delete_classification, null);
		TextView tv = (TextView) mPopupWindowViewDelete
				.findViewById(R.id.tv_popup_delete_content);
		tv.setText("确认删除私语？");
	}

	/**
	 * 初始化Listener
	 */
	private void initViewsListener() {
		mBtnTitlebarLeft.setOnClickListener(mOnClickListener);
		mBtnTitlebarRight.setOnClickListener(mOnClickListener);
		findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_center)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_whisper_upload).setOnClickListener(
				mOnClickListener);

		mPopupWindowViewDelete.findViewById(
				R.id.ll_father_delete_classification).setOnClickListener(
				mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_cancel_delete)
				.setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_ensure_delete)
				.setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(
				R.id.ll_father_delete_classification).setOnKeyListener(
				mOnKeyListener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// 获取本地的私语
		List<WhisperModel> list = SharedPreferencesUtils.getInstance(this)
				.getWhisperList(mAppid, mColumnid);
		// Cached whispers are shown at once, before the network answers. Content is HTML-unescaped
		// the same way as it is for network results. isRefresh starts true, so the first response
		// replaces this cached list.
		if (list != null) {
			for (WhisperModel whisperModel : list) {
				whisperModel.setContent(StringEscapeUtils.unescapeHtml(whisperModel.getContent()));
				mAdapter.add(whisperModel);
			}
			mAdapter.notifyDataSetChanged();
		}

		// 私语列表接口
		new WebServiceAPI(this).apiWhisperList(mHttpHandler, mAppid, mColumnid,
				null, null, null, "0", String.valueOf(OFFSET));
	}

	/**
	 * 初始化页面至正常模式
	 */
	private void initUIToNormal() {
		// The adapter's view mode mirrors mUIMode, and the list is redrawn so that rows drop their
		// edit-mode look.
		mUIMode = 1;
		mAdapter.setViewMode(1);
		mAdapter.notifyDataSetChanged();
		mBtnTitlebarLeft.setText("");
		mBtnTitlebarLeft.setBackgroundResource(R.drawable.titlebar_back);
		mBtnTitlebarRight.setText("管理");

		findViewById(R.id.rl_whisper_upload).setVisibility(View.VISIBLE);

		findViewById(R.id.common_bottombar).setVisibility(View.GONE);
	}

	/**
	 * 初始化页面至编辑模式
	 */
	private void initUIToEdit() {
		mUIMode = 2;
		mAdapter.setViewMode(2);
		// The selection is cleared on entering edit mode, so an earlier selection never carries
		// over into a new edit session.
		mAdapter.cleanSelection();
		mAdapter.notifyDataSetChanged();
		mBtnTitlebarLeft.setText("全选");
		mBtnTitlebarLeft.setBackgroundResource(R.color.transparent);
		mBtnTitlebarRight.setText("取消");

		findViewById(R.id.rl_whisper_upload).setVisibility(View.GONE);

		findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
		findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.common_bottombar)
				.findViewById(R.id.btn_bottombar_right).setVisibility(View.INVISIBLE);
		mBtnBottomBarCenter.setText("删除");
		mBtnBottomBarCenter.setTextColor(getResources().getColorStateList(
				R.color.tag_text_color));
	}

	private void closePopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * 发布私语成功，刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result from the edit screen reloads the list. The offset is reset to 0 and
		// isRefresh set, so the reply replaces the current rows.
		if (resultCode == WhisperEditActivity.ACTIVITY_RESULT_CODE) {
			isRefresh = true;
			mLimit = 0;
			new WebServiceAPI(this).apiWhisperList(mHttpHandler, mAppid,
					mColumnid, "", "", "", "0", String.valueOf(OFFSET));
		}

	}

	Handler mHttpHandler = new HttpHandler(this, false) {

		@Override
		protected void succeed(String command, JSONObject jObject) {
			super.succeed(command, jObject);
			// On a list reply, a refresh first caches the raw JSON and empties the adapter; the
			// parsed rows are then appended. mLimit is recomputed from the adapter count. For
			// example, a refresh with 10 rows and then a pull-up with 4 rows gives 14. An empty
			// result shows tv_no_content instead of the list. onRefreshComplete ends the pull
			// indicator in both directions.
			if (command == "whisper/getList") {

				if (isRefresh) {
					// 缓存私语
					SharedPreferencesUtils.getInstance(WhisperActivity.this)
								.saveWhisperList(mAppid, mColumnid, jObject);
					mAdapter.clear();
				}
				// 显示至ListView上
				ArrayList<WhisperModel> array = JsonParser.getInstance()
						.getWhisperList(jObject);
				for (int i = 0; i < array.size(); i++) {
					array.get(i).setContent(StringEscapeUtils.unescapeHtml(array.get(i).getContent()));
					mAdapter.add(array.get(i));
				}
				mLimit = mAdapter.getCount();
				if (mLimit == 0) {
					findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					findViewById(R.id.tv_no_content).setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}

			// Status "1002" reloads the first page and shows a success toast; "1003" shows a
			// failure toast; any other status is ignored. One delete request is sent per selected
			// row, so each successful reply starts its own reload.
			if (command == "whisper/deleteItem") {

				StatusCodeModel mStatusCodeModel = JsonParser.getInstance()
						.getStatusCodeInfo(jObject);
				if (mStatusCodeModel != null) {
					if (mStatusCodeModel.getStatus().equals("1002")) {

						isRefresh = true;
						// 请求列表
						new WebServiceAPI(WhisperActivity.this)
								.apiWhisperList(mHttpHandler, mAppid, mColumnid,
										null, null, null, "0", String.valueOf(OFFSET));
						IMToastUtils.showShort(WhisperActivity.this, "删除成功");
					} else if (mStatusCodeModel.getStatus().equals("1003")) {
						IMToastUtils.showShort(WhisperActivity.this,
								"删除失败，请重新操作。");
					}
				}

			}
		}
	};

	/**
	 * 下拉刷新，上拉加载更多
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always restarts from offset 0 and replaces the list.
			isRefresh = true;
			new WebServiceAPI(WhisperActivity.this).apiWhisperList(
					mHttpHandler, mAppid, mColumnid, null, null, null, "0",
					String.valueOf(OFFSET));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-up continues from the current row count and appends.
			isRefresh = false;
			new WebServiceAPI(WhisperActivity.this).apiWhisperList(
					mHttpHandler, mAppid, mColumnid, null, null, null,
					String.valueOf(mLimit), String.valueOf(OFFSET));
		}
	};

	/**
	 * ListView item OnItemClickListener
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In edit mode a row click toggles its selection; the row view's tag holds its
			// WhisperModel.
			if (mUIMode != 1) {

				mAdapter.setSelectedWhisper((WhisperModel) view.getTag());

				// 更改文字
				if (mAdapter.getNumOfSelection() > 0) {
					mBtnBottomBarCenter.setText("删除"
							+ "("
							+ mAdapter.getNumOfSelection()
							+ ")");
					mBtnBottomBarCenter.setTextColor(getResources()
							.getColorStateList(R.color.fchelper_color));
				} else {
					mBtnBottomBarCenter.setText("删除");
					mBtnBottomBarCenter.setTextColor(getResources()
							.getColorStateList(R.color.tag_text_color));
				}
				mAdapter.notifyDataSetChanged();
			}
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_titlebar_top_left:
				// In normal mode this button acts as back; in edit mode it selects every row and
				// updates the delete label the same way a row click does.
				if (mUIMode == 1) {
					MyApplication.getInstance().removeActivity(
							WhisperActivity.this);
				} else {
					mAdapter.selectAllItem();
					mAdapter.notifyDataSetChanged();

					// 更改删除条目文字
					if (mAdapter.getNumOfSelection() > 0) {
						mBtnBottomBarCenter.setText("删除"
								+ "("
								+ mAdapter.getNumOfSelection()
								+ ")");
						mBtnBottomBarCenter
								.setTextColor(getResources()
										.getColorStateList(
												R.color.fchelper_color));
					} else {
						mBtnBottomBarCenter.setText("删除");
						mBtnBottomBarCenter
								.setTextColor(getResources()
										.getColorStateList(
												R.color.tag_text_color));
					}
				}
				break;

			// title bar right
			case R.id.btn_titlebar_top_right:
				if (mUIMode == 1) {
					// Edit mode is entered only when there is at least one row to manage.
					if (mAdapter != null && mAdapter.getCount() != 0) {
						initUIToEdit();
					}
				} else {
					initUIToNormal();
				}
				break;

			// 底部删除按钮，弹出确认框
			case R.id.btn_bottombar_center:
				// A popup opens only when something is selected. Any popup still showing is
				// dismissed first, so at most one exists at a time.
				if (mAdapter.getMap() != null && mAdapter.getMap().size() != 0) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					mPopupWindow = new PopupWindow(mPopupWindowViewDelete,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					mPopupWindow.showAtLocation(
							(View) findViewById(R.id.ll_father_activity_whisper),
							Gravity.BOTTOM, 0, 0);
				}
				break;

			// 点击图片放大
			case R.id.iv_whisper_pic:
				// The image view's tag carries the picture address as a String; without one, the
				// click does nothing.
				if (v.getTag() != null && v.getTag() instanceof String) {
					FCActivityManager.showFullScreenImageActivity(
							WhisperActivity.this, (String) v.getTag());
				}
				break;

			// 上传私语
			case R.id.rl_whisper_upload:
				// The edit screen's result comes back through onActivityResult, which reloads the
				// list.
				FCActivityManager.showWhisperEditActivity(WhisperActivity.this,
						mAppid, mColumnid);
				break;

			// 播放语音
			case R.id.ll_whisper_voice:
				if (v.getTag() != null) {
					final WhisperModel whisperModel = (WhisperModel) v.getTag();

					// The row is marked as playing once playback starts; a voice that cannot be
					// played leaves no row marked. The completion and error listeners clear the mark.
					mAdapter.setPlayingModel(null);

					try {
						// reset returns the player to its idle state, so a new source can be set
						// even while an earlier clip is playing.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(whisperModel.getVoiceurl());
						// The voice is loaded off the UI thread, so a slow network does not hold the
						// screen; it starts once loaded, or reports an error.
						mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
								mAdapter.setPlayingModel(whisperModel);
							}
						});
						mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								mAdapter.setPlayingModel(null);
								return true;
							}
						});
						mMediaPlayer.prepareAsync();
						mMediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										// After a clip finishes, the player is stopped and the
										// row's playing mark is cleared. The next click resets it
										// again.
										mp.stop();
										mAdapter.setPlayingModel(null);
									}
								});
					} catch (IllegalArgumentException e) {
						// Failures are only logged; the playing mark was already cleared, so no
						// row shows as playing.
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;

			// 点击弹窗外部区域关闭弹窗
			case R.id.ll_father_delete_classification:
				closePopupWindow();
				break;

			// 删除私语
			case R.id.btn_ensure_delete:
				// 获得要删除的selectedItem
				mHashMap = mAdapter.getMap();
				// With no selection map, the popup just closes and no request is sent.
				if (mHashMap == null) {
					closePopupWindow();
					break;
				}
				// Each selected model's id goes out in its own delete request; the replies are
				// handled in mHttpHandler.
				Iterator iter = mHashMap.keySet().iterator();
				while (iter.hasNext()) {
					WhisperModel mWhisperModel = mHashMap
							.get(iter.next());
					new WebServiceAPI(WhisperActivity.this).apiWhisperDelete(
							mHttpHandler, mAppid, mColumnid,
							mWhisperModel.getId());
				}
				// 清除选择
				mAdapter.cleanSelection();
				mAdapter.setViewMode(1);
				initUIToNormal();

				closePopupWindow();
				break;

			// 取消删除
			case R.id.btn_cancel_delete:
				closePopupWindow();
				break;
			case R.id.btn_cancle_delete_media:
				initUIToNormal();

			default:
				break;
			}
		}
	};

	/**
	 * Lets the back key close the delete popup while the popup has focus. It returns false, so the
	 * key event still passes on to other handlers.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			switch (v.getId()) {
			case R.id.ll_father_delete_classification:

				// Only the key-down of the back key dismisses the popup; the key-up is ignored.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	};
}
