/*
 * Lists the device's video files from the media store in a grid and turns the one the user picks
 * and titles into a queued upload record. The target app, column and category come from intent
 * extras, else from the cached video choice, else from two chained web calls whose first category
 * becomes the default; a result from the app chooser can replace them. Tapping the upload text
 * opens a full-screen popup for the title, and confirming checks for an earlier upload of the same
 * file before inserting it through UploadUtils. The three target ids, the adapter's single
 * selection and the popup field are shared by all handlers; the popup is rebuilt on each open and
 * nulled on dismiss.
 */
package com.fenberen.fchelper.activity.video;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.ChooseAppActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.adapter.VideoUploadAdapter;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.bean.VideoModel;
import com.fenberen.fchelper.db.FileUploadDao;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncTaskImageLoad;
import com.fenberen.fchelper.utils.FileUtils;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.view.RoundedCornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 上传视频Activity
 */
public class VideoUploadActivity extends BaseActivity {

	/**
	 * Holds the grid's single selection; cleanSelect and selectItem change it, and getSelectItem
	 * is null when nothing is picked.
	 */
	private VideoUploadAdapter mAdapter = null;

	private GridView mGridView = null;

	private List<VideoModel> mVideoList = new ArrayList<VideoModel>();

	/**
	 * Created fresh each time the upload text opens it and set back to null on every dismiss path,
	 * so a null value means no popup is open.
	 */
	private PopupWindow mPopupWindow = null;

	private View mPopupWindowViewUpload = null;

	private EditText mEtVideoTitle = null;

	private Button mBtnCancelUpload = null;

	private Button mBtnEnsureUpload = null;

	/**
	 * Upload target ids; all three must be non-empty before the title popup can open, and they are
	 * filled from intent extras, the cached choice, the web lookup or the chooser result.
	 */
	private String mAppId = null;

	private String mColumnId = null;

	private String mCateId = null;

	private TextView mTvUpload = null;

	private TextView mTvAppName = null;

	private TextView mTvCateName = null;

	private Handler mHandler = null;

	/**
	 * Built up across the two web responses: app fields are set before the section request,
	 * category fields in the category response, then the whole object is applied and cached.
	 */
	private ChooseInfo mChooseInfo = new ChooseInfo();

