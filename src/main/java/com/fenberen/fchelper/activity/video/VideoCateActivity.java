/*
 * Shows the video categories of one account and column, first from the SharedPreferences cache and
 * then from a server fetch, and lets the user add, rename and delete categories through
 * full-screen popups. One shared click listener dispatches on view id for the title bar, bottom
 * bar, each row's "more" button and every popup button. The field mPopupWindow holds the one popup
 * on screen, and each close path dismisses it and nulls it. Every request goes through
 * WebServiceAPI with mHttpHandler, whose succeed callback branches on the request URL; after add,
 * rename or delete succeeds it fetches again, which refills both the adapter and the cache.
 * mUIMode switches between normal mode 1 and move mode 2, and it decides which mode number a
 * tapped row passes to the details activity.
 */
package com.fenberen.fchelper.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.VideoCateAdapter;
import com.fenberen.fchelper.bean.CategoryModel;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.FcTextUtils;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.ModelsConstant;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 文件夹
 * @Title VideoCateActivity.java
 * @Package com.fenberen.fchelper.activity.video
 *
 */

public class VideoCateActivity extends BaseActivity {
	/** 页面模式：1 普通模式，2 转存模式 */
	private int mUIMode = 0;

	/** 自定义标题栏左边按钮 */
	private Button mBtnTitleBarLeft = null;
	/** 自定义标题栏右边按钮 */
	private Button mBtnTitleBarRigth = null;
	/** 底部标题栏左边按钮 */
	private Button mBtnBottomBarLeft = null;
	/** 底部标题栏右边按钮 */
	private Button mBtnBottomBarRight = null;
	/** 自定义标题栏中间标题 */
	private TextView mTvTitleBarCenter = null;
	/** 页面主内容ListView */
	private ListView mListView = null;
	/** 弹出窗口 点击"更多"按钮 */
	private View mPopupWindowViewMoreChoice = null;
	/** 弹出窗口 编辑"重命名名称" */
	private View mPopupWindowViewRename = null;
	/** 弹出窗口 "删除"弹窗 */
	private View mPopupWindowViewDelete = null;
	/** 弹出窗口 点击"新建"按钮 */
	private View mPopupWindowViewAdd = null;
	/** 弹出窗口 */
	private PopupWindow mPopupWindow = null;
	/** 页面主内容Adapter */
	private VideoCateAdapter mAdapter = null;

	/** 音视频分类 */
	private CategoryModel mCategoryModel = null;
	/** 帐号ID*/
	private String mAppid = null;
	/** 栏目ID*/
	private String mColumnid = null;
	/** 栏目名称 */
	private String mName = null;
	private int mLimit = 0;
	/**
	 * The "more" button of the row whose popup is open. It is set to the selected icon when tapped
	 * and set back to the normal icon when a popup closes.
	 */
	private ImageButton mBtnSel = null;
	
	/**
	 * Add and rename both call apiVideoCateAdd and both get the "video/addCate" reply, so this
	 * flag is the only way succeed can pick the toast text. It is set true when an add popup opens
	 * and false when the rename popup opens.
	 */
	private boolean isAddCate = false;// 是否是新建文件夹
	private static final int OFFSET = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initUIToNormal, because the latter uses mAdapter and the title bar
		// views that init creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate);
		
		init();
		
