/*
 * Shows a paged pull-to-refresh list of apps, so the user can pick one and then a category of it.
 * onCreate fills the list from the app list cached in MyApplication when that list is non-empty;
 * otherwise it requests the first page from the server. A pull-down reloads from offset 0 and a
 * pull-up asks for the next page starting at mLimit, the current row count; the shared isRefresh
 * flag tells the HTTP handler whether to clear rows before appending. Tapping a row remembers the
 * app's name and icon and opens the category chooser with the app id and category type. When that
 * returns RESULT_OK with data, the name and icon are set on the returned ChooseInfo, the data is
 * passed back and this screen is removed.
 */
package com.fenberen.fchelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.AppModel;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择应用Activity
 */
public class ChooseAppActivity extends BaseActivity
{	
	/**
	 * Callers put the category type under this key; onCreate reads it with a default of 0.
	 */
	public static String EXTRA_KEY = "TYPE";                                                     //Activity Key
	/**
	 * ChooseAppCateActivity compares its type with these to pick the music, video or photo
	 * request.
	 */
	public static int CATE_TYPE_MUSIC = 1;                                                       //音乐类型
	public static int CATE_TYPE_VIDEO = 2;                                                       //视频类型
	public static int CATE_TYPE_PHOTO = 3;                                                       //图片类型
	/**
	 * Page size, sent as the second paging argument of every list request.
	 */
	private static final int OFFSET = 10;                                                        //每次请求的条数
	/**
	 * Also the start offset of the next pull-up request, because it is reset to the adapter's row
	 * count after each response.
	 */
	private int mLimit = 0;                                                                      //已加载的条数
	private PullToRefreshListView mListView = null;	                                             //应用列表
	private boolean isRefresh = true;                                                            //是否刷新（不是加载更多）
	private Handler mHttpHandler = null;                                                         //Http返回结果处理
	private ChooseAppAdapter mAdapter = null;                                                    //应用适配器
	private int mCateType = 0;                                                                   //分类类型（音乐、视频、图片）
	private String mAppName = null;                                                              //选择的应用名称
	private String mAppIconUrl = null;                                                           //选择的应用图标

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_app);
		
		// A missing extra gives 0, which matches none of the three category constants.
		mCateType = getIntent().getIntExtra(EXTRA_KEY, 0);
		
		// Must run before the cached-list branch below, because initListView creates mAdapter.
		init();
		
		mHttpHandler = new HttpHandler(this, false)
		{
			@Override
			protected void succeed(String api, JSONObject object) 
			{
				super.succeed(api, object);
				
				if (api == "apps/getList") 
				{
					// A pull-down sets isRefresh, so the old rows go before the fresh first page
					// is added; the flag is reset so later pages append.
					if (isRefresh) 
					{
						mAdapter.clear();
						isRefresh=false;
					}
					
					// With nothing loaded yet, as on the first request from onCreate, the adapter
					// is emptied too.
					if (mLimit == 0) 
					{
						mAdapter.clear();
					}
					
					// A null list adds nothing, but the count is still recomputed and the pull
					// indicator still ends.
					ArrayList<AppModel> array = JsonParser.getInstance().getAppListInfo(object);	
					if(array != null)
					{
						for(int i = 0; i < array.size(); i++)
						{
							mAdapter.add(array.get(i));
						}
					}
					// Example: 10 rows loaded, a pull-up requests offset 10 and size 10, 7 come
					// back, so mLimit becomes 17 for the next pull-up.
					mLimit = mAdapter.getCount();
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}

			@Override
			protected void failed(String api, JSONObject object) 
			{
				super.failed(api, object);
				// A refused request ends the pull indicator too.
				mListView.onRefreshComplete();
			}

			@Override
			protected void otherHandleMessage(Message msg) 
			{
				// what 1: the request did not reach the server.
				if (msg.what == 1) 
				{
					mListView.onRefreshComplete();
				}
			}
		};	
		
		// A non-empty cached list is shown without a request; isRefresh stays true only on the
		// request path, so the first response clears the adapter.
		mLimit = MyApplication.getInstance().getAppList().size();
		if (mLimit == 0) 
		{
			new WebServiceAPI(this).apiAppList(mHttpHandler, String.valueOf(mLimit), String.valueOf(OFFSET));
		}
		else{
			for (int i = 0; i < mLimit; i++) 
			{
				mAdapter.add(MyApplication.getInstance().getAppList().get(i));
			}
			mAdapter.notifyDataSetChanged();
			isRefresh = false;
		}
	}
	
	private void init()
	{
		initTitleBar();
		initListView();
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar()
	{
		setTitleBarTitle("\u9009\u62e9\u5e94\u7528");				
		setTitleBarLeftButtonVisible(false);		
		setTitleBarRightButton("\u53d6\u6d88", new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{				
				// Cancelling removes the screen without calling setResult.
				MyApplication.getInstance().removeActivity(ChooseAppActivity.this);				
			}
		});
	}
	
	private void initListView()
	{
		mListView = (PullToRefreshListView) findViewById(R.id.lv_app);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) 
			{
				isRefresh = true;
				// Always restarts at offset 0, whatever mLimit holds.
				new WebServiceAPI(ChooseAppActivity.this).apiAppList(mHttpHandler, "0", String.valueOf(OFFSET));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) 
			{			
				isRefresh = false;
				// Continues after the rows already shown.
				new WebServiceAPI(ChooseAppActivity.this).apiAppList(mHttpHandler, String.valueOf(mLimit), String.valueOf(OFFSET));
			}			
		});
		
		mAdapter = new ChooseAppAdapter(ChooseAppActivity.this);
		mListView.setAdapter(mAdapter);
		// Enables both the pull-down and the pull-up listeners above.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{					
				// getView tags each row with its AppModel; a row without one is ignored.
				if (!(view.getTag() instanceof AppModel)) 
				{
					return;
				}				
				AppModel appModel = (AppModel) view.getTag();	
				// Kept in fields because they are only needed later, in onActivityResult, after
				// the category screen returns.
				mAppName = appModel.getName();
				mAppIconUrl = appModel.getIcon_512();
				
				FCActivityManager.showChooseAppCateActivity(ChooseAppActivity.this, appModel.getAppid(), mCateType);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);		
		// Any other result code leaves this screen open, so the user can pick another app.
		if (resultCode == RESULT_OK) 
		{	
			if (data != null) 
			{
				// The name and icon remembered at tap time are set on the ChooseInfo that the
				// category screen returned.
				if (data.getSerializableExtra(ChooseInfo.TAG) != null) 
				{
					ChooseInfo chooseInfo = (ChooseInfo) data.getSerializableExtra(ChooseInfo.TAG);
					chooseInfo.setAppName(mAppName);
					chooseInfo.setAppIconUrl(mAppIconUrl);
				}			
				setResult(RESULT_OK, data);
				MyApplication.getInstance().removeActivity(ChooseAppActivity.this);
			}
			else{				
				// Example: the category screen's cancel button sets RESULT_OK with no intent, so
				// this screen reports RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				MyApplication.getInstance().removeActivity(ChooseAppActivity.this);
			}
		}
	}	
	
	/**
	 * 选择应用适配器
	 */
	class ChooseAppAdapter extends ArrayAdapter<AppModel>
	{
		private LayoutInflater m_layoutInflater = null;
		private AsyncLoadImage m_asyncLoadImage = null;
		
		public ChooseAppAdapter(Context context) 
		{
			// Resource id 0 is unused, since getView inflates its own layout.
			super(context, 0);
			m_layoutInflater = LayoutInflater.from(context);
			m_asyncLoadImage = new AsyncLoadImage(context, R.drawable.default_app_background);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = m_layoutInflater.inflate(R.layout.item_choose_app, null);	
			}	
			
			AppModel appModel = getItem(position);
			// Read back by the item click listener to find the tapped app.
			convertView.setTag(appModel);
			// The icon view carries the URL it is about to load, so a recycled row is marked with
			// its new image.
			convertView.findViewById(R.id.rciv_app_icon).setTag(appModel.getIcon_512());
			((TextView) convertView.findViewById(R.id.tv_app_name)).setText(appModel.getName());
			m_asyncLoadImage.loadFromNet(appModel.getIcon_512(), convertView.findViewById(R.id.rciv_app_icon),  new OnAsyncLoadImageCallBack());

			return convertView;	
		}	
	}
}
