/*
 * Shows one folder's photos in a grid, lets the user select some, and adds them to the upload list
 * for a chosen app, column and category. On upload, each selected photo is checked against
 * FileUploadDao for duplicates. Small files other than gif and png are queued at once. Other files
 * use an existing thumbnail or are compressed on a single worker thread, which reports back to
 * mHandler on the main thread. mCompressingNum and mUploadSuccessNum are shared by the click path
 * and the handler. Whichever sees the pending count at zero shows the summary and closes the photo
 * pages. The destination comes from the intent, from a saved photo choice, or from a request chain
 * starting at the first app.
 */
package com.fenberen.fchelper.activity.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.ChooseAppActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.adapter.PhotoBucketDetailsAdapter;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.fenberen.fchelper.bean.FileUploadModel;
import com.fenberen.fchelper.bean.PhotoInfo;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.db.BucketHelper;
import com.fenberen.fchelper.db.FileUploadDao;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncTaskImageLoad;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.ImageUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.view.RoundedCornerImageView;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上传照片 - 选择照片详情页面
 */
public class PhotoBucketDetailsActivity extends BaseActivity {

	/**
	 * 上一次点击的时间
	 */
	private static long mLastClickTime;

	/**
	 * 应用ID
	 */
	private String mAppId = null;

	/**
	 * 栏目ID
	 */
	private String mColumnId = null;

	/**
	 * 分类ID
	 */
	private String mCateId = null;

	/**
	 * 照片内容
	 */
	private List<PhotoInfo> mBucket = null;

	/**
	 * 插入文件路径到数据库
	 */
	private BucketHelper mBucketHelper = null;

	/**
	 * 照片适配器
	 */
	private PhotoBucketDetailsAdapter mAdapter = null;

	/**
	 * 照片图片容器
	 */
	private GridView mGridView = null;

	/**
	 * 多线程的核心类，这里开启的是单线程模式，可以按添加顺序执行任务
	 */
	private ExecutorService mExecutorService = null;

	/**
	 * 上传成功保存到数据库的文件数量
	 */
	private int mUploadSuccessNum = 0;

	/**
	 * 正在压缩的文件数量
	 */
	private int mCompressingNum = 0;

	/**
	 * Handler
	 */
	private Handler mHandler = null;

	/**
	 * 正在加载的提示框
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * 上传到选择应用
	 */
	private TextView mTvUpload = null;

	/**
	 * 当前应用名称
	 */
	private TextView mTvAppName = null;

	/**
	 * 当前应用分类名称
	 */
	private TextView mTvCateName = null;

	/**
	 * 网络请求
	 */
	private Handler mHttpHandler = null;

	/**
	 * 选择信息
	 */
	private ChooseInfo mChooseInfo = new ChooseInfo();

	/**
	 * init runs before the executor and handler exist; this is fine because both are first used
	 * only when the upload button is tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_bucket_details);
		init();
		// A pool of one thread runs compressions one at a time, in the order they were submitted.
		mExecutorService = Executors.newFixedThreadPool(1);

		// Created on the main thread, so handleMessage runs there too. That is the same thread as
		// the click listener, so the two counters are only ever changed on one thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message data) {
				super.handleMessage(data);
				// Each message matches one submitted compression, so this decrement balances the
				// increment made in insertToUploadList.
				mCompressingNum--;
				// A message without a PhotoInfo, from a compression that produced no bitmap, only
				// counts down and queues nothing.
				if (data != null && data.getData() != null && data.getData().getSerializable("key") instanceof PhotoInfo) {
					PhotoInfo photoInfo = (PhotoInfo) data.getData().getSerializable("key");
					FileUploadModel model = FileUploadModel.parseToFileUploadModel(photoInfo, mAppId, mColumnId, mCateId);
					FileUploadDao dao = new FileUploadDao(PhotoBucketDetailsActivity.this);
					// The duplicate check is repeated here because the model now carries the
					// thumbnail path, not the original one.
					boolean isUploaded = dao.isFileUploaded(model);
					if (!isUploaded) {
						UploadUtils.getInstance(PhotoBucketDetailsActivity.this).insert(model);
						mUploadSuccessNum++;
					}
					dao.close();
				}

				// Example: three photos are selected; one small jpg is queued directly (success 1)
				// and two need compression (pending 2). The click path skips the summary. The two
				// messages bring pending to 0 and, if both are new, the toast reports 3.
				if (mCompressingNum == 0) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (mUploadSuccessNum == 0) {
						IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "该分类已上传过同名文件，请在上传列表删除该条记录后再尝试上传");
					} else {
						IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "成功添加" + mUploadSuccessNum + "张图片到上传列表");
					}
					MyApplication.getInstance().removePhotoBucketActivity();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed first.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Compressions already queued still run; then the worker thread ends.
		mExecutorService.shutdown();
	}

	/**
	 * The order matters. mHttpHandler must exist before initAppChooseView can send requests.
	 * initGridView creates the adapter that initData fills. initAppChooseView finds mTvUpload
	 * before making it unclickable.
	 */
	private void init() {
		MyApplication.getInstance().addActivity(this);
		mAppId = this.getIntent().getStringExtra("appid");
		mColumnId = this.getIntent().getStringExtra("columnid");
		mCateId = this.getIntent().getStringExtra("cateid");
		initHttpHandler();
		initTitleBar();
		initGridView();
		initProgressDialog();
		initData();
		initAppChooseView();
	}

