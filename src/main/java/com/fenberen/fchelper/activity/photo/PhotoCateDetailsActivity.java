/*
 * Shows the photos of one category in a pull-to-refresh grid, loaded page by page from the web
 * service, with a copy cached by SharedPreferencesUtils shown first. The screen has three modes
 * held in mUIMode. Mode 1 is browsing with an upload entry. Mode 2 is a selection mode whose
 * bottom bar moves or deletes the checked photos. Mode 3 is chosen by the "uimode" intent extra
 * and adds a pending set of photos from ModelsConstant to this category. Every list, add and
 * delete request reports to mHttpHandler, which fills the adapter, advances the paging offset
 * mLimit and reloads once all adds have answered.
 */
package com.fenberen.fchelper.activity.photo;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.PhotoCateDetailsAdapter;
import com.fenberen.fchelper.bean.PhotoModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.ModelsConstant;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PhotoCateDetailsActivity extends BaseActivity {

    /**
     * Page size: each list request asks for this many photos, starting at the offset mLimit.
     */
    private static final int OFFSET = 15;
    private int mUIMode = 0; // 0 : 为管理界面为初始化, 1 : 区分为正常模式(有编辑和增加功能), 2 : 有全选和删除功能, 3 : 有取消和移动功能

    private Button mBtnTitlebarLeft = null;
    private Button mBtnTitlebarRight = null;
    private Button mBtnBottomBarLeft = null;
    private Button mBtnBottomBarRight = null;

    private PhotoCateDetailsAdapter mAdapter = null;
    private PullToRefreshGridView mGridView = null;
    private PopupWindow mPopupWindow = null;

    // 底部删除确认弹出框
    private View mPopupWindowViewDelete = null;

    private String mCatename = null;
    private String mAppid = null;
    private String mColumnid = null;
    private String mCateid = null;
    /**
     * True when the next list reply replaces the adapter content (first load or pull-down), false
     * when it is appended (pull-up).
     */
    private boolean isRefresh = true;
    /**
     * Number of add requests sent in mode 3 that have not yet answered; the handler reloads the
     * list when it reaches zero.
     */
    private int mNumOfPhoto = 0;

    /**
     * Offset sent with the next pull-up request. It is kept equal to the number of photos in the
     * adapter after each list reply or delete, e.g. 30 after two full pages.
     */
    private int mLimit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_cate_details);
        init();
    }

    @Override
    protected void onStart() {
        // Runs after onCreate and on every return to the screen, so the cached list shown by
        // initData is replaced by a fresh first page; isRefresh makes the reply clear the adapter
        // before adding.
        super.onStart();
        isRefresh = true;
        mLimit = 0;
        (new WebServiceAPI(this)).apiPhotoList(mHttpHandler, mAppid, mColumnid, mCateid, String.valueOf(mLimit), String.valueOf(OFFSET));
    }

    private void init() {
        MyApplication.getInstance().addActivity(this);
        mAppid = getIntent().getStringExtra("appid");
        mColumnid = getIntent().getStringExtra("columnid");
        mCateid = getIntent().getStringExtra("cateid");
        mCatename = getIntent().getStringExtra("catename");
        // The extras must be read first because the title shows mCatename and initData uses the
        // ids; initGridView must run before initData, which fills mAdapter.
        initTitleBar();
        initBottomBar();
        initGridView();
        // 初始化弹出框的布局View
        initPopupWindowView();
        initViewListener();
        initData();
    }

    private void initTitleBar() {
        mBtnTitlebarLeft = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
        mBtnTitlebarRight = (Button) findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
        ((TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center)).setText(mCatename);
        mBtnTitlebarLeft.setOnTouchListener(new TitleBarTouchListener());
        mBtnTitlebarRight.setOnTouchListener(new TitleBarTouchListener());
    }

    private void initBottomBar() {
        mBtnBottomBarLeft = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_left);
        mBtnBottomBarRight = (Button) findViewById(R.id.common_bottombar).findViewById(R.id.btn_bottombar_right);
        ((TextView) findViewById(R.id.rl_muisc_upload).findViewById(R.id.tv_hint_upload)).setText("上传图片");
        // Starts in the browsing layout: the move/delete bar is hidden and the upload row is
        // shown.
        findViewById(R.id.common_bottombar).setVisibility(View.GONE);
        findViewById(R.id.rl_muisc_upload).setVisibility(View.VISIBLE);
    }

    private void initGridView() {
        mGridView = (PullToRefreshGridView) findViewById(R.id.gv_photo_cate_details);
        // An existing adapter is reused and emptied rather than replaced.
        if (mAdapter == null) {
            mAdapter = new PhotoCateDetailsAdapter(this);
        } else {
            mAdapter.clear();
        }
        mGridView.setAdapter(null);
        mGridView.setAdapter(mAdapter);

        //设置上拉/下拉更新的模式(两者都可以)
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initPopupWindowView() {
        mPopupWindowViewDelete = getLayoutInflater().inflate(R.layout.popupwindow_delete_media, null);
        ((TextView) mPopupWindowViewDelete.findViewById(R.id.tv_pop_delete_title)).setText("确认删除图片？");
    }

    private void initData() {
        // Mode 3 starts with the grid hidden and no cached list; the other modes show the cached
        // photos at once, before the request from onStart answers.
        if (getIntent().getIntExtra("uimode", 0) == 3) {
            initUIToRemove();
        } else {
            initUIToNormal();
            List<PhotoModel> list = SharedPreferencesUtils.getInstance(this).getPhotoList(mAppid, mColumnid, mCateid);
            if (list != null) {
                for (PhotoModel model : list) {
                    mAdapter.add(model);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化界面为第一种UI模式, UIMode = 1
     */
    private void initUIToNormal() {
        findViewById(R.id.common_bottombar).setVisibility(View.GONE);
        findViewById(R.id.rl_muisc_upload).setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.VISIBLE);
        mUIMode = 1;
        // Unlike mode 3, here the adapter's view mode follows mUIMode.
        mAdapter.setViewMode(mUIMode);
        mAdapter.notifyDataSetChanged();
        mBtnTitlebarLeft.setText("");
        mBtnTitlebarLeft.setBackgroundResource(R.drawable.titlebar_back);
        mBtnTitlebarRight.setText("编辑");
        // Resets the bottom bar labels and colour, which may still show a selection count left
        // from edit mode.
        setBottomBarNumber(0);
    }

    /**
     * 初始化界面为第二种UI模式, UIMode = 2
     */
    private void initUIToEdit() {
        mGridView.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_muisc_upload).setVisibility(View.GONE);
        findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
        mUIMode = 2;
        mAdapter.setViewMode(mUIMode);
        // Each entry into edit mode starts with nothing checked.
        mAdapter.cleanSelection();
        mAdapter.notifyDataSetChanged();
        mBtnTitlebarLeft.setText("全选");
        mBtnTitlebarLeft.setBackgroundResource(R.color.transparent);
        mBtnTitlebarRight.setText("取消");
        mBtnBottomBarLeft.setText("移动");
        mBtnBottomBarRight.setText("删除");
    }

    /**
     * 初始化界面为第三种UI模式, UIMode = 3
     */
    private void initUIToRemove() {
        mGridView.setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_muisc_upload).setVisibility(View.GONE);
        findViewById(R.id.common_bottombar).setVisibility(View.VISIBLE);
        mUIMode = 3;
        // The adapter stays in its mode 1 view while mUIMode is 3; the grid is invisible in this
        // mode anyway.
        mAdapter.setViewMode(1);
        mAdapter.cleanSelection();
        mAdapter.notifyDataSetChanged();
        mBtnTitlebarLeft.setText("");
        mBtnTitlebarLeft.setBackgroundResource(R.drawable.titlebar_back);
        mBtnTitlebarRight.setText("取消");
        mBtnBottomBarLeft.setText("");
        mBtnBottomBarRight.setText("移动");
        // The label counts the pending map in ModelsConstant, e.g. three photos chosen elsewhere
        // give "移动(3)"; no map gives "移动(0)".
        if (ModelsConstant.getInstance(getApplicationContext()).getPhotoMap() != null) {
            mBtnBottomBarRight.setText("移动(" + ModelsConstant.getInstance(getApplicationContext()).getPhotoMap().size() + ")");
        } else {
            mBtnBottomBarRight.setText("移动(0)");
        }
    }

    private void initViewListener() {
        mBtnTitlebarLeft.setOnClickListener(mOnClickListener);
        mBtnTitlebarRight.setOnClickListener(mOnClickListener);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setOnRefreshListener(mOnRefreshListener2);
        findViewById(R.id.rl_muisc_upload).setOnClickListener(mOnClickListener);
        mBtnBottomBarLeft.setOnClickListener(mOnClickListener);
        mBtnBottomBarRight.setOnClickListener(mOnClickListener);
        mPopupWindowViewDelete.findViewById(R.id.btn_ensure_delete_media).setOnClickListener(mOnClickListener);
        mPopupWindowViewDelete.findViewById(R.id.btn_cancle_delete_media).setOnClickListener(mOnClickListener);
        mPopupWindowViewDelete.findViewById(R.id.ll_father_delete_media).setOnClickListener(mOnClickListener);
    }

    /**
     * A positive num shows the adapter's own selection count on both buttons in the active colour,
     * and 0 restores the plain labels in the inactive colour. A negative num changes nothing. The
     * shown count comes from the adapter, not from num.
     */
    private void setBottomBarNumber(int num) {
        if (num > 0) {
            mBtnBottomBarLeft.setText("移动(" + mAdapter.getNumOfSelection() + ")");
            mBtnBottomBarRight.setText("删除(" + mAdapter.getNumOfSelection() + ")");
            ColorStateList csl = getResources().getColorStateList(R.color.fchelper_color);
            if (csl != null) {
                mBtnBottomBarLeft.setTextColor(csl);
                mBtnBottomBarRight.setTextColor(csl);
            }
        } else if (num == 0) {
            mBtnBottomBarLeft.setText("移动");
            mBtnBottomBarRight.setText("删除");
            ColorStateList csl = getResources().getColorStateList(R.color.tag_text_color);
            if (csl != null) {
                mBtnBottomBarLeft.setTextColor(csl);
                mBtnBottomBarRight.setTextColor(csl);
            }
        }
    }

    /**
     * One handler serves the title bar, the bottom bar, the upload row and the delete popup. What
     * each button does depends on mUIMode.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Passes this category's ids on so the chosen photos can be tied to it.
                case R.id.rl_muisc_upload:
                    // 打开图片的第一层目录  -->  相册桶
                    FCActivityManager.showPhotoBucketActivity(PhotoCateDetailsActivity.this, mAppid,
                            mColumnid,
                            mCateid);
                    break;

                case R.id.btn_titlebar_top_left:

                    // The left title button acts as back in modes 1 and 3, with result 1 and 2
                    // respectively, and as select-all in mode 2.
                    if (mUIMode == 1) {
                        PhotoCateDetailsActivity.this.setResult(1);
                        MyApplication.getInstance().removeActivity(PhotoCateDetailsActivity.this);
                    } else if (mUIMode == 2) {
                        mAdapter.selectAllItem();
                        setBottomBarNumber(mAdapter.getNumOfSelection());
                        mAdapter.notifyDataSetChanged();
                    } else if (mUIMode == 3) {
                        PhotoCateDetailsActivity.this.setResult(2);
                        MyApplication.getInstance().removeActivity(PhotoCateDetailsActivity.this);
                    }
                    break;

                case R.id.btn_titlebar_top_right:
                    if (mUIMode == 1) {

                        // Edit mode is only offered when at least one photo is loaded.
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            return;
                        } else {
                            initUIToEdit();
                        }
                    } else if (mUIMode == 2) {
                        initUIToNormal();
                    } else if (mUIMode == 3) {
                        initUIToNormal();
                    }
                    break;

                case R.id.btn_bottombar_left:
                    // Move hands the selected map over through ModelsConstant, where the mode 3
                    // path reads it back, and leaves with result 2. An empty selection does
                    // nothing.
                    if (mUIMode == 2 && mAdapter.getNumOfSelection() != 0) {

                        ModelsConstant.getInstance(getApplicationContext()).setPhotoMap(mAdapter.getMap());

                        PhotoCateDetailsActivity.this.setResult(2);
                        MyApplication.getInstance().removeActivity(PhotoCateDetailsActivity.this);
                    }

                    break;

                case R.id.btn_bottombar_right:

                    if (mUIMode == 2) {
                        // Opens the full-screen delete confirmation only when something is
                        // selected and no popup is already showing, anchored at the bottom of the
                        // root layout.
                        if (mAdapter.getNumOfSelection() != 0 && ((mPopupWindow == null) || (mPopupWindow != null && !mPopupWindow.isShowing()))) {
                            mPopupWindow = new PopupWindow(mPopupWindowViewDelete, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                            mPopupWindow.showAtLocation((View) findViewById(R.id.ll_music_classify_details), Gravity.BOTTOM, 0, 0);
                        }
                    } else if (mUIMode == 3) {
                        // Sends one add request per pending photo into this category, with ".jpg"
                        // stripped from the title. mNumOfPhoto counts the replies so the handler
                        // can reload after the last one. If there is no map, nothing happens and
                        // the screen stays in mode 3.
                        HashMap<String, PhotoModel> hashmap = ModelsConstant.getInstance(getApplicationContext()).getPhotoMap();
                        if (hashmap != null) {
                            mNumOfPhoto = hashmap.size();
                            Iterator iter = hashmap.keySet().iterator();
                            while (iter.hasNext()) {
                                PhotoModel mPhotoModel = hashmap.get(iter.next());
                                (new WebServiceAPI(PhotoCateDetailsActivity.this)).apiPhotoAdd(mHttpHandler, mCateid, mAppid, mColumnid, mPhotoModel.getId(),
                                        mPhotoModel.getTitle().replace(".jpg", ""),
                                        null, null, null, null);
                            }
                            // The pending map is cleared as soon as the requests are sent, so the
                            // same photos are not added again.
                            ModelsConstant.getInstance(getApplicationContext()).setPhotoMap(null);
                            initUIToNormal();
                        }
                    }

                    break;

                // Tapping the popup's root layout closes it the same way as the cancel button.
                case R.id.ll_father_delete_media:
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    break;

                case R.id.btn_cancle_delete_media:
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    break;

                case R.id.btn_ensure_delete_media:
                    // The popup is closed before the selected photos are removed locally and a
                    // delete request is sent for each.
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    HashMap<String, PhotoModel> hashmap = mAdapter.getMap();
                    Iterator iter = hashmap.keySet().iterator();
                    while (iter.hasNext()) {
                        PhotoModel mPhotoModel = hashmap.get(iter.next());
                        mAdapter.remove(mPhotoModel);
                        (new WebServiceAPI(PhotoCateDetailsActivity.this)).apiPhotoDelete(mHttpHandler, mCateid, mAppid, mColumnid, mPhotoModel.getId());
                    }
                    mAdapter.notifyDataSetChanged();
                    // No reload follows a delete, so the offset is set to the remaining count,
                    // e.g. 30 loaded minus 2 deleted gives 28 for the next pull-up.
                    mLimit = mAdapter.getCount();

                    initUIToNormal();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Pull-down restarts from offset 0 and replaces the list; pull-up appends the next page from
     * mLimit.
     */
    private PullToRefreshBase.OnRefreshListener2<GridView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            isRefresh = true;
            mLimit = 0;
            (new WebServiceAPI(PhotoCateDetailsActivity.this)).apiPhotoList(mHttpHandler, mAppid, mColumnid, mCateid, "0", String.valueOf(OFFSET));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            isRefresh = false;
            (new WebServiceAPI(PhotoCateDetailsActivity.this)).apiPhotoList(mHttpHandler, mAppid, mColumnid, mCateid, String.valueOf(mLimit), String.valueOf(OFFSET));
        }
    };

    private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Items without a PhotoModel tag are ignored.
            if (v.getTag() == null) {
                return;
            }

            if (v.getTag() instanceof PhotoModel) {
                PhotoModel mPhotoModel = (PhotoModel) v.getTag();
                // Hands the tapped photo to the adapter's selection, then recounts the bottom bar
                // labels from the adapter.
                mAdapter.setSelectedPhoto(mPhotoModel);
                setBottomBarNumber(mAdapter.getNumOfSelection());
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On the popup's root layout, a Back press closes the popup and consumes the key; any
            // other key or view returns false.
            switch (v.getId()) {
                case R.id.ll_father_delete_media:

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                        return true;
                    }

                    break;

                default:
                    return false;
            }

            return false;
        }
    };

    /**
     * Receives the replies to every web request made here. The base handling runs first, then the
     * command name selects the branch.
     */
    Handler mHttpHandler = new HttpHandler(this, false) {
        @Override
        protected void succeed(String command, JSONObject result) {
            super.succeed(command, result);

            if (command == "photo/getList") {
                if (isRefresh) {
                    // On a refresh, the raw reply is cached for initData to show next time, and
                    // the adapter is emptied so the page replaces the old content.
                    SharedPreferencesUtils.getInstance(PhotoCateDetailsActivity.this).savePhotoList(mAppid, mColumnid, mCateid, result);
                    mAdapter.clear();
                }

                ArrayList<PhotoModel> array = JsonParser.getInstance().getPhotoList(result);
                for (int i = 0; i < array.size(); i++) {
                    mAdapter.add(array.get(i));
                }
                mLimit = mAdapter.getCount();    // 已加载的数量作为下一页的偏移

                // The empty-state text is only managed in modes 1 and 2, e.g. zero photos show
                // tv_no_content and hide the grid. Mode 3 keeps its hidden grid.
                if (mUIMode == 2 || mUIMode == 1) {
                    if (mLimit == 0) {
                        findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tv_no_content).setVisibility(View.GONE);
                        mGridView.setVisibility(View.VISIBLE);
                    }
                }

                mAdapter.notifyDataSetChanged();
                // Ends the pull indicator for both pull directions.
                mGridView.onRefreshComplete();
            } else if (command == "photo/addItem") {
                // Each add reply decrements the count. When the last of n replies arrives, the
                // first page is reloaded from offset 0 so the grid shows the new photos.
                mNumOfPhoto = mNumOfPhoto - 1;

                if (mNumOfPhoto == 0) {

                    mLimit = 0;
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    (new WebServiceAPI(PhotoCateDetailsActivity.this)).apiPhotoList(mHttpHandler, mAppid, mColumnid, mCateid,
                            String.valueOf(mLimit), String.valueOf(OFFSET));
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open delete popup and is consumed. Otherwise the default handling
        // runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
