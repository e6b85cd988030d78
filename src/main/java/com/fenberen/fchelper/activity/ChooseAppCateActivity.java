/*
 * Lets the user pick one category of a given app for music, video or photo content and returns it
 * as a ChooseInfo. onCreate reads the app id and type from the intent, builds the views, then
 * requests the app's sections. When the sections arrive, each one whose name matches the requested
 * type triggers a category request through the same handler. Any other successful response is
 * treated as a category list and replaces the adapter's rows. Tapping a row toggles a selection
 * index kept in the adapter and enables the choose text view; clicking that builds a ChooseInfo
 * from the selected category and finishes with RESULT_OK.
 */
package com.fenberen.fchelper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.ChooseInfo;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncLoadImage;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.OnAsyncLoadImageCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择应用分类Activity
 */
public class ChooseAppCateActivity extends BaseActivity
{
	private String mAppId;	                                                                     //应用ID
	private int mCateType;	                                                                     //分类类型（音乐、视频、图片）
	private Handler mHttpHandler = null;	                                                     //Http返回结果处理
	private ListView mListView = null;	                                                         //应用分类列表
	private ChooseAppCateAdapter mAdapter = null;	                                             //应用分类适配器
	private TextView mTvChoose = null;	                                                         //下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate);
		
		//初始化数据
		mCateType = getIntent().getIntExtra("type", -1);
		// The intent keys here are "type" and "appid"; with no "type" extra mCateType is -1, which
		// no section branch accepts, so no category request follows.
		mAppId = getIntent().getStringExtra("appid");	
		
		init();
		
