/*
 * Shows one app's sections in a grid. init reads the app id, name and icon URL from the launching
 * intent and sets up the title bar and grid. It then fills the grid from sections cached in shared
 * preferences before asking WebServiceAPI for the current list. When the reply arrives,
 * mHttpHandler stores it in the cache, replaces the grid contents and pads a count of one or three
 * with a blank cell. Tapping a cell opens that section's list through FCActivityManager, using the
 * SectionModel kept as the cell's tag.
 */
package com.fenberen.fchelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncTaskImageLoad;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;
import com.fenberen.fchelper.view.RoundedCornerImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 编辑应用界面
 *
 */
public class AppDetailsActivity extends BaseActivity {
	
	/**
	 * 接受从上个页面传递过来的参数
	 */
	private String mAppId = null;
	private String mAppName = null;
	private String mIconUrl = null;
	
	/**
	 * Appp栏目列表适配器
	 */
	private AppDetailsAdapter mAdapter = null;
	
	private TextView mTvAppName = null;
	private GridView mGridView = null;
	
	private RoundedCornerImageView mRcIv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_app_details);
		init();
	}
	
	/**
	 * 界面初始化
	 */
	private void init() {
		// Registered here so that the back button can hand this activity to
		// MyApplication.removeActivity.
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Extras missing from the intent leave these fields null.
		mAppId = intent.getStringExtra("appid");
		mAppName = intent.getStringExtra("appname");
		mIconUrl = intent.getStringExtra("iconurl");
		
		initTitleBar();//初始化标题栏
		// Must come before initData, which adds cached sections to the adapter created here.
		initGridView();//初始化添加gridview
		initData();//初始化本地数据与网络请求
	}
	
	/**
	 * @Title: initTitleBar
	 * @Description: TODO(初始化标题栏)
	 * @param 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	private void initTitleBar() {
		Button btnLeft = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
		Button btnRight = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);

		btnLeft.setText("");
		btnLeft.setBackgroundResource(R.drawable.titlebar_back);

		btnRight.setText("");
		btnRight.setBackgroundResource(R.drawable.titlebar_help);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back goes through MyApplication.removeActivity instead of calling finish
				// directly.
				MyApplication.getInstance().removeActivity(AppDetailsActivity.this);
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FCActivityManager.showUseHelpActivity(AppDetailsActivity.this);
             }
		});

		TextView tvTitle = (TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
		tvTitle.setText("编辑应用");

		btnLeft.setOnTouchListener(new TitleBarTouchListener());
		btnRight.setOnTouchListener(new TitleBarTouchListener());
	}
	
	/**
	 * @Title: initGridView
	 * @Description: TODO(初始化栏目)
	 * @param 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	private void initGridView()
	{
		mGridView = (GridView)findViewById(R.id.gv_column);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// getView sets each cell's SectionModel as its tag, so the clicked section is read
				// back from the view rather than from the adapter position.
				Object object = view.getTag();
				if(object instanceof SectionModel) {	
					SectionModel section = (SectionModel)object;
					//进入栏目列表界面
					FCActivityManager.showCateActivity(
							AppDetailsActivity.this, 
							mAppId, 
							section.getColumnid(), 
							section.getSecname(),
							section.getName());
				}
			}
		});
		
		mAdapter = new AppDetailsAdapter(this);
		mGridView.setAdapter(mAdapter);
		// The adapter starts empty; initData and mHttpHandler fill it.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * @Title: initData
	 * @Description: 加载图标与本地缓存的栏目，并向后台请求该应用的栏目列表
	 * @param 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	private void initData() {
		
		RoundedCornerImageView rciv = (RoundedCornerImageView) findViewById(R.id.rc_iv);
		// The icon URL is put on the view's tag before the load task is started with that view.
		rciv.setTag(mIconUrl);
		new AsyncTaskImageLoad(rciv).execute(rciv);
		
		// Cached sections show at once, before the network reply; null means nothing is cached for
		// this app id.
		List<SectionModel> list = SharedPreferencesUtils.getInstance(this).getAppSections(mAppId);
		
		if(list != null) {
			for(SectionModel model : list) {
				mAdapter.add(model);
			}
			int num = list.size();
			// One or three sections get a blank model appended, so 1 becomes 2 cells and 3 becomes
			// 4; its secname is a space, which getView draws as an empty white cell.
			if(num == 1 || num == 3) {
				SectionModel model = new SectionModel();
				model.setAppid(" ");
				model.setColumnid(" ");
				model.setName(" ");
				model.setSecname(" ");
				mAdapter.add(model);
				num++;
			}
			mAdapter.notifyDataSetChanged();
		}
		//从后台获取appid所对应的所有栏目
		WebServiceAPI api = new WebServiceAPI(this);
		// The reply is handled in mHttpHandler, which replaces whatever the cache put in the grid.
		api.apiAppSection(mHttpHandler, mAppId);
		
		mTvAppName = (TextView)findViewById(R.id.tv_app_name);
		mTvAppName.setText(mAppName);	
	}
	
	/**
	 * 自定义专栏目列表适配器
	 */
	class AppDetailsAdapter extends ArrayAdapter<SectionModel>
	{
		private LayoutInflater mLayoutInflater = null;

		public AppDetailsAdapter(Context context) {
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (position < 0) {
				view = super.getView(position, convertView, parent);
			} else {
				if (convertView == null) {
					// A cell is inflated only when the grid has no view to reuse; otherwise
					// convertView is filled again.
					convertView = mLayoutInflater.inflate(R.layout.item_section_new, null);
				}			
				
				ImageView iv_section_icon = (ImageView) convertView.findViewById(R.id.iv_section_icon);
				TextView tv_section_name = (TextView) convertView.findViewById(R.id.tv_section_name);
				
				SectionModel info = getItem(position);
				// The model set as the tag is what the grid's click listener reads back.
				convertView.setTag(info);
				tv_section_name.setText(info.getName());

				//排除栏目的空缺位
				convertView.setBackgroundResource(R.drawable.select_listview_item_backgroud);
				if("music".equals(info.getSecname())) {
					iv_section_icon.setBackgroundResource(R.drawable.column_music);
				} else if("video".equals(info.getSecname())) {
					iv_section_icon.setBackgroundResource(R.drawable.column_movie);
				} else if("photo".equals(info.getSecname())) {
					iv_section_icon.setBackgroundResource(R.drawable.column_picture);
				} else if("whisper".equals(info.getSecname())) {
					iv_section_icon.setBackgroundResource(R.drawable.column_talk);
				} else {
					// Any other secname, including the padding model's space, gets the blank icon
					// and white backgrounds.
					convertView.setBackgroundResource(R.color.white);
					iv_section_icon.setBackgroundResource(R.drawable.column_blank);
					tv_section_name.setBackgroundResource(R.color.white);
				}
				
				view = convertView;
			}
			
			return view;
		}
	}
	
	/**
	 * Handler处理者机制更新UI界面
	 */
    Handler mHttpHandler = new HttpHandler(this) {  
    	
    	@Override  
        protected void succeed(String command,JSONObject jObject) {  
        	// Only a reply for apps/getSection with a body is handled; the raw JSON is cached
        	// before parsing, so the next visit starts from it.
        	if(command == "apps/getSection" && jObject != null) {   
        		//数据缓存至本地
        		SharedPreferencesUtils.getInstance(AppDetailsActivity.this)
        			.saveAppSections(mAppId, jObject);
    			List<SectionModel> list = JsonParser.getInstance().getSectionList(jObject);
    			
    			if(list != null) {
    				// The cached sections added in initData are cleared first, so they are
    				// replaced rather than duplicated.
    				mAdapter.clear();
    				
    				for(SectionModel model : list) {
    					mAdapter.add(model);
    				}
    				
    				//把没有内容的栏目添加进去
    				int num = list.size();
    				// Same padding as in initData: a count of one or three gets a blank cell.
    				if(num == 1 || num == 3) {
    					SectionModel model = new SectionModel();
    					model.setAppid(" ");
    					model.setColumnid(" ");
    					model.setName(" ");
    					model.setSecname(" ");
    					mAdapter.add(model);
    					num++;
    				}
    				mAdapter.notifyDataSetChanged();
    			}
    		}
        }
    };
}
