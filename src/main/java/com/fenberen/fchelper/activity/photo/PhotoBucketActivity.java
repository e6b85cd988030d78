/*
 * Lists the device's photo folders, loaded through BucketHelper, as a ListView. Tapping a folder
 * opens the details page with that folder's photo list and forwards the appid, columnid and cateid
 * extras unchanged. initView must run before initData, because initData fills the adapter that
 * initView creates. setAllViewListener also uses the list view and button that initView finds.
 */
package com.fenberen.fchelper.activity.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.PhotoBucketAdapter;
import com.fenberen.fchelper.bean.PhotoBucket;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.db.BucketHelper;
import com.fenberen.fchelper.utils.MyApplication;

import java.util.List;

/**
 * 上传照片 - 选择照片目录列表页面
 */
public class PhotoBucketActivity extends BaseActivity {

	/**
	 * 适配器
	 */
	private PhotoBucketAdapter mAdapter = null;

	/**
	 * 照片目录列表
	 */
	private List<PhotoBucket> mPhotoBucketList;

	/**
	 * 照片数据库操作类
	 */
	private BucketHelper helper;

	/**
	 * 照片列表
	 */
	private ListView mListView = null;

	/**
	 * 照片标题文件左边按钮
	 */
	private Button mBtnTitlebarLeft = null;

	/**
	 * 照片标题文件右边按钮
	 */
	private Button mBtnTitlebarRight = null;

	/**
	 * Decoded again from the default background drawable on every initData; since it is static, it
	 * holds the most recently decoded bitmap across instances.
	 */
	public static Bitmap bimap;

	/**
	 * These three ids are read from the launching intent in onCreate and are only passed on to the
	 * details page; each is null if its extra is absent.
	 */
	private String mAppId = null;
	private String mCateId = null;
	private String mColumnId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_bucket);
		// 将activity压栈管理
		MyApplication.getInstance().addActivity(this);
		mAppId = this.getIntent().getStringExtra("appid");
		mColumnId = this.getIntent().getStringExtra("columnid");
		mCateId = this.getIntent().getStringExtra("cateid");
		// layout控件初始化
		initView();
		// 所有控件加上点击事件监听
		setAllViewListener();
		// 初始化数据
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The shared helper is initialised with the application context, not this activity, before
		// the folder list is queried.
		helper = BucketHelper.getHelper();
		helper.init(getApplicationContext());
		mPhotoBucketList = helper.getImagesBucketList(false);

		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_background);
		// Items are added in list order, so adapter position N and mPhotoBucketList index N refer
		// to the same folder; the click listener relies on this.
		for (int i = 0; i < mPhotoBucketList.size(); i++) {
			mAdapter.add(mPhotoBucketList.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * layout控件初始化
	 */
	private void initView() {
		// Both title bar buttons are looked up inside the common_titlebar view, not the whole
		// layout.
		mBtnTitlebarLeft = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
		mBtnTitlebarRight = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
		((TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center)).setText("选择相册");
		// The left button stays in the layout but is hidden; only the right one, labelled cancel,
		// gets a click listener.
		mBtnTitlebarLeft.setVisibility(View.INVISIBLE);
		mBtnTitlebarRight.setText("取消");

		mListView = (ListView) findViewById(R.id.lv_photo_bucket);
		mAdapter = new PhotoBucketAdapter(this);
		mListView.setAdapter(mAdapter);

		mBtnTitlebarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitlebarRight.setOnTouchListener(new TitleBarTouchListener());
	}

	/**
	 * 所有控件加上点击事件监听
	 */
	private void setAllViewListener() {
		mListView.setOnItemClickListener(mOnItemClickListener);
		mBtnTitlebarRight.setOnClickListener(mOnClickListener);
	}

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_titlebar_top_right:
				// Cancel removes this activity from the app-wide list it joined in onCreate.
				MyApplication.getInstance().removeActivity(PhotoBucketActivity.this);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 列表监听事件
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mPhotoBucketList directly, which matches the adapter order set
			// up in initData.
			FCActivityManager.showPhotoBucketDetailsActivity(PhotoBucketActivity.this, mAppId, mColumnId, mCateId, mPhotoBucketList.get(position).getPhotoList());
		}
	};
}