		mHttpHandler = new HttpHandler(this, false)
		{
			@Override
			protected void succeed(String api, JSONObject object) 
			{
				super.succeed(api, object);
				// Step one of two: the section reply only decides which category request to send,
				// and the adapter is untouched here.
				if (api == "apps/getSection") 
				{
					if (object != null) 
					{
						List<SectionModel> resultSList = JsonParser.getInstance().getSectionList(object);
						if (resultSList != null) 
						{
							for (int i = 0; i < resultSList.size(); i++) 
							{
								// Every section whose name and type both match sends a request, so
								// duplicate section names would send duplicate requests.
								if ("music".equals(resultSList.get(i).getSecname()) && mCateType == ChooseAppActivity.CATE_TYPE_MUSIC) 
								{
									new WebServiceAPI(ChooseAppCateActivity.this).apiMusicCate(mHttpHandler, mAppId, resultSList.get(i).getColumnid());
								}
								else if ("video".equals(resultSList.get(i).getSecname()) && mCateType == ChooseAppActivity.CATE_TYPE_VIDEO)
								{
									new WebServiceAPI(ChooseAppCateActivity.this).apiVideoCate(mHttpHandler, mAppId, resultSList.get(i).getColumnid());
								}
								else if ("photo".equals(resultSList.get(i).getSecname()) && mCateType == ChooseAppActivity.CATE_TYPE_PHOTO)
								{
									new WebServiceAPI(ChooseAppCateActivity.this).apiPhotoCate(mHttpHandler, mAppId, resultSList.get(i).getColumnid());
								}
							}
						}
					}
				}
				else {
					// Step two: every non-section response lands here, and the old rows are
					// replaced rather than appended. The adapter's selection index is not reset,
					// so getSelectItem depends on its range check.
					mAdapter.clear();
									
					ArrayList<CategoryModel> cateArray = JsonParser.getInstance().getCateList(object);
					for (int i = 0; i < cateArray.size(); i++) 
					{
						mAdapter.add(cateArray.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void failed(String api, JSONObject object) 
			{
				super.failed(api, object);
			}		
		};
		
		//获取应用类聚名称
		new WebServiceAPI(this).apiAppSection(mHttpHandler, mAppId);
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		initTitleBar();
		initListView();
		initChooseTextView();
		// This screen uses only the title bar and the choose text view, so the shared bottom bar
		// is hidden.
		findViewById(R.id.common_bottombar).setVisibility(View.GONE);
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar()
	{
		setTitleBarTitle("\u9009\u62e9\u5206\u7c7b");				
		setTitleBarLeftButton("", true, null);		
		setTitleBarRightButton("\u53d6\u6d88", new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Cancelling still reports RESULT_OK but attaches no intent; ChooseAppActivity
				// treats the missing data as a cancellation.
				setResult(RESULT_OK);
				MyApplication.getInstance().removeActivity(ChooseAppCateActivity.this);
			}
		});
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView()
	{
		mListView = (ListView) findViewById(R.id.lv_cate);
		mAdapter = new ChooseAppCateAdapter(ChooseAppCateActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Tapping the selected row again clears the selection, so getSelectItem returns
				// null and the choose view is disabled.
				mAdapter.setSelect(position);
				if (mAdapter.getSelectItem() != null) 
				{
					setChooseTextViewClickable(true);
				}
				else{
					setChooseTextViewClickable(false);
				}
			}
		});
	}
	
	/**
	 * 初始化聚类
	 */
	private void initChooseTextView()
	{
		mTvChoose = (TextView) findViewById(R.id.tv_choose);
		mTvChoose.setVisibility(View.VISIBLE);
		mTvChoose.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Taps that FCActivityManager.isFastDoubleClick reports are ignored.
				if (!FCActivityManager.isFastDoubleClick()) 
				{
					// Guards the case where the view is clicked with no row selected.
					if (mAdapter.getSelectItem() != null) 
					{				
						ChooseInfo chooseInfo = new ChooseInfo();
						chooseInfo.setAppId(mAppId);
						// Copies the category and column ids and the name; ChooseAppActivity later
						// adds the app name and icon.
						chooseInfo.setCateId(mAdapter.getSelectItem().getCateid());
						chooseInfo.setColumnId(mAdapter.getSelectItem().getColumnid());
						chooseInfo.setCateName(mAdapter.getSelectItem().getCatename());
						Intent intent = new Intent();
						intent.putExtra(ChooseInfo.TAG, chooseInfo);
						setResult(RESULT_OK, intent);
						MyApplication.getInstance().removeActivity(ChooseAppCateActivity.this);
					}	
				}
			}
		});
		// Must follow setOnClickListener, which makes a view clickable again, so the view starts
		// disabled until a row is chosen.
		setChooseTextViewClickable(false);
	}	
	
	/**
	 * 设置聚类是否可以点击
	 * @param isClickable 是否可以点击
	 */
	private void setChooseTextViewClickable(boolean isClickable)
	{
		// The enabled and disabled states differ only in clickability and text colour.
		if (isClickable) 
		{
			mTvChoose.setClickable(true);
			mTvChoose.setTextColor(Color.rgb(0, 170, 217));
		}
		else{		
			mTvChoose.setClickable(false);
			mTvChoose.setTextColor(Color.rgb(153, 153, 153));
		}
	}
	
	/**
	 * 选择应用分类适配器
	 */
	class ChooseAppCateAdapter extends ArrayAdapter<CategoryModel>
	{
		private LayoutInflater mLayoutInflater = null;
		private Context mContext = null;
		private AsyncLoadImage mAsyncLoadImage = null;
		/**
		 * Selected row position, or -1 for none; written by setSelect and read by getView and
		 * getSelectItem.
		 */
		private int m_index = -1;
		
		public ChooseAppCateAdapter(Context context)  
		{
			super(context, 0);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
			mAsyncLoadImage = new AsyncLoadImage(context, R.drawable.default_music_background);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (position == -1) 
			{
				return null;
			}
			
			final CategoryModel info = getItem(position);
			
			if (convertView == null) 
			{
				convertView = mLayoutInflater.inflate(R.layout.item_choose_app_cate, null);
			}			
			
			// The whole row is tagged with its CategoryModel, as in ChooseAppActivity's adapter.
			convertView.setTag(info);
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_cate_icon);
			imageView.setTag(info.getImg());
			mAsyncLoadImage.loadFromNet(info.getImg(), convertView.findViewById(R.id.iv_cate_icon), new OnAsyncLoadImageCallBack());
			
			TextView textView = (TextView) convertView.findViewById(R.id.tv_cate_name);
			textView.setText(info.getCatename());
			
			// Set in both branches because recycled rows keep the arrow state of the row they
			// showed before.
			if (m_index == position) 
			{
				convertView.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
			}
			else{
				convertView.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
			}			
			
			return convertView;
		}	
		
		public void setSelect(int index)
		{
			// Toggle example: with m_index 2, setSelect(2) makes it -1, while setSelect(3) makes
			// it 3.
			if (m_index == index) 
			{
				m_index = -1;
			}
			else{
				m_index = index;
			}			
			// Redraws the rows so the arrow moves to the new selection.
			notifyDataSetChanged();
		}
		
		public CategoryModel getSelectItem()
		{
			// The range check covers both "no selection" (-1) and a stale index left after the
			// list was replaced by fewer rows; both return null.
			return (m_index >= 0 && m_index < getCount()) ? getItem(m_index) : null;
		}
	}
}