		initUIToNormal();
	}

	/**
	 * The order matters. Views and the adapter must exist before initViewListener attaches
	 * listeners to them, and initData comes last because it adds cached rows to mAdapter.
	 */
	private void init() {
		// Registers with the application's activity list. The title-bar back button in normal mode
		// calls removeActivity for this instance.
		MyApplication.getInstance().addActivity(this);
		// mAppid and mColumnid key both the category cache and every request this screen sends.
		mAppid = getIntent().getStringExtra("appid");
		mColumnid = getIntent().getStringExtra("columnid");
		mName = getIntent().getStringExtra("name");
		initTitleBar();
		initBottomBar();
		initListView();
		initPopWindowViews();
		initViewListener();
		initData();
	}

	private void initTitleBar() {
		// Each view is looked up inside the included common_titlebar layout, so ids shared with
		// other included bars do not collide.
		mBtnTitleBarLeft = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
		mBtnTitleBarRigth = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
		mTvTitleBarCenter = (TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
		mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitleBarRigth.setOnTouchListener(new TitleBarTouchListener());
	}

	private void initBottomBar() {
		mBtnBottomBarLeft = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_left);
		mBtnBottomBarRight = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_right);
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.lv_cate);
		// On first creation a new adapter is made; if one already exists it is cleared and reused.
		if (mAdapter == null) {
			mAdapter = new VideoCateAdapter(this);
		} else {
			mAdapter.clear();
		}
		mListView.setAdapter(mAdapter);
	}

	private void initPopWindowViews() {
		// Each popup layout is inflated once with no parent and reused every time a PopupWindow is
		// built. Listeners from initViewListener therefore stay attached, and typed text persists
		// between openings, which is why the add paths clear the field before showing.
		mPopupWindowViewMoreChoice = getLayoutInflater().inflate(R.layout.popupwindow_more_choice, null);
		mPopupWindowViewAdd = getLayoutInflater().inflate(R.layout.popupwindow_add_classification, null);
		mPopupWindowViewRename = getLayoutInflater().inflate(R.layout.popupwindow_rename, null);
		mPopupWindowViewDelete = getLayoutInflater().inflate(R.layout.popupwindow_delete_classification, null);
	}

	private void initViewListener() {
		mBtnTitleBarLeft.setOnClickListener(mOnClickListener);
		mBtnTitleBarRigth.setOnClickListener(mOnClickListener);
		mBtnBottomBarLeft.setOnClickListener(mOnClickListener);
		mBtnBottomBarRight.setOnClickListener(mOnClickListener);
		// The ll_father_* roots fill the whole popup, so a tap on them outside the inner dialog
		// reaches onClick and closes the popup.
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_father_more_choice).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.btn_cancel_more_choice).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_left).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_right).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.ll_father_add_classification).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.et_classification_name).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.btn_cancel_add).setOnClickListener(mOnClickListener);
		mPopupWindowViewAdd.findViewById(R.id.btn_ensure_add).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.ll_father_rename_classification).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.et_classification_name).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.btn_cancel_rename).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.btn_ensure_rename).setOnClickListener(mOnClickListener);
		mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_classification).setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_cancel_delete).setOnClickListener(mOnClickListener);
		mPopupWindowViewDelete.findViewById(R.id.btn_ensure_delete).setOnClickListener(mOnClickListener);
		
		((EditText)mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).addTextChangedListener(mTextWatcher);
		((EditText)mPopupWindowViewRename.findViewById(R.id.et_classification_name)).addTextChangedListener(mTextWatcher);
		
		// Back-key handling for the popups lives on their root views and on the two edit fields.
		// mOnKeyListener returns false, so the key still goes on to other handlers.
		mPopupWindowViewAdd.findViewById(R.id.ll_father_add_classification).setOnKeyListener(mOnKeyListener);
		mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_classification).setOnKeyListener(mOnKeyListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_father_more_choice).setOnKeyListener(mOnKeyListener);
		mPopupWindowViewRename.findViewById(R.id.ll_father_rename_classification).setOnKeyListener(mOnKeyListener);
		((EditText)mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setOnKeyListener(mOnKeyListener);
		((EditText)mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setOnKeyListener(mOnKeyListener);

		((EditText)mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setOnFocusChangeListener(mOnFocusChangeListener);// 选择新建文件夹页面中的EditText，添加焦点改变的监听器
		((EditText)mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setOnFocusChangeListener(mOnFocusChangeListener);// 选择重命名文件夹页面中的EditText，添加焦点改变的监听器

		// The adapter gets the same listener. The ibtn_more_choice case expects each row's button
		// to carry its CategoryModel as its tag.
		mAdapter.setOnClickListener(mOnClickListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	private void initData() {
		// The cached list is shown at once. A null result means nothing is cached, and the list
		// stays empty until the fetch below answers in the getCate branch of succeed.
		List<CategoryModel> categorys = SharedPreferencesUtils.getInstance(this).getCategorys(mAppid, mColumnid);
		if (categorys != null) {
			for (CategoryModel model : categorys) {
				mAdapter.add(model);
			}
			mAdapter.notifyDataSetChanged();
		}
       new WebServiceAPI(this).apiVideoCate(mHttpHandler,mAppid, mColumnid);
	}

	private void initUIToNormal() {
		// Mode 1 is normal browsing: the back arrow is shown, the right button reads "新建", and the
		// bottom bar is hidden.
		mUIMode = 1;
		mAdapter.setViewMode(1);
		mAdapter.notifyDataSetChanged();
		mBtnTitleBarLeft.setVisibility(View.VISIBLE);
		mBtnTitleBarLeft.setText("");
		mBtnTitleBarLeft.setBackgroundResource(R.drawable.titlebar_back);
		mTvTitleBarCenter.setText(mName);
		mBtnTitleBarRigth.setText("新建");
		findViewById(R.id.common_bottombar).setVisibility(View.GONE);
	}

	/**
	 * Counts the entries in the shared video map to label the move button. For example, a map with
	 * 3 entries gives "移动(3)"; a null map gives "移动(0)".
	 */
	private void initUIToEdit() {
		int num = 0;
		if (ModelsConstant.getInstance(getApplicationContext()).getVideoMap() != null) {
			num = ModelsConstant.getInstance(getApplicationContext()).getVideoMap().size();
		}
		mUIMode = 2;
		mAdapter.setViewMode(2);
		// The back button is hidden in move mode. Leaving move mode goes through the right "取消"
		// button instead.
		mBtnTitleBarLeft.setVisibility(View.INVISIBLE);
		mTvTitleBarCenter.setText("请选择移动位置");
		mBtnTitleBarRigth.setText("取消");
		findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
		mBtnBottomBarLeft.setVisibility(View.VISIBLE);
		mBtnBottomBarRight.setVisibility(View.VISIBLE);
		mBtnBottomBarLeft.setText("新建分类");
		mBtnBottomBarRight.setText("移动");
		mBtnBottomBarRight.setText("移动(" + num + ")");
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The add and rename popups both contain et_classification_name. A click on it matches
			// no case, so nothing happens.
			switch (v.getId()) {
			case R.id.btn_titlebar_top_left:
				// Only normal mode removes the activity, because in move mode this button is
				// invisible.
				if (mUIMode == 1) {
					MyApplication.getInstance().removeActivity(VideoCateActivity.this);
				}
				break;
			case R.id.btn_titlebar_top_right:
				if (mUIMode == 1) { // 弹出"新建"弹窗
					isAddCate = true;
					// Refuses to stack a second popup. The early return comes after isAddCate is
					// already set to true.
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						return;
					}
					
					((EditText)mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setText("");// 清空输入框的内容

					// MATCH_PARENT both ways, so the popup covers the screen and its root layout
					// catches taps outside the dialog. Focusable is true so the EditText can take
					// keyboard input. The more-choice and delete popups are created without it.
					mPopupWindow = new PopupWindow(mPopupWindowViewAdd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					//获取焦点
					mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					// ADJUST_RESIZE lets the popup shrink above the keyboard, so the input row
					// stays visible.
					mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
					mPopupWindowViewAdd.findViewById(R.id.et_classification_name).requestFocus();
					
					// The keyboard is requested after a delay; see showKeyboard.
					showKeyboard(mPopupWindowViewAdd.findViewById(R.id.et_classification_name));
				} else if (mUIMode == 2) { // 点击"取消"按钮,返回普通模式
					initUIToNormal();
				}
				break;
			case R.id.ibtn_more_choice:
				/*添加选中更多的背景*/
				mBtnSel = (ImageButton) v;
				mBtnSel.setImageResource(R.drawable.insidepage_menu_sel);
				// The category comes from the button tag and is stored before the popup guard. The
				// delete and rename paths later read mCategoryModel, so it must point at the row
				// whose popup is open.
				mCategoryModel = (CategoryModel) v.getTag();
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					return;
				}
				// This popup is built without the focusable flag.
				mPopupWindow = new PopupWindow(mPopupWindowViewMoreChoice, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_father_add_classification:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;

			case R.id.btn_cancel_add:// 点击"新建"弹窗中的"取消"按钮
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;
			case R.id.btn_ensure_add:// 点击"新建"弹窗中的"确定"按钮,新建分类
				String content = ((EditText)mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).getText().toString();
				// toString never returns null, so this test only catches an empty field. An empty
				// name becomes the default "新分类".
				if(content!=null&&content.length()<=0){
					content = "新分类";
				}
				// Add passes an empty first argument where rename passes the category id;
				// otherwise the two calls have the same form. The reply reaches the
				// "video/addCate" branch of mHttpHandler.
				new WebServiceAPI(VideoCateActivity.this).apiVideoCateAdd(mHttpHandler, 
						"", mAppid,mColumnid, content,"","");
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;

			case R.id.ll_father_delete_classification:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;
			case R.id.btn_cancel_delete:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;
			case R.id.btn_ensure_delete:
				// The popup closes before the request is sent. mCategoryModel still holds the row
				// picked from the "more" popup.
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				new WebServiceAPI(VideoCateActivity.this).apiVideoCateDelete(mHttpHandler, 
						mCategoryModel.getCateid(), mAppid,mColumnid);
				break;

			case R.id.ll_father_more_choice:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;
			case R.id.ll_in_popup_left:// 点击"更多"弹窗中的"删除"按钮
				// Uses closePopupWindow, not the icon-restoring variant, so the row's selected
				// icon stays while the delete popup is shown.
				closePopupWindow();//隐藏窗口
				mPopupWindow = new PopupWindow(mPopupWindowViewDelete, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
				
				break;
			case R.id.ll_in_popup_right:// 点击"更多"弹窗中的"重命名"按钮
				isAddCate = false;
				closePopupWindow();//隐藏窗口
				((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setText(mCategoryModel.getCatename());
				mPopupWindow = new PopupWindow(mPopupWindowViewRename, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
				mPopupWindowViewRename.findViewById(R.id.et_classification_name).requestFocus();
				showKeyboard(mPopupWindowViewRename.findViewById(R.id.et_classification_name));
					
				break;
			case R.id.btn_cancel_more_choice:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;

			case R.id.ll_father_rename_classification:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;
			case R.id.btn_clean_et:
				((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setText("");
				break;	
			case R.id.btn_cancel_rename:
				closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
				break;
			case R.id.btn_ensure_rename:// 点击"重命名"弹窗中的"确定"按钮
				String cate_name = ((EditText)mPopupWindowViewRename.findViewById(R.id.et_classification_name)).getText().toString();
				// Unlike add, rename rejects an empty name: it shows a toast and leaves the popup
				// open.
				if(cate_name==null||cate_name.length()==0){
					IMToastUtils.showShort(VideoCateActivity.this, "请输入分类名");
				}else{
					closePopupWindowAndRecoverIcon();//隐藏窗口，恢复显示图标
					new WebServiceAPI(VideoCateActivity.this).apiVideoCateAdd(mHttpHandler,   
							mCategoryModel.getCateid(), mAppid,mColumnid, cate_name,"","");
				}
				
				break;

			// Same flow as the title-bar "新建" in normal mode, except that showKeyboard is not
			// called here.
			case R.id.btn_bottombar_left://底部转存分类页面"新建分类"按钮
				isAddCate = true;
				if (mPopupWindow != null && mPopupWindow.isShowing()) {//不为空，并且已经是显示状态
					return;
				}
				((EditText)mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setText("");// 清空输入框的内容

				mPopupWindow = new PopupWindow(mPopupWindowViewAdd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				//获取焦点
				mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
				mPopupWindowViewAdd.findViewById(R.id.et_classification_name).requestFocus();
				break;
			case R.id.btn_bottombar_right://底部转存分类页面"移动"按钮
				// The move button only shows a hint. Moving happens by tapping a row, which opens
				// the details screen in mode 3.
				IMToastUtils.showShort(VideoCateActivity.this, "请选择移动位置。");

				break;
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both edit fields share this watcher, so checkCategoryName runs after every change in
			// either popup.
			FcTextUtils.checkCategoryName(VideoCateActivity.this, s);
			// isShown is true only while the rename popup is attached and visible. The clear
			// button then appears exactly when the field holds text.
			if(mPopupWindowViewRename!=null&&mPopupWindowViewRename.isShown()){
				if(s!=null&&s.toString().length()>0){
					mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setVisibility(View.VISIBLE);
				}else{
					mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	
	
	/*** 输入框失去焦点时隐藏键盘 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When an edit field loses focus, the keyboard for its window is hidden.
			if(!hasFocus){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0); // 强制隐藏键盘
				v.clearFocus();
			}
			
		}
	};

	/*** 处理返回键：监听键盘事件(注意:事件只有在按下和放开时才会发生,因此要判断事件的类型) */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Dispatches on the id of the view that received the key.
			switch (v.getId()) {
			case R.id.ll_father_delete_classification:// "删除分类"的弹窗
			case R.id.ll_father_rename_classification:// "重命名分类"的弹窗
				// For the delete and rename popups the row icon is reset on any key event, before
				// the back-key check.
				if(mBtnSel != null){
					mBtnSel.setImageResource(R.drawable.insidepage_menu_nor);
					mBtnSel = null;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回按钮
					
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			case R.id.ll_father_more_choice:// "更多"的弹窗
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回按钮
					if(mBtnSel != null){
						mBtnSel.setImageResource(R.drawable.insidepage_menu_nor);
						mBtnSel = null;
					}
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			case R.id.ll_father_add_classification:// "新建分类"的弹窗
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回按钮
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
				break;
			// Back inside an edit field only clears focus. The focus listener then hides the
			// keyboard.
			case R.id.et_classification_name://输入框
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回按钮
					v.clearFocus();
				}
				break;
			}
			// Always returns false, so the key event is never consumed here.
			return false;
		}
		
		
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Rows whose view carries no CategoryModel tag are ignored.
			if (view.getTag() == null || !(view.getTag() instanceof CategoryModel)) {
				return;
			}
			CategoryModel categoryModel = (CategoryModel) view.getTag();
			if (mUIMode == 1) {
				// The last argument is 1 in normal mode and 3 in move mode. The result code that
				// activity returns is read in onActivityResult.
				FCActivityManager.showVideoCateDetailsActivity(VideoCateActivity.this, mAppid, mColumnid, categoryModel.getCateid(), categoryModel.getCatename(), 1);
			} else if (mUIMode == 2) {
				/* 点击进入视频转存分类，页面跳转*/
				FCActivityManager.showVideoCateDetailsActivity(VideoCateActivity.this, mAppid, mColumnid, categoryModel.getCateid(), categoryModel.getCatename(), 3);
			}
		}
	};

	/**
	 * succeed and failed compare url against the request paths to tell the replies of the three
	 * calls apart.
	 */
	Handler mHttpHandler = new HttpHandler(this,false){
		@Override
		protected void succeed(String url, JSONObject jObject) {
			// The base handler's succeed runs first, before this screen's handling.
			super.succeed(url, jObject);
			if(url == "video/addCate"){
				StatusCodeModel mStatusCodeModel = JsonParser.getInstance().getStatusCodeInfo(jObject);
				if(mStatusCodeModel != null){
					// Status "1000" fetches the list again and shows a toast chosen by isAddCate.
					// "1001" shows the server's data text. Any other status does nothing.
					if(mStatusCodeModel.getStatus().equals("1000")){
						new WebServiceAPI(VideoCateActivity.this).apiVideoCate(mHttpHandler,mAppid, mColumnid);
						if(isAddCate){
							IMToastUtils.showShort(VideoCateActivity.this, "新建分类成功");
						}else{
							IMToastUtils.showShort(VideoCateActivity.this, "重命名成功");
						}						
					}else if(mStatusCodeModel.getStatus().equals("1001")){
						IMToastUtils.showShort(VideoCateActivity.this, mStatusCodeModel.getData());
					}
				}
			}
			else if(url == "video/getCate"){
				
				// The raw JSON is cached before parsing, so initData shows this list on the next
				// open.
				SharedPreferencesUtils.getInstance(VideoCateActivity.this).saveCategorys(mAppid, mColumnid, jObject);
				
				// The adapter is cleared and refilled, so the server list replaces the rows rather
				// than merging with them.
				mAdapter.clear();
				ArrayList<CategoryModel> list = JsonParser.getInstance().getCateList(jObject);
				for(int i = 0;i<list.size();++i){
					mAdapter.add(list.get(i));
				}
				mAdapter.notifyDataSetChanged();
			}
			else if(url == "video/deleteCate"){
				StatusCodeModel mStatusCodeModel = JsonParser.getInstance().getStatusCodeInfo(jObject);
				if(mStatusCodeModel != null){
					// Both "1002" and "1003" show the server's data text, but only "1002" fetches
					// the list again.
					if(mStatusCodeModel.getStatus().equals("1002")){
						new WebServiceAPI(VideoCateActivity.this).apiVideoCate(mHttpHandler,mAppid, mColumnid);
						IMToastUtils.showShort(VideoCateActivity.this, mStatusCodeModel.getData());						
					}else if(mStatusCodeModel.getStatus().equals("1003")){
						IMToastUtils.showShort(VideoCateActivity.this, mStatusCodeModel.getData());
					}
				}				
			}
		};
		@Override
		protected void failed(String url, JSONObject jObject) {
			// When the category fetch fails, the failure JSON is cached in the same way and the
			// list is emptied.
			if(url == "video/getCate"){
				SharedPreferencesUtils.getInstance(VideoCateActivity.this).saveCategorys(mAppid, mColumnid, jObject);
				
				mAdapter.clear();	
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity-level back key closes an open popup and consumes the event. Otherwise it
		// falls through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow!=null) {// 按返回键时收回弹窗
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 switches to move mode; 1 and any other code go back to normal mode. In
		// every case the list is fetched again afterwards.
		if (resultCode == 2) {
			initUIToEdit();
		}else if (resultCode == 1) {
			initUIToNormal();
		}
		else {
			initUIToNormal();
		}
		new WebServiceAPI(VideoCateActivity.this).apiVideoCate(mHttpHandler,mAppid, mColumnid);
	};
	
	/**
	 * Dismisses the popup but leaves the row icon alone. It is used when one popup hands over to
	 * the next.
	 */
	private void closePopupWindow(){
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	
	private void closePopupWindowAndRecoverIcon(){
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// Restores the normal icon but keeps the mBtnSel reference, whereas the key listener also
		// nulls it.
		if(mBtnSel!=null){
			mBtnSel.setImageResource(R.drawable.insidepage_menu_nor);
		}
	}
	
	/**
	 * The 200 ms delay gives the just-shown popup and the focused EditText time to attach to a
	 * window before the keyboard is requested. The request runs on the Timer's thread, which then
	 * ends.
	 */
	private void showKeyboard(final View v){
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask() {    
		    @Override  
		    public void run() {  
		        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(v, 0);  
		        timer.cancel();
		    }  
		}, 200);
	}
}