	/**
	 * 初始化网络请求
	 */
	private void initHttpHandler() {
		// Two requests are chained through this handler. The apps/getSection reply finds the
		// section named photo and requests its categories. The photo/getCate reply then fills in
		// the category part of mChooseInfo.
		mHttpHandler = new HttpHandler(this) {
			@Override
			protected void succeed(String tag, JSONObject object) {
				super.succeed(tag, object);
				if (tag == "apps/getSection") {
					if (object != null) {
						List<SectionModel> sectionList = JsonParser.getInstance().getSectionList(object);
						if (sectionList != null) {
							int size = sectionList.size();
							for (int i = 0; i < size; i++) {
								SectionModel secModel = sectionList.get(i);
								// Only the first section whose secname is photo is used; the
								// return ends the loop after its request is sent.
								if ("photo".equals(secModel.getSecname())) {
									new WebServiceAPI(PhotoBucketDetailsActivity.this).apiPhotoCate(mHttpHandler, secModel.getAppid(), secModel.getColumnid());
									return;
								}
							}
						}
					}
				} else if (tag == "photo/getCate") {
					List<CategoryModel> categoryList = JsonParser.getInstance().getCateList(object);
					if (categoryList != null && categoryList.size() > 0) {
						// The first category becomes the default. The app fields of mChooseInfo
						// were already set in initAppChooseView before the first request.
						CategoryModel categoryModel = categoryList.get(0);
						mChooseInfo.setCateId(categoryModel.getCateid());
						mChooseInfo.setCateName(categoryModel.getCatename());
						mChooseInfo.setColumnId(categoryModel.getColumnid());
						changeChooseInfo(mChooseInfo);
					}
				}
			}

			// On failure nothing is chosen, so the ids stay empty and tapping upload asks the user
			// to pick an app.
			@Override
			protected void failed(String tag, JSONObject object) {
				super.failed(tag, object);
			}
		};
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		setTitleBarTitle("选择照片");
		setTitleBarLeftButton("", true, null);
		setTitleBarRightButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the photo pages, not just this one.
				MyApplication.getInstance().removePhotoBucketActivity();
			}
		});
	}

	/**
	 * 初始化图片显示容器
	 */
	private void initGridView() {
		mGridView = (GridView) findViewById(R.id.gv_photo_bucket_details);
		mAdapter = new PhotoBucketDetailsAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setSelectedPhoto returns false when it refuses a selection; the toast gives the
				// limit as 20. The label shows the size of the adapter's selection map, for
				// example "上传(3)"; at zero the button is made unclickable.
				boolean rtn = mAdapter.setSelectedPhoto((PhotoInfo) view.getTag());
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getMap().size() == 0) {
					mTvUpload.setText("上传");
					setUploadTextViewClickable(false);
				} else {
					mTvUpload.setText("上传(" + mAdapter.getMap().size() + ")");
					setUploadTextViewClickable(true);
				}
				if (!rtn) {
					IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "最多只能选择20张图片。");
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Reads the PhotoInfo list that the folder list page passed under the bucket key.
		mBucket = (List<PhotoInfo>) this.getIntent().getSerializableExtra("bucket");
		mBucketHelper = BucketHelper.getHelper();
		mBucketHelper.init(getApplicationContext());

		for (int i = 0; i < mBucket.size(); i++) {
			mAdapter.add(mBucket.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化等待提示框
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("请稍候");
		mProgressDialog.setMessage("正在提交上传");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The back key can close the dialog, but a touch outside it cannot.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * 初始化APP选择
	 */
	private void initAppChooseView() {
		mTvUpload = (TextView) findViewById(R.id.tv_upload);
		mTvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps within 3000 ms of the last accepted tap are ignored, so one selection is
				// not submitted twice.
				if (isFastDoubleClick()) { // 快速点击
					return;
				}
				if (mAdapter.getMap().size() == 0) {
					IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "请先选择要上传的图片。");
					return;
				}
				// All three ids must be non-empty. They come from the intent, a saved choice, or
				// changeChooseInfo.
				if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mColumnId) || TextUtils.isEmpty(mCateId)) {
					IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "请先选择要上传到的应用。");
				} else {
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					FileUploadDao dao = new FileUploadDao(PhotoBucketDetailsActivity.this);
					// insertToUploadList returns true only for photos it queued straight away.
					// Photos sent for compression return false here and are counted by the handler
					// later.
					Map<String, PhotoInfo> selectPhotoMap = mAdapter.getMap();
					Iterator<String> iterator = selectPhotoMap.keySet().iterator();
					while (iterator.hasNext()) {
						PhotoInfo photo = selectPhotoMap.get(iterator.next());
						boolean isSuccess = insertToUploadList(photo, dao);
						if (isSuccess) {
							mUploadSuccessNum++;
						}
					}
					dao.close();

					// While compressions are pending, the dialog stays up and the handler shows
					// the summary after the last one finishes.
					if (mCompressingNum == 0) {
						if (mUploadSuccessNum == 0) {
							IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "该分类已上传过同名文件，请在上传列表删除该条记录后再尝试上传");
						} else {
							IMToastUtils.showShort(PhotoBucketDetailsActivity.this, "成功添加" + mUploadSuccessNum + "张图片到上传列表");
						}
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						MyApplication.getInstance().removePhotoBucketActivity();
					}
				}
			}
		});

		findViewById(R.id.rl_app_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chosen app comes back through onActivityResult.
				FCActivityManager.showChooseAppActivity(PhotoBucketDetailsActivity.this, ChooseAppActivity.CATE_TYPE_PHOTO);
			}
		});

		mTvAppName = (TextView) findViewById(R.id.tv_app_name);
		mTvCateName = (TextView) findViewById(R.id.tv_app_cate_name);

		// When the intent supplied all three ids, the app chooser row is hidden and those ids are
		// used. Otherwise the last saved photo choice is shown. Failing that, the first app in the
		// app list is used as the default.
		if (!TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mCateId) && !TextUtils.isEmpty(mColumnId)) {
			findViewById(R.id.rl_app_info).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_app_info).setVisibility(View.VISIBLE);
			ChooseInfo chooseInfo = MyApplication.getInstance().getChooseInfo(ChooseInfo.CATE_TYPE_PHOTO);
			if (chooseInfo != null) {
				RoundedCornerImageView mImageViewIcon = (RoundedCornerImageView) findViewById(R.id.rciv_appicon);
				mImageViewIcon.setTag(chooseInfo.getAppIconUrl());
				new AsyncTaskImageLoad(mImageViewIcon).execute(mImageViewIcon);
				mTvAppName.setText(chooseInfo.getAppName());
				mTvCateName.setText(chooseInfo.getCateName());
				mAppId = chooseInfo.getAppId();
				mColumnId = chooseInfo.getColumnId();
				mCateId = chooseInfo.getCateId();
			} else {
				mTvAppName.setText("请先选择要上传到的应用及栏目");
				mTvCateName.setText("");
				if (MyApplication.getInstance().getAppList() != null && MyApplication.getInstance().getAppList().size() > 0) { // 默认情况，当前分类为首项
					AppModel appModel = MyApplication.getInstance().getAppList().get(0);
					new WebServiceAPI(PhotoBucketDetailsActivity.this).apiAppSection(mHttpHandler, appModel.getAppid());
					mChooseInfo.setAppIconUrl(appModel.getIcon_512());
					mChooseInfo.setAppId(appModel.getAppid());
					mChooseInfo.setAppName(appModel.getName());
				}
			}
		}
		// Starts unclickable because nothing is selected yet; the grid's item listener enables it.
		setUploadTextViewClickable(false);
	}

	/**
	 * 设置上传按钮是否可点
	 * 
	 * @param isClickable
	 */
	private void setUploadTextViewClickable(boolean isClickable) {
		if (isClickable) {
			mTvUpload.setClickable(true);
			mTvUpload.setTextColor(Color.rgb(0, 170, 217));
		} else {
			mTvUpload.setClickable(false);
			mTvUpload.setTextColor(Color.rgb(153, 153, 153));
		}
	}

	/**
	 * 异步插入到文件上传列表
	 */
	private boolean insertToUploadList(final PhotoInfo photo, final FileUploadDao dao) {
		final ImageUtils imageUtils = new ImageUtils();
		final FileUploadModel model = FileUploadModel.parseToFileUploadModel(photo, mAppId, mColumnId, mCateId);

		if (!dao.isFileUploaded(model)) {// 检查要上传的目录下文件无是否同名的存在
			File file = new File(model.getLocalfilepath());
			if (file.exists() && file.length() > 0) {
				// Example: a 500 KB jpg is below 1048576 bytes and is queued as it is, returning
				// true. A 2 MB jpg or a 100 KB png goes to the next branch.
				if (file.length() < 1024d * 1024d && !model.getLocalfilepath().endsWith("gif") && !model.getLocalfilepath().endsWith("png")) {
					UploadUtils.getInstance(this).insert(model);
					return true;
				} else if (file.length() >= 1024d * 1024d || model.getLocalfilepath().endsWith("gif") || model.getLocalfilepath().endsWith("png")) {
					String fileThumbPath = imageUtils.getThumbPNGFilePath(model.getLocalfilepath());
					File thumbFile = new File(fileThumbPath);
					// A non-empty thumbnail already on disk is reused. It is queued only if no
					// upload with the thumbnail path already exists.
					if (thumbFile.exists() && thumbFile.length() > 0) { // 缩略图已经存在
						model.setLocalfilepath(fileThumbPath);
						if (!dao.isFileUploaded(model)) {// 检查要上传的缩略图是否同名的存在
							UploadUtils.getInstance(this).insert(model);
							return true;
						}
					} else {
						// 需要压缩,开启异步任务
						mCompressingNum++; // 记录压缩的文件数量
						// This returns false at once; the handler queues the thumbnail and counts
						// it once compression ends.
						mExecutorService.submit(new Runnable() {

							@Override
							public void run() {
								ImageUtils imageUtils = new ImageUtils();
								// The thumbnail is written to the path given; the returned bitmap
								// only signals success and is then recycled.
								Bitmap bitmap = imageUtils.compressImageFile(photo.getPhotoPath(), imageUtils.getThumbPNGFilePath(photo.getPhotoPath()));
								if (bitmap != null && !bitmap.isRecycled()) {
									try {
										bitmap.recycle();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Changes the PhotoInfo held in the selection map, so the message
								// carries the thumbnail path. A photo that could not be made smaller
								// has no thumbnail: its message carries no photo and queues nothing.
								photo.setPhotoPath(imageUtils.getThumbPNGFilePath(photo.getPhotoPath()));
								Bundle bundle = new Bundle();
								if (bitmap != null) {
									bundle.putSerializable("key", photo);
								}
								Message msg = new Message();
								msg.setData(bundle);
								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}
							}
						});
					}
				}
			}
		}
		// Reached for duplicates, missing or empty files, duplicate thumbnails, and photos sent
		// for compression.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the app chooser started from the app info row.
		if (resultCode == RESULT_OK && data != null) {
			if (data.getSerializableExtra(ChooseInfo.TAG) != null) {
				ChooseInfo chooseInfo = (ChooseInfo) data.getSerializableExtra(ChooseInfo.TAG);
				changeChooseInfo(chooseInfo);
			}
		}
	}

	/**
	 * 修改选择信息
	 * 
	 * @param chooseInfo
	 */
	private void changeChooseInfo(ChooseInfo chooseInfo) {
		// Updates the icon, names and the three ids used by upload. It then stores the choice
		// app-wide under the photo type, so initAppChooseView restores it next time.
		RoundedCornerImageView mImageViewIcon = (RoundedCornerImageView) findViewById(R.id.rciv_appicon);
		mImageViewIcon.setTag(chooseInfo.getAppIconUrl());
		new AsyncTaskImageLoad(mImageViewIcon).execute(mImageViewIcon);
		mTvAppName.setText(chooseInfo.getAppName());
		mTvCateName.setText(chooseInfo.getCateName());
		mAppId = chooseInfo.getAppId();
		mColumnId = chooseInfo.getColumnId();
		mCateId = chooseInfo.getCateId();
		MyApplication.getInstance().addChooseInfo(ChooseInfo.CATE_TYPE_PHOTO, chooseInfo);
	}

	/**
	 * 是否快速连续点击
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		// The time is static, so it is shared by all instances. Example: taps at 0, 1000 and 3500
		// ms return false, true (gap 1000) and false (gap 3500). A rejected tap does not update
		// the time, so the 3500 ms tap is measured from 0.
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		if (0L < timeD && timeD < 3000L) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}
}
