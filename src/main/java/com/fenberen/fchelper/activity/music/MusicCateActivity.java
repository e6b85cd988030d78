/*
 * Shows the music categories for the appid and columnid passed in the Intent. The list is filled
 * first from the SharedPreferences cache and then refreshed from the server. A single click
 * listener handles the title bar, the bottom bar, each row's more button and four popup layouts
 * that are inflated once. The popups share the mPopupWindow field, so at most one is open, and
 * each close path dismisses it and sets it to null. Add, rename and delete go out through
 * WebServiceAPI with mHttpHandler, and a successful reply triggers a new list request that refills
 * the adapter. mUIMode (1 normal, 2 choosing a move target) decides what the title buttons and row
 * clicks do, and the result code from the detail page switches between the modes.
 */
package com.fenberen.fchelper.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.MusicCateAdapter;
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
 * 模块：音乐模块<br/>
 * 简介：展示分类列表<br/>
 * 页面展示：<br/>
 * 1、正常浏览模式<br/>
 * 2、选中分类、新建分类、重命名、移动文章<br/>
 * 页面操作说明：<br/>
 * 1、点击标题栏左侧返回按钮，关闭当前页面;<br/>
 * 2、点击标题栏右侧新建按钮，新建分类;<br/>
 * 3、点击分类右侧更多按钮，弹出popwindow;<br/>
 * 4、点击popwindow,新建/重命名/删除/取消;<br/>
 * 5、点击分类title，进入分类详情页面。<br/>
 * 页面间跳转关系：<br/>
 * 返回： 分类列表页面
 * 分类详情页面： 分类列表页面-》分类详情页面
 *
 */

public class MusicCateActivity extends BaseActivity {