	/**
	 * 初始化listener
	 */
	private OnKeyListener mOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Returning true consumes the key; every branch that does nothing returns false so the
			// system handles the key as usual.
			boolean result = true;
			switch (v.getId()) {
			case R.id.et_actor:
				// Back on the title field only clears focus and hides the keyboard and consumes
				// the key, so the first Back never reaches the popup root.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (mPopupWindowViewUpload != null && mPopupWindow != null) { // 关闭软件盘
							mPopupWindowViewUpload.findViewById(R.id.et_actor)
									.clearFocus();
							InputMethodManager imm = (InputMethodManager) VideoUploadActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mPopupWindowViewUpload.findViewById(
											R.id.et_actor).getWindowToken(), 0);
						} else {
							result = false;
						}
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				break;
			case R.id.ll_pw_music_upload:
				// Back on the popup root closes the popup and clears the grid selection, so the
				// next open starts with no chosen video.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						mAdapter.cleanSelect();
						mAdapter.notifyDataSetChanged();
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				break;
			default:
				result = false;
				break;
			}
			return result;
		}
	};

	/**
	 * 初始化Listener
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// Tapping the popup's background dims cancels like the cancel button; the selection is
			// cleared even if the popup was already gone.
			case R.id.ll_pw_music_upload:
				if (mPopupWindow != null && mPopupWindow.isShowing()) { // 关闭PopupWindow
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				mAdapter.cleanSelect();
				mAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_cancel_upload:
				if (mPopupWindow != null && mPopupWindow.isShowing()) { // 关闭PopupWindow
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				mAdapter.cleanSelect();
				mAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_ensure_upload:
				// Does nothing when no video is selected, since confirm is only reachable through
				// a popup that required a selection.
				VideoModel video = mAdapter.getSelectItem();
				if (video != null) {
					if (mEtVideoTitle.getText().toString() != null
							&& mEtVideoTitle.getText().toString().length() > 0) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) { // 关闭PopupWindow
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}

						// 转化成FileUploadModel
						FileUploadModel fileUploadModel = FileUploadModel
								.parseToFileUploadModel(video, mEtVideoTitle
										.getText().toString(), "", mAppId,
										mColumnId, mCateId);

						// 判断此分类是否已经上传过同名文件
						FileUploadDao dao = new FileUploadDao(
								VideoUploadActivity.this);
						// The DAO is closed right after the lookup so each confirm opens and
						// releases its own database handle.
						boolean isOld = dao.isFileUploaded(fileUploadModel);
						dao.close();
						if (isOld) {
							// Takes the text after the last slash as the file name, e.g.
							// "/sdcard/DCIM/a.mp4" gives index 12 and "a.mp4"; a path ending in
							// "/" shows no toast.
							int index = fileUploadModel.getLocalfilepath()
									.lastIndexOf("/");
							if (index >= 0
									&& (index + 1 < fileUploadModel
											.getLocalfilepath().length())) {
								String fileName = fileUploadModel
										.getLocalfilepath()
										.substring(
												index + 1,
												fileUploadModel
														.getLocalfilepath()
														.length());
								IMToastUtils.showShort(
										VideoUploadActivity.this,
										"该分类已上传过同名文件" + fileName
												+ ",请在上传列表删除该条记录后再尝试上传");
							}
						} else {
							boolean result = UploadUtils.getInstance(
									VideoUploadActivity.this).insertVideo(
									fileUploadModel);
							if (result) {
								// 插入成功,刷新Adapter
								IMToastUtils.showShort(
										VideoUploadActivity.this, "成功添加到上传列表。");
								mAdapter.cleanSelect();
								mAdapter.notifyDataSetChanged();
								// The caller gets result code 3 instead of RESULT_OK.
								setResult(3); // 设置是否有新增上传项
								// 返回
								MyApplication.getInstance().removeActivity(
										VideoUploadActivity.this);
							} else {
								IMToastUtils.showShort(
										VideoUploadActivity.this, "无法成功添加到上传列表。");
							}
						}
					} else {
						// The popup stays open here, so the user can type a title and confirm
						// again.
						IMToastUtils.showShort(VideoUploadActivity.this, "请先输入视频标题");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * GridView单项的Listener
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The grid's selection decides whether the upload text is active, so every item tap
			// re-checks it after the adapter updates.
			mAdapter.selectItem(position);
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getSelectItem() == null) {
				setUploadTextViewClickable(false);
			} else {
				setUploadTextViewClickable(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_upload);
		// Registered with the application so the same registry can remove this activity after a
		// successful insert.
		MyApplication.getInstance().addActivity(this);

		// 初始化界面及数据
		init();
	}

	/*
	 * 初始化
	 */
	private void init() {

		// Any of these extras may be missing; initAppChooseView then fills the ids from the cache
		// or the web lookup.
		mAppId = getIntent().getStringExtra("appid");
		mColumnId = getIntent().getStringExtra("columnid");
		mCateId = getIntent().getStringExtra("cateid");

		// mHandler must exist before initAppChooseView, which may send the section request with
		// it, and the popup views must exist before initViewListener attaches to them.
		initHandler();
		initTitleBar();
		initGridView();
		initPopupWindowView();
		initViewListener();
		initAppChooseView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		setTitleBarTitle("选择视频");
		setTitleBarLeftButton("", true, null);
		setTitleBarRightButtonVisible(false);
	}

	/**
	 * 初始化GridView
	 */
	private void initGridView() {

		mGridView = (GridView) findViewById(R.id.gv_video);
		mAdapter = new VideoUploadAdapter(this);
		mGridView.setAdapter(mAdapter);
		// The adapter gets the list even when it is empty, which shows the "no video" layout
		// instead of the grid.
		mVideoList = getVideoList();
		if (mVideoList.size() == 0) {
			mGridView.setVisibility(View.GONE);
			findViewById(R.id.ll_no_video).setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_no_video).setVisibility(View.GONE);
		}
		mAdapter.addAll(mVideoList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initPopupWindowView() {

		mPopupWindowViewUpload = getLayoutInflater().inflate(
				R.layout.popupwindow_music_upload, null);
		// Reuses the music upload popup layout, hiding its name row and relabelling the title and
		// field for video.
		mPopupWindowViewUpload.findViewById(R.id.ll_muisc_name).setVisibility(
				View.GONE);
		((TextView) mPopupWindowViewUpload.findViewById(R.id.tv_title))
				.setText("是否确认上传视频?");
		((TextView) mPopupWindowViewUpload.findViewById(R.id.tv_actor))
				.setText("视频标题:");
		mEtVideoTitle = (EditText) mPopupWindowViewUpload
				.findViewById(R.id.et_actor);
		// Limits the title to 25 characters as typed.
		mEtVideoTitle
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
		mBtnCancelUpload = (Button) mPopupWindowViewUpload
				.findViewById(R.id.btn_cancel_upload);
		mBtnEnsureUpload = (Button) mPopupWindowViewUpload
				.findViewById(R.id.btn_ensure_upload);
	}

	/**
	 * 初始化listener
	 */
	private void initViewListener() {

		mGridView.setOnItemClickListener(mOnItemClickListener);
		mEtVideoTitle.setOnKeyListener(mOnKeyListener);
		// The popup root gets both listeners: the key listener handles Back, the click listener
		// handles taps outside the dialog content.
		mPopupWindowViewUpload.findViewById(R.id.ll_pw_music_upload)
				.setOnKeyListener(mOnKeyListener);
		mPopupWindowViewUpload.findViewById(R.id.ll_pw_music_upload)
				.setOnClickListener(mOnClickListener);
		mBtnCancelUpload.setOnClickListener(mOnClickListener);
		mBtnEnsureUpload.setOnClickListener(mOnClickListener);
	}

	/**
	 * 初始化应用选择部分
	 */
	private void initAppChooseView() {

		mTvUpload = (TextView) findViewById(R.id.tv_upload);
		mTvUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				VideoModel video = mAdapter.getSelectItem();
				if (video != null) {
					// Checked before the size test, so a missing target is reported even for an
					// oversized video.
					if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mColumnId) || TextUtils.isEmpty(mCateId)) {
						IMToastUtils.showShort(VideoUploadActivity.this, "请先选择要上传到的应用。");
						return;
					}
					// The limit is 200 × 1024 × 1024 = 209,715,200 bytes, the same bound
					// isFileLegal applies when listing.
					if (FileUtils.getFileSize(video.getPlayurl()) > 200 * 1024 * 1024) {
						IMToastUtils.showShort(VideoUploadActivity.this, "视频最大只能上传200M，请重新选择。");
						return;
					}
					// Skips creation while a popup is showing, so repeated taps never stack
					// popups; the title field is cleared on each new open.
					if (mPopupWindow == null || !mPopupWindow.isShowing()) {
						((TextView) mPopupWindowViewUpload
								.findViewById(R.id.et_actor)).setText("");
						// Focusable so the popup receives key events and the Back handling in
						// mOnKeyListener runs.
						mPopupWindow = new PopupWindow(
								mPopupWindowViewUpload, LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT, true);
						mPopupWindow
								.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 用于software keyboard弹出
						mPopupWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						mPopupWindow.showAtLocation(
								(View) findViewById(R.id.ll_activity_video_upload),
								Gravity.BOTTOM, 0, 0); // 需要指定Gravity
					}
				} else {
					IMToastUtils.showShort(VideoUploadActivity.this, "请先选择要上传的视频。");
				}
			}
		});
		// The chooser's answer comes back through onActivityResult and is applied by
		// changeChooseInfo.
		findViewById(R.id.rl_app_info).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				FCActivityManager.showChooseAppActivity(
						VideoUploadActivity.this,
						ChooseAppActivity.CATE_TYPE_VIDEO);
			}
		});

		mTvAppName = (TextView) findViewById(R.id.tv_app_name);
		mTvCateName = (TextView) findViewById(R.id.tv_app_cate_name);

		// The same three ids as the upload check; the app panel shows only when the intent did not
		// fully name a target.
		if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mCateId) || TextUtils.isEmpty(mColumnId)) {
			findViewById(R.id.rl_app_info).setVisibility(View.VISIBLE);
			ChooseInfo chooseInfo = MyApplication.getInstance().getChooseInfo(
					ChooseInfo.CATE_TYPE_VIDEO);
			if (chooseInfo != null) { // 没有mAppId等信息的时候,到缓存中取

				RoundedCornerImageView rciv = (RoundedCornerImageView) findViewById(R.id.rciv_appicon);
				rciv.setTag(chooseInfo.getAppIconUrl());
				new AsyncTaskImageLoad(rciv).execute(rciv);
				mTvAppName.setText(chooseInfo.getAppName());
				mTvCateName.setText(chooseInfo.getCateName());
				// The cached choice fills the ids that were missing, so a later upload can proceed
				// without asking again.
				mAppId = chooseInfo.getAppId();
				mColumnId = chooseInfo.getColumnId();
				mCateId = chooseInfo.getCateId();
			} else {
				mTvAppName.setText("请先选择要上传到的应用及栏目");
				mTvCateName.setText("");
				// With no cached choice, the first app in the application's list becomes the
				// default, and its sections are fetched asynchronously into mHandler.
				if (MyApplication.getInstance().getAppList() != null && MyApplication.getInstance().getAppList().size() > 0) {
					AppModel appModel = MyApplication.getInstance().getAppList().get(0); // 获取应用列表第一个
					new WebServiceAPI(this).apiAppSection(mHandler, appModel.getAppid()); // 获取该应用栏目列表
					mChooseInfo.setAppIconUrl(appModel.getIcon_512());
					mChooseInfo.setAppId(appModel.getAppid());
					mChooseInfo.setAppName(appModel.getName());
				}
			}
		} else {
			findViewById(R.id.rl_app_info).setVisibility(View.GONE);
		}
		// Placed after setOnClickListener, which makes the view clickable, so the upload text
		// starts inactive until a video is picked.
		setUploadTextViewClickable(false);
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {

		mHandler = new HttpHandler(this) {

			@Override
			protected void succeed(String command, JSONObject jObject) {
				super.succeed(command, jObject);
				// Second step of the default lookup: from the app's sections, the one named
				// "video" is used to request its category list.
				if (command == "apps/getSection") {
					if (jObject != null) {
						List<SectionModel> modelList = JsonParser.getInstance()
								.getSectionList(jObject);
						if (modelList != null) {
							int count = modelList.size();
							// 寻找"video"项(视频)
							for (int i = 0; i < count; i++) {
								SectionModel model = modelList.get(i);
								if ("video".equals(model.getSecname())) { // 找到视频栏目
									new WebServiceAPI(VideoUploadActivity.this)
											.apiVideoCate(mHandler,
													model.getAppid(),
													model.getColumnid());
									// Only the first "video" section is used; returning skips the
									// rest of the list.
									return;
								}
							}
						}
					}
				} else if (command == "video/getCate") {
					// Final step: the category response completes mChooseInfo.
					List<CategoryModel> modelList = JsonParser.getInstance()
							.getCateList(jObject);
					// The first category becomes the default target. changeChooseInfo then caches
					// the choice, so the next open finds it in initAppChooseView.
					if (modelList != null && modelList.size() > 0) { // 获取第一个视频栏目
						CategoryModel model = modelList.get(0);
						mChooseInfo.setCateId(model.getCateid());
						mChooseInfo.setCateName(model.getCatename());
						mChooseInfo.setColumnId(model.getColumnid());
						changeChooseInfo(mChooseInfo);
					}
				}
			}

			@Override
			protected void failed(String command, JSONObject jObject) {
				// Failures get only the base handling, so the panel keeps its "choose an app" text
				// when a lookup fails.
				super.failed(command, jObject);
			}
		};
	}

	/**
	 * 设置TextView是否可点击，同时设置文字颜色
	 * 
	 * @param clickable
	 *            是否可以点击
	 */
	private void setUploadTextViewClickable(boolean clickable) {

		// The colour changes alongside clickability so the user sees whether the upload text
		// responds.
		if (clickable) {
			mTvUpload.setClickable(true);
			mTvUpload.setTextColor(Color.rgb(0, 170, 217));
		} else {
			mTvUpload.setClickable(false);
			mTvUpload.setTextColor(Color.rgb(153, 153, 153));
		}
	}

	/**
	 * 获取视频列表
	 * 
	 * @return 视频列表
	 */
	private List<VideoModel> getVideoList() {

		List<VideoModel> result = new ArrayList<VideoModel>();
		// Column order matters: index 1 is the display name and index 2 the file path read below.
		String[] columns = { BaseColumns._ID, VideoColumns.DISPLAY_NAME,
				VideoColumns.DATA, Video.Media.SIZE };

		Cursor cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
						null);
		// Rows failing isFileLegal are dropped silently, so the grid can hold fewer videos than
		// the media store.
		while (cursor.moveToNext()) {
			// 如果不是mp4,mov,flv,3gp,size > 200M,路径不存在,不返回
			String filePath = cursor.getString(2);
			if (isFileLegal(filePath)) {
				VideoModel model = new VideoModel();
				model.setTitle(cursor.getString(1));
				model.setPlayurl(cursor.getString(2));
				result.add(model);
			}
		}
		// Closed only after every row has been read.
		cursor.close();
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK carries a choice; other results leave the current target unchanged.
		if (resultCode == RESULT_OK) { // 选择应用返回的RESULT_OK

			if (data != null) {
				if (data.getSerializableExtra(ChooseInfo.TAG) != null) {
					ChooseInfo chooseInfo = (ChooseInfo) data
							.getSerializableExtra(ChooseInfo.TAG);
					changeChooseInfo(chooseInfo);
				}
			}
		}
	}

	/**
	 * 改变最近应用选择的内容
	 */
	private void changeChooseInfo(ChooseInfo chooseInfo) {

		// Shared by the chooser result and the web lookup: it updates the panel, the target ids
		// and the cache together, so they cannot drift apart.
		RoundedCornerImageView rciv = (RoundedCornerImageView) findViewById(R.id.rciv_appicon);
		rciv.setTag(chooseInfo.getAppIconUrl());
		new AsyncTaskImageLoad(rciv).execute(rciv);
		mTvAppName.setText(chooseInfo.getAppName());
		mTvCateName.setText(chooseInfo.getCateName());
		mAppId = chooseInfo.getAppId();
		mColumnId = chooseInfo.getColumnId();
		mCateId = chooseInfo.getCateId();
		// 设置到缓存中
		MyApplication.getInstance().addChooseInfo(ChooseInfo.CATE_TYPE_VIDEO,
				chooseInfo);
	}

	/**
	 * 判断文件是否符合要求
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 是否符合要求
	 */
	private boolean isFileLegal(String filePath) {

		boolean result = false;
		if (filePath != null) {
			// Without a dot there is no extension and the file is rejected.
			int index = filePath.lastIndexOf(".");
			if (index >= 0) {
				// The tail includes the dot and is lowercased, so "/sdcard/a.MP4" yields ".mp4"
				// and passes this check.
				String tail = filePath.substring(index, filePath.length());
				if (tail != null) {
					tail = tail.toLowerCase(Locale.US);
				}
				if (".mp4".equals(tail) || ".mov".equals(tail)
						|| ".flv".equals(tail) || ".3gp".equals(tail)) {
					File file = new File(filePath);
					// A file the media store lists but no longer on disk is rejected, as is
					// anything over 209,715,200 bytes.
					if (file.exists()
							&& file.length() <= 200 * 1024 * 1024) {
						result = true;
					}
				}
			}
		}
		return result;
	}
}
