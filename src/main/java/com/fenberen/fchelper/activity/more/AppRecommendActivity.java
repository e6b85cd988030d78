/*
 * Lists recommended apps in a pull-to-refresh list, paged ten at a time from the web service. On
 * open, the list shows the first page saved earlier by SharedPreferencesUtils while a fresh first
 * page is requested. Pulling down reloads from offset 0, and pulling up asks for the next page
 * starting at mLimit. httpHandler receives the replies: a refresh replaces the list and saves the
 * response, a load-more appends to it, and a short page turns pull-up off. Tapping an item's
 * button opens its download URL through FCActivityManager.
 */
package com.fenberen.fchelper.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.FCActivityManager;
import com.fenberen.fchelper.adapter.RecommendAppAdapter;
import com.fenberen.fchelper.bean.RecommendAppModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.CommonUI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppRecommendActivity extends BaseActivity{

    /**
     * Page size sent with every request, and also the threshold for spotting the last page.
     */
    private final static int OFFSET = 10;
    /**
     * Offset for the next pull-up request; after each successful reply it equals the number of
     * items in the adapter.
     */
    private int mLimit = 0;
    private PullToRefreshListView mListView = null;
    private RecommendAppAdapter mAdapter = null;
    /**
     * Tells httpHandler whether the reply is a first page (clear, cache, re-enable pull-up) or a
     * following page (append only). It starts true, so the reply to the request made in onCreate
     * counts as a refresh.
     */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);
        MyApplication.getInstance().addActivity(this);
        init();

        // The first page is requested as offset "0" and count "10", both passed as strings.
        new WebServiceAPI(this).apiRecommendAppList(httpHandler, "0", String.valueOf(OFFSET));
    }

    private void init() {
        initTitleBar();
        initListView();
        initViewsListener();
        // Cached items are added before the reply arrives, so they show at once and are then
        // cleared when the refresh reply replaces them.
        initData();
    }

    private void initTitleBar() {
        CommonUI.setButtonText(findViewById(R.id.common_titlebar), R.id.btn_titlebar_top_left, "");
        CommonUI.setTextViewString(findViewById(R.id.common_titlebar), R.id.tv_titlebar_top_center, "应用推荐");
        CommonUI.setViewBackground(findViewById(R.id.common_titlebar), R.id.btn_titlebar_top_left, R.drawable.titlebar_back);
        CommonUI.setViewVisable(findViewById(R.id.common_titlebar), R.id.btn_titlebar_top_right, false);

        findViewById(R.id.common_titlebar)
        .findViewById(R.id.btn_titlebar_top_left).setOnTouchListener(new TitleBarTouchListener());
    }

    private void initListView() {
        mListView = (PullToRefreshListView)findViewById(R.id.lv_recommend_app);
        mAdapter = new RecommendAppAdapter(this);
        mAdapter.setOnClickListener(mOnClickListener);
        mListView.setAdapter(mAdapter);
        // BOTH enables pulling down to refresh and pulling up to load more.
        mListView.setMode(Mode.BOTH);
    }

    private void initViewsListener() {
        CommonUI.setViewOnClick(findViewById(R.id.common_titlebar), R.id.btn_titlebar_top_left, mOnClickListener);
        mListView.setOnRefreshListener(mOnRefreshListener2);
    }

    private void initData() {
        // Null when nothing has been saved yet, in which case the list stays empty until the first
        // reply.
        List<RecommendAppModel> list = SharedPreferencesUtils.getInstance(this).getRecommendAppList();
        if(list != null) {
            for(RecommendAppModel recommendAppModel : list) {
                mAdapter.add(recommendAppModel);
            }
            mAdapter.notifyDataSetChanged();;
        }
    }

    private OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Marking the request as a refresh makes succeed clear the list before adding the new
            // page.
            isRefresh = true;
            mLimit = 0;
            new WebServiceAPI(AppRecommendActivity.this).apiRecommendAppList(httpHandler, "0", String.valueOf(OFFSET));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefresh = false;
            // Example: with 10 items shown, mLimit is 10, so the request asks for offset "10" and
            // count "10"; if 4 come back, mLimit becomes 14 and pull-up is turned off.
            new WebServiceAPI(AppRecommendActivity.this).apiRecommendAppList(httpHandler, String.valueOf(mLimit), String.valueOf(OFFSET));
        }
    };

    /**
     * Each of the three hooks can stop the pull indicator, so a pull does not spin forever whether
     * the call succeeds, is refused, or never reaches the server.
     */
    Handler httpHandler = new HttpHandler(this, false) {
        protected void succeed(String command, JSONObject jObject) {
            super.succeed(command, jObject);

            if (command == "apps/recommend") {
                if(isRefresh) {
                    // Only first pages are saved, so the cache shown on the next open holds the
                    // newest first page and never the pages appended later.
                    SharedPreferencesUtils.getInstance(AppRecommendActivity.this).saveRecommendAppList(jObject);
                    // Clearing before appending keeps a refresh from duplicating items, and
                    // resetting to BOTH brings pull-up back if an earlier short page had turned it
                    // off.
                    mAdapter.clear();
                    mListView.setMode(Mode.BOTH);
                }

                ArrayList<RecommendAppModel> array = JsonParser.getInstance().getRecommendAppList(jObject);
                for(int i = 0; i < array.size(); i++){
                    mAdapter.add(array.get(i));
                }

                // Taken from the adapter count rather than summed from page sizes, so after a
                // refresh it restarts from the size of the new first page.
                mLimit = mAdapter.getCount();
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                // a partial or empty page means there is nothing more to load
                if(array.size() < OFFSET) {
                    // Pull-down stays available, so a later refresh can still bring pull-up back.
                    mListView.setMode(Mode.PULL_FROM_START);
                }
            }
        }

        @Override
        protected void failed(String command, JSONObject jObject) {
            super.failed(command, jObject);
            // a refused request ends the pull indicator too
            mListView.onRefreshComplete();
        }

        @Override
        protected void otherHandleMessage(Message msg) {
            // what 1: the request did not reach the server
            if(msg.what == 1) {
                mListView.onRefreshComplete();
            }
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            // Leaving goes through MyApplication, as in the other screens that register with it.
            case R.id.btn_titlebar_top_left:
                MyApplication.getInstance().removeActivity(AppRecommendActivity.this);
                break;
            case R.id.btn_rebuild:
                // Only a button tagged with a RecommendAppModel leads anywhere, and that model's
                // download URL is handed to FCActivityManager.gotoBrowser.
                if(v.getTag() != null && v.getTag() instanceof RecommendAppModel) {
                    RecommendAppModel recommendAppModel = (RecommendAppModel)v.getTag();
                    FCActivityManager.gotoBrowser(AppRecommendActivity.this, recommendAppModel.getDownurl());
                }
                break;
            default:
                break;
            }
        }
    };
}
