/*
 * Shows the signed-in user's apps in a pull-to-refresh list that loads pages of 10 by offset, and
 * tracks which apps are still compiling. On the first view, initData fills the adapter from the
 * list cached in shared preferences and then requests the first page. httpHandler's succeed
 * callback merges each page into the adapter and the application-wide app list, and reconciles
 * compile rows with the CompilingAppDao database. While the fragment is started, mRunnable and
 * mHandler loop every 3 seconds to update compile time spans and progress bars, and to ask the
 * server about long-running compiles. A title-bar button opens a popup for choosing what to
 * upload.
 */
package com.fenberen.fchelper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.adapter.AppAdapter;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.CompileStatusModel;
import com.fenberen.fchelper.bean.CompilingAppModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.db.CompilingAppDao;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.share.ShareUtils;
import com.fenberen.fchelper.utils.CommonUI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeAppListFragment extends Fragment{

	/**
	 * Page size, sent as the second argument of every apiAppList request.
	 */
	private static final int OFFSET = 10;
	/**
	 * Offset of the next page, reset to the adapter's item count after each list response. For
	 * example, it is 10 after one full page and 13 after a second page of 3 items. Pull-up sends
	 * it; pull-down sends "0" and leaves it alone until the response arrives.
	 */
	private int mLimit = 0;
	private String mUid = null;
	private AppAdapter mAdapter = null;
	private PullToRefreshListView mListView = null;
	private RelativeLayout mRl = null;
	private RelativeLayout mRelativeLayoutNoApp = null;
	private Handler httpHandler = null;
	/**
	 * When true, the next list response clears the adapter, the cached list and the compile rows
	 * before adding its items. The response then sets it false, so later pages append.
	 */
	private boolean isRefresh = true;
	/**
	 * Lets initData show the cached list and send the network request only on the first view
	 * creation of this instance; a recreated view shows the list that the adapter kept.
	 */
	private boolean isInit = true;

	/**
	 * mHandler runs the 3-second loop on message 291, and mRunnable only sends that message, so
	 * onStart can start the loop with one post and onStop can remove it.
	 */
	private Handler mHandler = null;
	private Runnable mRunnable = null;

	/**
	 * Created on the first upload click with mViewSections as its content, then reused.
	 */
	private PopupWindow mPopupWindow = null;
	private View mViewSections = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_home_app_list, container, false);

		initTitleBar(v);
		mListView = (PullToRefreshListView) v.findViewById(R.id.lv_app);
		mRl = (RelativeLayout) v.findViewById(R.id.rl_home_found_app);
		// Read once per view creation; keys both the cached list and the compile rows in the
		// database.
		mUid = MyApplication.getInstance().getUid();
		mRelativeLayoutNoApp = (RelativeLayout)v.findViewById(R.id.layout_no_app);
		// Must run after the views above are found, because it attaches listeners to them and
		// sends the first request.
		init();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		//定时更新进度条
		if(mHandler != null){
			// One post is enough, because every 291 message reposts mRunnable 3 seconds later.
			// onCreateView runs before onStart, so mHandler is already set on the first start.
			mHandler.post(mRunnable);
		}

		if(mAdapter != null){
			// setPullDown is what the more-choice button calls with a row's AppModel; passing null
			// here and redrawing resets that row state when the fragment returns.
			mAdapter.setPullDown(null);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try{
			if(mHandler != null && mRunnable != null){
				mHandler.removeCallbacks(mRunnable);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void init() {
		initListView();
		initViewListener();
		initPopupwindowView();

		// Receives every response this fragment requests (list pages, compile status checks and
		// rebuild requests) and tells them apart by the command string.
		httpHandler = new HttpHandler(getActivity(), false) {

			@Override
			protected void succeed(String command, JSONObject jObject) {
				super.succeed(command, jObject);

				if (command == "apps/getList") {

					CommonUI.hideProgressView2();

					if (isRefresh) {
						mAdapter.clear();

						//缓存App列表
						SharedPreferencesUtils.getInstance(getActivity())
						.saveAppList(mUid, jObject);
						isRefresh = false;
						mAdapter.cleanCpAppList();

						//清空应用的集合
						MyApplication.getInstance().cleanAppList();
					}

					// An offset of 0 means this is the first page, so existing items are dropped
					// even when isRefresh is false, as after a pull-up on an empty list.
					if (mLimit == 0) {
						mAdapter.clear();
						//清空应用的集合
						MyApplication.getInstance().cleanAppList();
					}

					ArrayList<AppModel> array = JsonParser.getInstance().getAppListInfo(jObject);
					if (array.size() == 0) {
						// An empty page shows a short toast but still runs the steps below, which
						// may switch to the no-app layout.
						IMToastUtils.showShort(getActivity(), "\u6ca1\u6709\u66f4\u591a\u4e86");
					}

					//插入数据库

					CompilingAppDao dao = new CompilingAppDao(getActivity());
					// The stored compile rows for this user are loaded once per page and matched
					// to each app by appid.
					List<CompilingAppModel> cpList = dao.queryAll(MyApplication.getInstance().getUid());
					boolean isContain = false;
					for(AppModel appModel : array){
						isContain = false;
						mAdapter.add(appModel);
						//存入应用集合 
						MyApplication.getInstance().addAppModel(appModel);

						for(CompilingAppModel cpModel : cpList){
							if(cpModel.getAppid().equals(appModel.getAppid())){
								isContain = true;

								// Status "1" deletes the row and leaves the app out of the
								// adapter's compile list. Any other status keeps the row, writes
								// the new status to the database when it differs, and adds the row
								// to the adapter either way.
								if("1".equals(appModel.getDeployment_status())){
									//已完成编译

									//从正在编译应用的数据库中，删除该应用									
									dao.delete(appModel.getAppid());
								}else {
									if(!appModel.getDeployment_status().equals(cpModel.getStatus())){
										//更新数据库
										dao.updateStatus(appModel.getDeployment_status(), appModel.getAppid());										
										//更新Adapter的数据
										mAdapter.addCpApp(cpModel);
									}else {
										//不用更新数据库
										mAdapter.addCpApp(cpModel);
									}
								}
								// Only the first row with a matching appid is used.
								break;
							}
						}

						// An app with status "0" and no stored row starts being tracked: a row is
						// inserted and then read back. Apps with other statuses and no row are not
						// tracked.
						if(!isContain && appModel.getDeployment_status().equals("0")){
							//正在编译
							
							dao.insert(mUid, appModel.getAppid());
							CompilingAppModel capp = dao.queryByAppid(appModel.getAppid());
							//更新Adapter的数据
							mAdapter.addCpApp(capp);
						}
					}

					dao.close();

					// The next pull-up asks for items starting after everything the adapter now
					// holds.
					mLimit = mAdapter.getCount();
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();

					//App列表为空，现在“上传应用”提示
					if(mLimit == 0){
						mListView.setVisibility(View.GONE);
						mRelativeLayoutNoApp.setVisibility(View.VISIBLE);
					}else{
						mListView.setVisibility(View.VISIBLE);
						mRelativeLayoutNoApp.setVisibility(View.GONE);
					}

				}else if(command == "myapp/compilerstatus"){
					CompileStatusModel model = JsonParser.getInstance().getCompileStatus(jObject);
					if(model.getAppid() != null){
						// If either platform's status is not "1", the matching tracked row is
						// marked "2" in the database and in memory. Only when both are "1" is it
						// marked "1". An appid missing from the adapter's compile list changes
						// nothing.
						if(!"1".equals(model.getAndroid_status()) || !"1".equals(model.getIos_status())){
							//未完成编译, 更新数据库，更新Adapter
							CompilingAppDao dao = new CompilingAppDao(getActivity());
							List<CompilingAppModel> cpList = mAdapter.getCpAppList();
							for(CompilingAppModel cpModel : cpList){
								if(cpModel.getAppid().equals(model.getAppid())){
									dao.updateStatus("2", cpModel.getAppid());
									cpModel.setStatus("2");
									break;
								}
							}
							dao.close();

						}else {
							
							//完成编译
							if(mAdapter != null && mAdapter.getCpAppList() != null){
								CompilingAppDao dao = new CompilingAppDao(getActivity());
								List<CompilingAppModel> cpList = mAdapter.getCpAppList();
								for(CompilingAppModel cpModel : cpList){
									if(cpModel.getAppid().equals(model.getAppid())){
										dao.updateStatus("1", cpModel.getAppid());
										cpModel.setStatus("1");
										break;
									}
								}
								dao.close();
							}
						}
					}


				}
			}

			@Override
			protected void failed(String command, JSONObject jObject) {
				super.failed(command, jObject);
				// A refused list request ends the pull indicator too.
				if (command == "apps/getList") {
					mListView.onRefreshComplete();
				}
			}

			@Override
			protected void otherHandleMessage(Message msg) {
				// what 1: a request did not reach the server.
				if (msg.what == 1) {
					mListView.onRefreshComplete();
				}
			}
		};

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 291 is the code that mRunnable sends to run one pass of the loop.
				if(msg.what == 291){
					if(mAdapter != null){
						List<CompilingAppModel> cpList = mAdapter.getCpAppList();					
						for(CompilingAppModel cpModel : cpList){
							long time = CompilingAppDao.getTimeSpan(cpModel);
							cpModel.setTime_span(time);

							// Every pass sends a new status request for each row still over 300
							// time units, so a long compile is queried every 3 seconds until its
							// row leaves the list.
							if(time > 5 * 60){
								//App编译状态 >5分钟，通知服务器
								new WebServiceAPI(getActivity())
								.apiAppCompilerstatus(httpHandler, cpModel.getAppid());
							}

						}

						mAdapter.updateProgressBar();
						// The loop continues only through this repost, which schedules the next
						// pass 3 seconds after this one.
						mHandler.postDelayed(mRunnable, 3000);	
					}
					
				}
				
			}
		};
		
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				if(mHandler != null){
					mHandler.sendEmptyMessage(291);
				}
			}
		};
		initData();
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// A recreated view keeps the adapter, with every page and compile row that it holds, so
		// that mLimit still counts its items.
		if (mAdapter == null) {
			mAdapter = new AppAdapter(getActivity());
		}
		// The listener and the list binding are set again on each view creation, because the
		// adapter can outlive the view.
		mAdapter.setOnClickListener(mOnClickListener);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setVisibility(View.VISIBLE);
	}

	private void initViewListener() {
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mRl.setOnClickListener(mOnClickListener);

		mRelativeLayoutNoApp.findViewById(R.id.tv_home_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The retry link in the no-app layout reloads from offset 0, just as refresh does.
				isRefresh = true;
				mLimit = 0;
				new WebServiceAPI(getActivity()).apiAppList(
						httpHandler, String.valueOf(mLimit),
						String.valueOf(OFFSET));
			}
		});
	}

	/**
	 * titlebar初始化
	 */
	private void initTitleBar(View v) {

		//中间
		((TextView) v.findViewById(R.id.tv_titlebar_top_center)).setText("\u5e94\u7528\u7ba1\u7406");

		//左边
		v.findViewById(R.id.btn_titlebar_top_left).setVisibility(View.INVISIBLE);

		//右边
		v.findViewById(R.id.btn_titlebar_top_right).setVisibility(View.VISIBLE);
		//右边上传按钮
		Button btnUpload = (Button) v.findViewById(R.id.btn_titlebar_top_right);
		btnUpload.setText("\u4e0a\u4f20");
		btnUpload.setOnTouchListener(new TitleBarTouchListener());		
		// An empty list shows the hint instead of the popup. The popup is created once, full
		// screen and focusable, and is anchored at the top of the fragment's root view v.
		btnUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(mAdapter != null){
					if(mAdapter.getCount() == 0){
						//App列表为空，现在“上传应用”提示
						showNoAppHint();
					}else {
						if(mPopupWindow == null){
							mPopupWindow = new PopupWindow(mViewSections, 
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
						}
						if(!mPopupWindow.isShowing()){
							//显示上传窗口
							mPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
						}
					}
				}				
			}
		});

	}

	/**
	 * 初始化上传窗口的view
	 */
	private void initPopupwindowView() {
		// Every option inside the popup dismisses it after starting its screen.
		mViewSections = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_section, null);
		mViewSections.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//关闭窗口
				if(mPopupWindow != null){
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
			}
		});
		mViewSections.findViewById(R.id.tv_music).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//进入上传音乐页面
				FCActivityManager.showMusicUploadActivity(getActivity(), "", "", "");
				//关闭窗口
				if(mPopupWindow != null){
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
			}
		});

		mViewSections.findViewById(R.id.tv_video).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//进入上传视频页面
				FCActivityManager.showVideoUploadActivity(getActivity(),"","","");
				//关闭窗口
				if(mPopupWindow != null){
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
			}
		});

		mViewSections.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//进入选择图片页面
				FCActivityManager.showPhotoBucketActivity(getActivity(),"","","");
				//关闭窗口
				if(mPopupWindow != null){
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
			}
		});

		// Taps on the content view outside the options also dismiss the popup.
		mViewSections.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//关闭窗口
				if(mPopupWindow != null){
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
				}
			}
		});
	}

	private void initData() {

		//先从sp里取出App列表显示
		List<AppModel> list = SharedPreferencesUtils.getInstance(getActivity()).getAppList(mUid);
		// The cached list is shown only on the first creation and only if it is non-empty; a
		// recreated view keeps the adapter's items instead.
		if (isInit && list != null && list.size() > 0) {
			for (AppModel model : list) {
				mAdapter.add(model);
			}
			mAdapter.notifyDataSetChanged();
		}

		if (isInit) {
			isRefresh = true;
			mLimit = 0;
			// 联网请求新的App列表
			new WebServiceAPI(getActivity()).apiAppList(
					httpHandler, String.valueOf(mLimit),
					String.valueOf(OFFSET));
			// Cleared so that a recreated view does not send the first-page request again.
			isInit = false;
		}
	}


	/**
	 * 提示用户上传应用，2秒后隐藏提示
	 */
	private void showNoAppHint() {
		try{
			if(mRelativeLayoutNoApp != null){
				mRelativeLayoutNoApp.findViewById(R.id.iv_navgation_arrow).setVisibility(View.VISIBLE);
				mRelativeLayoutNoApp.findViewById(R.id.tv_no_create_app).setVisibility(View.VISIBLE);

				// The hint is hidden 2000 ms later through mHandler. The posted Runnable runs
				// directly, so it does not reach the 291 branch.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try{
							if(mRelativeLayoutNoApp != null){
								mRelativeLayoutNoApp.findViewById(R.id.iv_navgation_arrow).setVisibility(View.GONE);
								mRelativeLayoutNoApp.findViewById(R.id.tv_no_create_app).setVisibility(View.GONE);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}

				}, 2000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 上拉/下拉刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			//下拉刷新
			isRefresh = true;
			new WebServiceAPI(getActivity()).apiAppList(
					httpHandler, "0",
					String.valueOf(OFFSET));
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			//上拉加载更多
			isRefresh = false;
			new WebServiceAPI(getActivity()).apiAppList(
					httpHandler, String.valueOf(mLimit),
					String.valueOf(OFFSET));
		}
	};

	//item的点击监听事件
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			//应用的详情界面
			AppModel appModel = (AppModel)v.getTag();
			if(appModel != null){
				FCActivityManager.showAppDetailsActivity(getActivity(), String.valueOf(appModel.getAppid()),appModel.getName(),appModel.getIcon_512());
			}
		}
	};

	//View的点击监听事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Shared by the found-app header and by row buttons wired through the adapter. The row
			// buttons carry their AppModel as the tag.
			switch(v.getId()){		

			//发现应用
			case R.id.rl_home_found_app:
				FCActivityManager.showAppHomeEditActivity(getActivity(), null, null, null);
				break;

				//item中更多操作
			case R.id.btn_app_item_more_choice:
				if(v.getTag() instanceof AppModel){
					AppModel appModel = (AppModel) v.getTag();
					mAdapter.setPullDown(appModel);
				}
				break;

				//重新编译
			case R.id.btn_rebuild:
				if(v.getTag() instanceof AppModel){
					//提交重新编译请求，并将本地编译状态改为正在编译
					AppModel appModel = (AppModel) v.getTag();
					//联网请求“重新编译”
					new WebServiceAPI(getActivity()).apiAppDeployment(httpHandler, appModel.getAppid());
					// Marks the model as compiling and resets its database row to status "0"
					// before the server answers. The old compile rows for that appid are then
					// replaced with the row read back.
					appModel.setDeployment_status("0");
					// 重新计时并跟踪编译状态
					CompilingAppDao dao = new CompilingAppDao(getActivity());
					dao.insertOrUpdate(mUid, appModel.getAppid());
					dao.updateStatus("0", appModel.getAppid());
					List<CompilingAppModel> cpList = mAdapter.getCpAppList();
					// The loop walks backwards so that remove(i) does not shift entries that have
					// not been checked yet.
					for (int i = cpList.size() - 1; i >= 0; i--) {
						if (cpList.get(i).getAppid().equals(appModel.getAppid())) {
							cpList.remove(i);
						}
					}
					mAdapter.addCpApp(dao.queryByAppid(appModel.getAppid()));
					dao.close();
					mAdapter.notifyDataSetChanged();

				}
				break;

				//下载App
			case R.id.tv_app_download:
				if(v.getTag() != null && v.getTag() instanceof AppModel ){
					AppModel appModel = (AppModel) v.getTag();
					//跳转到浏览器下载
					FCActivityManager.gotoBrowser(getActivity(), appModel.getDownurl());
				}
				break;

				//分享获取下载链接
			case R.id.tv_app_share:
				if(v.getTag() != null && v.getTag() instanceof AppModel ){

					AppModel appModel = (AppModel) v.getTag();
					ShareUtils.share(getActivity(), appModel.getName(), appModel.getDownurl(), appModel.getIcon_512());
				}
				break;

			}
		}
	};

	/**
	 * Lets other classes reload the list from the first page, clearing it when the response
	 * arrives.
	 */
	public void refresh(){
		isRefresh = true;
		mLimit = 0;
		new WebServiceAPI(getActivity()).apiAppList(
				httpHandler, String.valueOf(mLimit),
				String.valueOf(OFFSET));
	}
}
