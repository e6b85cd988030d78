/*
 * Screen for uploading music to a chosen app, column and category, either picked from an online
 * catalogue tab or from a local tab. The three target ids come from the launching intent; if any
 * is missing, the target is restored from the music ChooseInfo saved in MyApplication, or else
 * looked up for the first known app through a section request and then a category request, both
 * answered by the shared HttpHandler. The pages report their selection count through
 * updateUploadTextView, which enables the upload button. A click on it passes the ids to the
 * current page's uploadMusic, and finishUpload closes the screen afterwards.
 */
package com.fenberen.fchelper.activity.music;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.ChooseAppActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncTaskImageLoad;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.view.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewMusicUploadActivity extends BaseActivity {

	private ViewPager mViewPager = null;
	private MusicFragmentAdapter mAdapter = null;
	private TextView mTvTabOnline = null;
	private TextView mTvTabLocal = null;
	private View mViewLineTabOnline = null;
	private View mViewLineTabLocal = null;

	private String mAppid = null;
	private String mColumnid = null;
	private String mCateid = null;

	private TextView mTvUpload = null;

	private TextView mTvAppName = null;
	private TextView mTvCateName = null;

	private Handler mHandler = null;

	/**
	 * Collects the app fields first and the category fields once the category reply arrives, so it
	 * is only complete after both requests succeed.
	 */
	private ChooseInfo mChooseInfo = new ChooseInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_music_upload);
		init();
	}

	/**
	 * Intent extras must be read before initViewPager, because the adapter constructor copies the
	 * three ids into the online page's arguments. initHandler must run before initAppChooseView,
	 * which may send a request answered by mHandler.
	 */
	private void init() {
		MyApplication.getInstance().addActivity(this);
		mAppid = getIntent().getStringExtra("appid");
		mColumnid = getIntent().getStringExtra("columnid");
		mCateid = getIntent().getStringExtra("cateid");
		initHandler();
		initTitleBar();
		initViewPager();
		initAppChooseView();
	}

	private void initHandler() {
		mHandler = new HttpHandler(this) {

			@Override
			protected void succeed(String url, JSONObject msg) {
				super.succeed(url, msg);
				// The section reply searches for the first section whose name is "music" and asks
				// for its categories; if no such section exists, no category request is sent and
				// the target stays unset.
				if (url=="apps/getSection") {
					if (msg != null) {
						List<SectionModel> list = JsonParser.getInstance()
								.getSectionList(msg);
						if (list != null) {
							int count = list.size();
							for (int i = 0; i < count; i++) {
								SectionModel section = list.get(i);
								if ("music".equals(section.getSecname())) {
									new WebServiceAPI(NewMusicUploadActivity.this)
											.apiMusicCate(mHandler,
													section.getAppid(),
													section.getColumnid());
									break;
								}
							}
						}
					}
				}else if(url=="music/getCate"){
					List<CategoryModel> list = JsonParser.getInstance().getCateList(msg);
					if (list != null && list.size() > 0) {
						CategoryModel category = list.get(0);
						mChooseInfo.setCateId(category.getCateid());
						mChooseInfo.setCateName(category.getCatename());
						mChooseInfo.setColumnId(category.getColumnid());

						// Besides updating the labels and ids, this stores the completed info in
						// MyApplication, so the next launch takes the saved-info branch instead of
						// repeating both requests.
						changeChooseInfo(mChooseInfo);
					}
				}
			}

			@Override
			protected void failed(String url, JSONObject msg) {
				super.failed(url, msg);
			}
		};
	}

	private void initTitleBar() {
		setTitleBarTitle("上传音乐");
		setTitleBarLeftButtonVisible(false);
		setTitleBarRightButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.getInstance().removeActivity(
						NewMusicUploadActivity.this);
			}
		});
	}

	private void initViewPager() {
		mTvTabOnline = (TextView) findViewById(R.id.tv_tab_online);
		mTvTabLocal = (TextView) findViewById(R.id.tv_tab_local);
		mViewLineTabOnline = findViewById(R.id.v_tab_online_underline);
		mViewLineTabLocal = findViewById(R.id.v_tab_local_underline);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new MusicFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// With only two pages, a limit of one keeps both fragments alive, so the instances held by
		// the adapter stay usable from the upload button.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The adapter returns the same two instances it built, so these casts act on the
				// live fragments. Switching pages clears the selection of the page being shown and
				// resets the counter to zero, so the button starts disabled on every switch.
				if (mAdapter.getItem(position) instanceof OnlineMusicFragment) {
					OnlineMusicFragment fragment = (OnlineMusicFragment) mAdapter
							.getItem(position);
					fragment.cleanSelect();
				} else if (mAdapter.getItem(position) instanceof LocalMusicFragment) {
					LocalMusicFragment fragment = (LocalMusicFragment) mAdapter
							.getItem(position);
					fragment.cleanSelect();
				}
				updateUploadTextView(0);
				setTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mTvTabOnline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab is marked at once; onPageSelected marks it again when the pager actually
				// changes page.
				setTab(0);
				mViewPager.setCurrentItem(0);
			}
		});
		mTvTabLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(1);
				mViewPager.setCurrentItem(1);
			}
		});
		setTab(0);
	}

	private void initAppChooseView() {
		mTvUpload = (TextView) findViewById(R.id.tv_upload);
		mTvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three ids must be non-empty; otherwise a toast asks the user to pick a
				// target app first.
				if (!TextUtils.isEmpty(mAppid)
						&& !TextUtils.isEmpty(mCateid)
						&& !TextUtils.isEmpty(mColumnid)) {
					// Page 0 is always the online fragment and page 1 the local one, matching the
					// order the adapter adds them.
					if (mViewPager.getCurrentItem() == 0) {
						OnlineMusicFragment fragment = (OnlineMusicFragment) mAdapter
								.getItem(0);
						fragment.uploadMusic(mAppid, mColumnid, mCateid);
					} else {
						LocalMusicFragment fragment = (LocalMusicFragment) mAdapter
								.getItem(1);
						fragment.uploadMusic(mAppid, mColumnid, mCateid);
					}
				}else{
					IMToastUtils.showShort(NewMusicUploadActivity.this, "请先选择要上传到的应用");
				}
			}
		});

		findViewById(R.id.rl_app_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FCActivityManager.showChooseAppActivity(
						NewMusicUploadActivity.this,
						ChooseAppActivity.CATE_TYPE_MUSIC);
			}
		});
		mTvAppName = (TextView) findViewById(R.id.tv_app_name);
		mTvCateName = (TextView) findViewById(R.id.tv_app_cate_name);

		if (!TextUtils.isEmpty(mAppid) && !TextUtils.isEmpty(mCateid)
				&& !TextUtils.isEmpty(mColumnid)) {
			// 外部调用，隐藏选择内容
			findViewById(R.id.rl_app_info).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_app_info).setVisibility(View.VISIBLE);
			ChooseInfo chooseInfo = MyApplication.getInstance().getChooseInfo(
					ChooseInfo.CATE_TYPE_MUSIC);
			if (chooseInfo == null) {
				mTvAppName.setText("请先选择要上传到的应用及栏目");
				mTvCateName.setText("");

				// With no saved choice, the first app in the application's list is used, and its
				// section request starts the chain that fills mChooseInfo. If that list is null or
				// empty, nothing is requested and the labels keep the prompt text.
				if (MyApplication.getInstance().getAppList() != null
						&& MyApplication.getInstance().getAppList().size() > 0) {
					AppModel app = MyApplication.getInstance().getAppList()
							.get(0);
					new WebServiceAPI(this)
							.apiAppSection(mHandler,app.getAppid());
					mChooseInfo.setAppIconUrl(app.getIcon_512());
					mChooseInfo.setAppId(app.getAppid());
					mChooseInfo
							.setAppName(app.getName());
				}
			} else {
				RoundedCornerImageView rciv = (RoundedCornerImageView) findViewById(R.id.rciv_appicon);
				// The icon URL is placed in the view's tag, and the view is then handed to
				// AsyncTaskImageLoad.
				rciv.setTag(chooseInfo.getAppIconUrl());
				new AsyncTaskImageLoad(rciv).execute(rciv);
				mTvAppName.setText(chooseInfo.getAppName());
				mTvCateName.setText(chooseInfo.getCateName());
				mAppid = chooseInfo.getAppId();
				mColumnid = chooseInfo.getColumnId();
				mCateid = chooseInfo.getCateId();
			}

		}

		// Attaching a click listener makes a view clickable in Android, so the button must be
		// turned off again here to start disabled until something is selected.
		setUploadTextViewClickable(false);
	}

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
	 * Called by the fragments with their selection count; for example num 3 enables the button in
	 * the blue colour with the text "上传(3)", while 0 greys it out and shows the plain label.
	 */
	public void updateUploadTextView(int num) {
		if (num == 0) {
			setUploadTextViewClickable(false);
			mTvUpload.setText("上传");
		} else {
			setUploadTextViewClickable(true);
			mTvUpload.setText("上传(" + num + ")");
		}
	}

	/**
	 * Only 0 and 1 are handled; any other position leaves both tabs as they are.
	 */
	private void setTab(int position) {
		if (position == 0) {
			mTvTabOnline.setSelected(true);
			mTvTabLocal.setSelected(false);
			mViewLineTabOnline.setBackgroundResource(R.color.fchelper_color);
			mViewLineTabLocal
					.setBackgroundResource(R.color.fchelper_separate_color);
		} else if (position == 1) {
			mTvTabOnline.setSelected(false);
			mTvTabLocal.setSelected(true);
			mViewLineTabOnline
					.setBackgroundResource(R.color.fchelper_separate_color);
			mViewLineTabLocal.setBackgroundResource(R.color.fchelper_color);
		}
	}

	/**
	 * Result code 5 is set before the activity is handed to MyApplication for removal, so the
	 * caller receives it.
	 */
	public void finishUpload() {
		setResult(5);
		MyApplication.getInstance().removeActivity(
				NewMusicUploadActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries a ChooseInfo under ChooseInfo.TAG replaces the target; a
		// cancelled chooser keeps the current one.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null
				&& data.getSerializableExtra(ChooseInfo.TAG) != null) {
			ChooseInfo chooseInfo = (ChooseInfo) data
					.getSerializableExtra(ChooseInfo.TAG);
			changeChooseInfo(chooseInfo);
		}
	}
	
	/**
	 * Shared by the chooser result and the category reply: it refreshes the icon and labels,
	 * overwrites the three ids used by the upload button and saves the info as the music choice.
	 */
	private void changeChooseInfo(ChooseInfo chooseInfo){
		RoundedCornerImageView rciv = (RoundedCornerImageView) findViewById(R.id.rciv_appicon);
		rciv.setTag(chooseInfo.getAppIconUrl());
		new AsyncTaskImageLoad(rciv).execute(rciv);
		mTvAppName.setText(chooseInfo.getAppName());
		mTvCateName.setText(chooseInfo.getCateName());
		mAppid = chooseInfo.getAppId();
		mColumnid = chooseInfo.getColumnId();
		mCateid = chooseInfo.getCateId();
		MyApplication.getInstance().addChooseInfo(ChooseInfo.CATE_TYPE_MUSIC, chooseInfo);
	}

	/**
	 * Builds its two fragments once, in its constructor; getItem returns these fixed instances
	 * rather than creating new ones.
	 */
	class MusicFragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> list = null;

		public MusicFragmentAdapter(FragmentManager fm) {
			super(fm);
			list = new ArrayList<Fragment>();
			OnlineMusicFragment onlineFragment = new OnlineMusicFragment();
			Bundle bundle = new Bundle();
			// Only the online fragment receives the target ids as arguments; the local fragment
			// gets them only when uploadMusic is called.
			bundle.putString("appid", mAppid);
			bundle.putString("cateid", mCateid);
			bundle.putString("columnid", mColumnid);
			onlineFragment.setArguments(bundle);
			list.add(onlineFragment);
			LocalMusicFragment loaclFragment = new LocalMusicFragment();
			list.add(loaclFragment);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 gets the local-upload title.
			if (position == 0) {
				return "搜索曲库";
			} else {
				return "本地上传";
			}
		}

	}
}