    /**
     * Set to 1 by initUIToNormal and to 2 by initUIToEdit. It stays 0 only until init calls
     * initUIToNormal, and while it is 0 the title-bar cases and row clicks do nothing.
     */
    private int mUIMode = 0;                                         //ui模式
    private boolean isRefresh = true;                                //刷新flag
    private MusicCateAdapter mAdapter = null;                        //分类列表适配器
    /**
     * Category of the row whose more button was pressed last, read from that button's tag. The
     * delete and rename paths later read its cateid and name, so those paths rely on a more-button
     * press having come first.
     */
    private CategoryModel mCategoryModel = null;                     //分类数据模型
    /**
     * mAppid and mColumnid are read from Intent extras in init, sent with every request, and used
     * as the key for the local category cache.
     */
    private String mAppid = null;                                    //用户表示
    private String mColumnid = null;                                 //栏目标识
    private String mName = null;                                     //栏目名字
    private Button mBtnTitleBarLeft = null;                          //页面顶部标题栏左侧按钮
    private Button mBtnTitleBarRigth = null;                         //页面顶部标题栏右侧按钮
    private Button mBtnBottomBarLeft = null;                         //页面底部功能条左侧按钮
    private Button mBtnBottomBarRight = null;                        //页面底部功能条右侧按钮
    private TextView mTvTitleBarCenter = null;                       //页面顶部标题栏中间TextView
    private ListView mListView = null;                               //分类列表
    private View mPopupWindowViewMoreChoice = null;                  //更多选项View
    private View mPopupWindowViewRename = null;                      //重命名View
    private View mPopupWindowViewDelete = null;                      //删除View
    private View mPopupWindowViewAdd = null;                         //添加分类View
    /**
     * The one popup currently in use. Each show path replaces it and each close path dismisses it
     * and nulls it; the isShowing checks and onKeyDown rely on that null.
     */
    private PopupWindow mPopupWindow = null;                         //各种功能选项Popwindow
    /**
     * More button currently drawn with insidepage_menu_sel. The close paths and back-key handlers
     * restore it to insidepage_menu_nor.
     */
    private ImageButton mBtnSel = null;
    /**
     * Adding and renaming both send music/addCate, so the success handler reads this flag to
     * choose between the 新建分类成功 and 重命名成功 toasts. It is true when the add popup opens and false
     * when rename opens.
     */
    private boolean isAddCate = false;
    /**
     * 按钮点击事件监听器<br/>
     *　1.页面返回关闭按钮-----关闭当前页面<br/>
     * 　2.页面新建按钮-----显示新建分类弹出框<br/>
     * 　3.列表更多操作按钮-----显示各种更多操作弹出框<br/>
     * 　4.新建分类弹出框左,右按钮-----新建分类请求接口<br/>
     * 　5.删除分类弹出框左,右按钮-----删除分类请求接口<br/>
     * 　6.重命名分类弹出框左,右按钮-----重命名分类请求接口<br/>
     * 　7.各种更多操作弹出框左,右按钮-----各种更多操作<br/>
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids come from the title bar, the bottom bar, adapter rows (through
            // mAdapter.setOnClickListener) and the four popup layouts. An id with no case, such as
            // the EditTexts, falls through and does nothing.
            switch (v.getId()) {
                case R.id.btn_titlebar_top_left:                //页面返回关闭按钮
                    // Back acts only in normal mode; in mode 2 initUIToEdit hides this button.
                    if (mUIMode == 1) {
                        // Closing goes through MyApplication's activity list, the same list init
                        // adds this activity to.
                        MyApplication.getInstance().removeActivity(MusicCateActivity.this);
                    }
                    break;
                case R.id.btn_titlebar_top_right:
                    if( mUIMode == 1 ) {
                        //显示新建分类弹出框
                        isAddCate = true;
                        // A new window is built only when none is showing, so a second tap does
                        // not stack another popup over the first.
                        if (mPopupWindow == null
                                || mPopupWindow.isShowing() == false) {
                            //清空EditText中显示的上次编辑分类名字
                            ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setText("");
                            // The fourth argument makes the popup focusable so its EditText can
                            // take input. INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the soft
                            // keyboard open over the popup and resize it.
                            mPopupWindow = new PopupWindow(mPopupWindowViewAdd, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT, true);
                            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // Anchored to the root ll_father_cate with MATCH_PARENT in both
                            // directions, so the popup covers the whole screen; a tap on its outer
                            // container closes it through that container's click case.
                            mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
                            ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).requestFocus();
                            // requestFocus alone does not open the keyboard, so showKeyboard asks
                            // the input method to show it 200 ms later.
                            showKeyboard(mPopupWindowViewAdd.findViewById(R.id.et_classification_name));
                        }
                    } else if( mUIMode == 2 ) {
                        // In mode 2 this button reads 取消 and only returns the page to normal mode;
                        // no request is sent.
                        initUIToNormal();
                    }
                    break;
                case R.id.btn_bottombar_left:  //新建分类;
                    //显示新建分类弹出框
                    isAddCate = true;
                    // Same as the title-bar add path, except that showKeyboard is not called here,
                    // so the field gets focus but the keyboard is not asked to open.
                    if (mPopupWindow == null
                            || mPopupWindow.isShowing() == false) {
                        //清空EditText中显示的上次编辑分类名字
                        ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setText("");
                        mPopupWindow = new PopupWindow(mPopupWindowViewAdd, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);
                        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
                        ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).requestFocus();
                    }
                    break;
                case R.id.btn_bottombar_right:  //移动操作点击移动，取消操作
                    // Only shows a prompt toast; this button sends no move request.
                    IMToastUtils.showShort(MusicCateActivity.this, "请选择移动位置。");
                    break;
                case R.id.ibtn_more_choice: //显示各种更多操作弹出框(重命名/删除/)
                /*
                 * 显示更多选项PopupWindow
                 */
                    mBtnSel = (ImageButton) v;
                    // Marks the pressed row's button. The close and back-key paths set
                    // insidepage_menu_nor again.
                    mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_sel);
                    // The row's CategoryModel is taken from the button's tag, and delete and
                    // rename depend on it later.
                    mCategoryModel = (CategoryModel) v.getTag();
                    if (mPopupWindow == null
                            || mPopupWindow.isShowing() == false) {
                        // The three-argument constructor leaves this window non-focusable, unlike
                        // the add and rename popups.
                        mPopupWindow = new PopupWindow(mPopupWindowViewMoreChoice,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
                    }
                    break;
                // A tap on the full-screen background or on cancel closes the add popup and
                // restores the more icon.
                case R.id.ll_father_add_classification: //关闭新建分类弹出框
                case R.id.btn_cancel_add:
                    closePopupWindowAndRecoverIcon();
                    break;
                case R.id.btn_ensure_add:
                    //获取新建分类名字，为空时使用默认名字
                    String mCategoryName = ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).getText().toString();
                    // Only an empty field gets the default name: "" becomes 新分类, while "  "
                    // (length 2) is sent as typed. getText().toString() does not give null here,
                    // so the null test never decides the case.
                    if (mCategoryName != null && mCategoryName.length() <= 0) {
                        mCategoryName = "新分类";
                    }
                    //发送post请求
                    WebServiceAPI addCateApi = new WebServiceAPI(MusicCateActivity.this);
                    // A new category is sent with an empty first argument. The rename path calls
                    // this same method with the category's cateid.
                    addCateApi.apiMusicCateAdd(mHttpHandler, "", mAppid, mColumnid, mCategoryName, "", "");
                    //关闭弹出框
                    closePopupWindowAndRecoverIcon();
                    break;
                case R.id.ll_father_delete_classification:      //关闭删除分类弹出框
                case R.id.btn_cancel_delete:                    //关闭删除分类弹出框
                    closePopupWindowAndRecoverIcon();
                    break;
                case R.id.btn_ensure_delete: //发送post请求，删除mCategoryModel,delete分类
                    //关闭弹出框
                    closePopupWindowAndRecoverIcon();
                    //发送post请求,删除分类
                    WebServiceAPI deleteCateApi = new WebServiceAPI(MusicCateActivity.this);
                    // Uses the category saved from the last more-button press. The popup is
                    // already closed when the request goes out.
                    deleteCateApi.apiMusicCateDelete(mHttpHandler, mCategoryModel.getCateid(), mAppid, mColumnid);
                    break;
                case R.id.ll_father_more_choice:                //关闭各种更多操作弹出框
                case R.id.btn_cancel_more_choice:
                    closePopupWindowAndRecoverIcon();
                    break;
                // The left item of the more popup opens the delete confirmation. closePopupWindow
                // is used rather than the recovering variant, so the button stays highlighted
                // until the confirmation closes.
                case R.id.ll_in_popup_left://删除分类
                    closePopupWindow();
                    //显示删除分类弹出框
                    mPopupWindow = new PopupWindow(mPopupWindowViewDelete,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.ll_in_popup_right://重命名
                    // Marks the next music/addCate success as a rename for the toast text.
                    isAddCate = false;
                    closePopupWindow();
                    /*
                     * 显示重命名分类PopupWindow
                     */
                    //EditText中填入当前分类名字
                    ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setText(mCategoryModel.getCatename());
                    mPopupWindow = new PopupWindow(mPopupWindowViewRename,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mPopupWindow.showAtLocation((View) findViewById(R.id.ll_father_cate), Gravity.BOTTOM, 0, 0);
                    ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).requestFocus();
                    // Field gets focus at once; the keyboard is requested after the 200 ms delay
                    // in showKeyboard.
                    showKeyboard(mPopupWindowViewRename.findViewById(R.id.et_classification_name));
                    break;
                case R.id.ll_father_rename_classification:      //关闭重命名分类弹出框
                case R.id.btn_cancel_rename:
                    closePopupWindowAndRecoverIcon();
                    break;
                // The clear button only empties the rename field; the TextWatcher then hides it
                // again.
                case R.id.btn_clean_et:
                    ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setText("");
                    break;
                case R.id.btn_ensure_rename:

                    String cate_name = ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).getText().toString();
                    // Unlike adding, an empty rename is refused with a toast, and the return
                    // leaves the popup open for another try.
                    if (cate_name == null || cate_name.length() == 0) {
                        IMToastUtils.showShort(MusicCateActivity.this, "请输入分类名");
                        return;
                    }
                    closePopupWindowAndRecoverIcon();
                    WebServiceAPI reNameCateApi = new WebServiceAPI(MusicCateActivity.this);
                    // A rename reuses the add API with the existing cateid as the first argument.
                    reNameCateApi.apiMusicCateAdd(mHttpHandler, mCategoryModel.getCateid(), mAppid, mColumnid, cate_name, "", "");
                    break;
            }
        }
    };

    /**
     * TextWatcher监听器(编辑监听器)<br/>
     * 监听EditText是否有内容，有则显示去除按钮，否则不显示去除按钮
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit of either the add or the rename field, because both EditTexts
            // share this watcher.
            FcTextUtils.checkCategoryName(MusicCateActivity.this, s);

            // Only the rename layout's clear button is toggled, and isShown limits this to times
            // when the rename popup is on screen. For example, typing "a" shows it, and deleting
            // back to "" hides it.
            if (mPopupWindowViewRename != null && mPopupWindowViewRename.isShown()) {
                if (null != s && s.toString().length() > 0) {
                    mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setVisibility(View.VISIBLE);
                } else {
                    mPopupWindowViewRename.findViewById(R.id.btn_clean_et).setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    /**
     * EditView焦点监听器<br/>
     * 当焦点离开，自动收起键盘
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            //焦点离开时
            if (!hasFocus) {
                // 收起输入法
                InputMethodManager imm = (InputMethodManager) MusicCateActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard for the field that lost focus, then clears its focus.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
            }
        }
    };

    /**
     * 按钮监听键盘时间监听器<br/>
     * 监听键盘返回键,关闭新建与重命名分类
     */
    private OnKeyListener mOnKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Attached to the four popup root containers and to both EditTexts.
            switch (v.getId()) {
                case R.id.ll_father_add_classification:
                    // Testing ACTION_DOWN makes one back press dismiss the popup once, not again
                    // on ACTION_UP.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                    }
                    break;
                case R.id.ll_father_more_choice:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Restores the more icon and drops the reference, because the back press
                        // on the more popup ends the selection.
                        if (mBtnSel != null) {
                            mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
                            mBtnSel = null;
                        }

                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                    }
                    break;
                case R.id.ll_father_delete_classification:
                case R.id.ll_father_rename_classification:
                    // For delete and rename the icon is reset on any key event that reaches the
                    // container, before the back-key test.
                    if (mBtnSel != null) {
                        mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
                        mBtnSel = null;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                    }
                    break;
                case R.id.et_classification_name:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back in a name field only clears focus; mOnFocusChangeListener then
                        // hides the keyboard.
                        v.clearFocus();
                    }
                    break;
            }

            // Never consumes the event, so the default key handling still runs after these steps.
            return false;
        }
    };
    /**
     * 列表项点击监听器<br/>
     * 跳转到分类详情页面
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            // Normal mode opens the detail page with request code 1 and mode 2 with request code
            // 3. onActivityResult acts only on resultCode, not on these codes.
            if (mUIMode == 1) {
                CategoryModel categoryModel = (CategoryModel) v.getTag();
                if (categoryModel != null) {
                    FCActivityManager.showMusicCateDetailsActivityForResult(
                            MusicCateActivity.this,
                            mAppid, mColumnid, categoryModel.getCateid(),
                            categoryModel.getCatename(), 1);
                }
            } else if (mUIMode == 2) {
                CategoryModel categoryModel = (CategoryModel) v.getTag();
                if (categoryModel != null) {
                    FCActivityManager.showMusicCateDetailsActivityForResult(
                            MusicCateActivity.this,
                            mAppid, mColumnid, categoryModel.getCateid(),
                            categoryModel.getCatename(), 3);
                }
            }
        }

    };

    /**
     * Receives the replies to every request made with this handler. The command string names the
     * API that replied, and each branch below handles one of music/addCate, music/getCate and
     * music/deleteCate.
     */
    Handler mHttpHandler = new HttpHandler(this, false) {
        @Override
        protected void succeed(String command, JSONObject jObject) {
            super.succeed(command, jObject);
            // Covers both add and rename. Status 1000 requests a fresh list and shows a toast
            // picked by isAddCate; status 1001 shows the server's data text; any other status does
            // nothing here.
            if (command == "music/addCate") {
                StatusCodeModel mStatusCodeModel = JsonParser
                        .getInstance().getStatusCodeInfo(jObject);
                if (mStatusCodeModel != null) {
                    if (mStatusCodeModel.getStatus().equals("1000")) {
                        //请求接口music/getCate刷新分类列表
                        WebServiceAPI cateListApi = new WebServiceAPI(
                                MusicCateActivity.this);
                        cateListApi.apiMusicCate(mHttpHandler, mAppid, mColumnid);
                        if (isAddCate) {
                            IMToastUtils.showShort(MusicCateActivity.this, "新建分类成功");
                        } else {
                            IMToastUtils.showShort(MusicCateActivity.this, "重命名成功");
                        }
                    } else if (mStatusCodeModel.getStatus().equals("1001")) {
                        IMToastUtils.showShort(MusicCateActivity.this, mStatusCodeModel.getData());
                    }
                }
            } else if (command == "music/getCate") {
                // The reply is cached before the adapter is rebuilt, so the next initData starts
                // from this list.
                SharedPreferencesUtils.getInstance(
                        MusicCateActivity.this).saveCategorys(
                        mAppid, mColumnid, jObject);
                // Clear and then append everything, so the adapter holds exactly the server's list
                // in the order JsonParser returns.
                mAdapter.clear();
                ArrayList<CategoryModel> arrayList = JsonParser
                        .getInstance().getCateList(jObject);
                for (int i = 0; i < arrayList.size(); i++) {
                    mAdapter.add(arrayList.get(i));
                }
                mAdapter.notifyDataSetChanged();
            } else if (command == "music/deleteCate") {
                StatusCodeModel mStatusCodeModel = JsonParser
                        .getInstance().getStatusCodeInfo(jObject);
                if (mStatusCodeModel != null) {
                    // Delete uses its own codes. 1002 requests a fresh list and shows the server's
                    // message, 1003 only shows the message.
                    if (mStatusCodeModel.getStatus().equals("1002")) {
                        //请求接口music/getCate刷新分类列表
                        WebServiceAPI cateListApi = new WebServiceAPI(
                                MusicCateActivity.this);
                        cateListApi.apiMusicCate(mHttpHandler, mAppid, mColumnid);
                        IMToastUtils.showShort(MusicCateActivity.this, mStatusCodeModel.getData());
                    } else if (mStatusCodeModel.getStatus().equals("1003")) {
                        IMToastUtils.showShort(MusicCateActivity.this, mStatusCodeModel.getData());
                    }
                }
            }
        }

        @Override
        protected void failed(String command, JSONObject jObject) {
            super.failed(command, jObject);
            // Only a failed list request has extra handling: the failed response is still written
            // to the cache and the list is emptied. Failed add, rename and delete get only the
            // base class handling.
            if (command == "music/getCate") {
                SharedPreferencesUtils.getInstance(
                        MusicCateActivity.this).saveCategorys(
                        mAppid, mColumnid, jObject);
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate);
        // init looks up views, so it must run after setContentView.
        init();
    }

    /**
     * The order matters. Views and popups are inflated before listeners are attached, initListView
     * creates mAdapter before initViewListener and initUIToNormal use it, and initData runs last
     * so cached rows go into an adapter that is already set up.
     */
    private void init() {
        //添加新界面到MyApplication中
        MyApplication.getInstance().addActivity(this);
        //获取上个页面传递的参数
        mAppid = getIntent().getStringExtra("appid");
        // A missing extra leaves the field null, and that null is passed on to requests and the
        // cache key.
        mColumnid = getIntent().getStringExtra("columnid");
        mName = getIntent().getStringExtra("name");
        //初始化标题栏
        initTitlebar();
        //初始化分类列表选项底部栏
        initBottomBar();
        //初始化popupwindow
        initPopupWindow();
        //初始化ListView
        initListView();
        //初始化ViewListener
        initViewListener();
        //初始化UI
        initUIToNormal();
        //获取分类数据，并更新UI
        initData();

    }

    /**
     * 标题栏初始化<br/>
     * 获取btn_titlebar_left,btn_titlebar_right,tv_titlebar_center<br/>
     * 为btn_titlebar_left,btn_titlebar_right添加TitleBarTouchListener<br/>
     */
    private void initTitlebar() {
        // Title-bar views are searched inside the common_titlebar include rather than in the whole
        // layout.
        mBtnTitleBarLeft = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
        mBtnTitleBarRigth = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
        mTvTitleBarCenter = (TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
        // Touch listeners are set here; the click listeners are added separately in
        // initViewListener.
        mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
        mBtnTitleBarRigth.setOnTouchListener(new TitleBarTouchListener());
    }

    /**
     * 初始化底部选项栏<br/>
     */
    private void initBottomBar() {
        mBtnBottomBarLeft = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_left);
        mBtnBottomBarRight = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_right);
    }

    /**
     * 初始化popupwindow<br/>
     */
    private void initPopupWindow() {
        // Each layout is inflated once with no parent and reused by every PopupWindow built for
        // it. Text typed earlier stays in the EditTexts, which is why the add and rename paths set
        // the text before showing.
        mPopupWindowViewMoreChoice = getLayoutInflater().inflate(R.layout.popupwindow_more_choice, null);
        mPopupWindowViewAdd = getLayoutInflater().inflate(R.layout.popupwindow_add_classification, null);
        mPopupWindowViewRename = getLayoutInflater().inflate(R.layout.popupwindow_rename, null);
        mPopupWindowViewDelete = getLayoutInflater().inflate(R.layout.popupwindow_delete_classification, null);
    }

    /**
     * 分类列表初始化<br/>
     * 构造适配器，获取listview，为listview添加构造的适配器<br/>
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.lv_cate);
        // Reuses an existing adapter by clearing it rather than creating a new one.
        if (mAdapter == null) {
            mAdapter = new MusicCateAdapter(MusicCateActivity.this);
        } else {
            mAdapter.clear();
        }
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化各种按钮点击监听器<br/>
     * 1.页面返回关闭按钮-----关闭当前页面<br/>
     * 2.页面新建按钮-----显示新建分类弹出框<br/>
     * 3.列表更多操作按钮-----显示各种更多操作弹出框<br/>
     * 4.分类列表点击事件-----跳转到分类详情页面<br/>
     * 5.新建分类弹出框左,右按钮-----新建分类请求接口<br/>
     * 6.删除分类弹出框左,右按钮-----删除分类请求接口<br/>
     * 7.重命名分类弹出框左,右按钮-----重命名分类请求接口<br/>
     * 8.各种更多操作弹出框左,右按钮-----各种更多操作<br/>
     * 9.给EditText添加TextChangedListener<br/>
     *
     * 给新建popupwindow、删除删除popupwindow、移动菜单、重命名popupwindow add设置监听键盘返回<br/>
     * 给EditText setOnFocusChangeListener<br/>
     * 给mAdapter setOnClickListener<br/>
     */
    private void initViewListener() {
        mBtnTitleBarLeft.setOnClickListener(mOnClickListener);
        mBtnTitleBarRigth.setOnClickListener(mOnClickListener);
        mBtnBottomBarLeft.setOnClickListener(mOnClickListener);
        mBtnBottomBarRight.setOnClickListener(mOnClickListener);
        // The outer containers get the click listener so a tap outside the dialog area closes the
        // full-screen popup.
        mPopupWindowViewMoreChoice.findViewById(R.id.ll_father_more_choice).setOnClickListener(mOnClickListener);
        mPopupWindowViewMoreChoice.findViewById(R.id.btn_cancel_more_choice).setOnClickListener(mOnClickListener);
        mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_left).setOnClickListener(mOnClickListener);
        mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_right).setOnClickListener(mOnClickListener);
        mPopupWindowViewAdd.findViewById(R.id.ll_father_add_classification).setOnClickListener(mOnClickListener);
        // The EditTexts get the same listener, but no case in onClick matches
        // et_classification_name, so their clicks have no effect.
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
        ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).addTextChangedListener(mTextWatcher);
        ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).addTextChangedListener(mTextWatcher);
        // Back-key handling is set on each popup root, and on the two EditTexts below.
        mPopupWindowViewAdd.findViewById(R.id.ll_father_add_classification).setOnKeyListener(mOnKeyListener);
        mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_classification).setOnKeyListener(mOnKeyListener);
        mPopupWindowViewMoreChoice.findViewById(R.id.ll_father_more_choice).setOnKeyListener(mOnKeyListener);
        mPopupWindowViewRename.findViewById(R.id.ll_father_rename_classification).setOnKeyListener(mOnKeyListener);
        ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setOnKeyListener(mOnKeyListener);
        ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setOnKeyListener(mOnKeyListener);
        ((EditText) mPopupWindowViewAdd.findViewById(R.id.et_classification_name)).setOnFocusChangeListener(mOnFocusChangeListener);
        ((EditText) mPopupWindowViewRename.findViewById(R.id.et_classification_name)).setOnFocusChangeListener(mOnFocusChangeListener);
        // Lets the adapter pass clicks from each row's more button (ibtn_more_choice) to the
        // shared listener.
        mAdapter.setOnClickListener(mOnClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * 初始化数据<br/>
     * 首先获取该用户该栏目本地分类数据,然后发送http请求<br/>
     */
    private void initData() {
        //读取本地缓存数据
        List<CategoryModel> list = SharedPreferencesUtils.getInstance(this).getCategorys(mAppid, mColumnid);
        // Cached rows are shown at once; the request below then replaces them through the
        // music/getCate branch.
        for (CategoryModel catemodel : list) {
            mAdapter.add(catemodel);
        }
        mAdapter.notifyDataSetChanged();
        WebServiceAPI cateListApi = new WebServiceAPI(this);
        // The reply clears and refills the adapter in mHttpHandler.
        cateListApi.apiMusicCate(mHttpHandler, mAppid, mColumnid);
    }

    /**
     * initUIToNormal<br/>
     * 1.column相关更改-----更改column类视图显示模式<br/>
     * 2.添加：标题栏右侧以及底部功能条UI更改<br/>
     */
    private void initUIToNormal() {
        // Normal mode: back button visible, title from the name extra, right button 新建, bottom bar
        // hidden.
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
     * 初始化编辑分类界面<br/>
     * 1.column相关更改-----更改column类视图显示模式<br/>
     * 2.添加：标题栏右侧以及底部功能条UI更改<br/>
     */
    private void initUIToEdit() {
        int num = 0;
        // The count shown on the move button is the size of ModelsConstant's music map, and a null
        // map gives 0. For example, a map of 3 entries makes the button read 移动(3).
        if (ModelsConstant.getInstance(getApplicationContext()).getMusicMap() != null) {
            num = ModelsConstant.getInstance(getApplicationContext()).getMusicMap().size();
        }
        mUIMode = 2;
        mAdapter.setViewMode(2);
        // The back button is hidden in mode 2; leaving this mode goes through the right button
        // (取消).
        mBtnTitleBarLeft.setVisibility(View.INVISIBLE);
        mTvTitleBarCenter.setText("请选择移动位置");
        mBtnTitleBarRigth.setText("取消");
        findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
        mBtnBottomBarLeft.setVisibility(View.VISIBLE);
        mBtnBottomBarRight.setVisibility(View.VISIBLE);
        mBtnBottomBarLeft.setText("新建分类");
        mBtnBottomBarRight.setText("移动(" + num + ")");
    }

    /**
     * 显示输入法键盘<br/>
     * 延时200ms后调用showSoftInput方法显示软键盘。<br/>
     */
    private void showKeyboard(final View v) {
        // Each call starts a new Timer. The task runs once, off the main thread, 200 ms later,
        // and then ends the Timer's thread.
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

    /*
     * 处理物理键盘返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If a popup is open, back only closes it and consumes the event, without resetting the
        // more icon. Otherwise the base class handles the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 switches to move-target mode, and every other code returns to normal mode.
        // Either way the list is requested again below.
        if (resultCode == 2) {
            initUIToEdit();
        } else if (resultCode == 1) {
            initUIToNormal();
        } else {
            initUIToNormal();
        }
        WebServiceAPI cateListApi = new WebServiceAPI(this);
        cateListApi.apiMusicCate(mHttpHandler, mAppid, mColumnid);

    }

    /*
     * 关闭弹出框
     */
    private void closePopupWindow() {
        // Dismisses and nulls the popup but leaves the more icon as it is.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Also restores the more icon. mBtnSel still refers to that button afterwards.
     */
    private void closePopupWindowAndRecoverIcon() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if (mBtnSel != null) {
            mBtnSel.setBackgroundResource(R.drawable.insidepage_menu_nor);
        }
    }
}
