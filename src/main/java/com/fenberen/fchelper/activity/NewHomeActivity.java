/*
 * Main screen with three bottom tabs, each a fragment in fragment_container that is hidden and
 * shown instead of replaced. A badge counts uploads in progress and is polled every second while
 * the screen is in the foreground. Tabs are tagged with their class names so that restored finds
 * the tabs brought back after the activity is recreated. The upload tab can hide the bottom bar
 * through hideBottomBar. Back asks for confirmation, and confirming stops all uploads and exits.
 */
package com.fenberen.fchelper.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.utils.MyApplication;

/**
 * 主界面
 */
public class NewHomeActivity extends BaseActivity implements View.OnClickListener, HomeUploadListFragment.HideBottomBarListener, View.OnKeyListener {


    private TextView mTvTabApp = null;
    private TextView mTvTabUpload = null;
    private TextView mTvTabMore = null;
    private TextView mTvUploadNum = null;

    private Fragment tab1 = null;
    private Fragment tab2 = null;
    private Fragment tab3 = null;

    /**
     * The tab now shown; setTab compares against it to skip switching to the same tab.
     */
    private Fragment current = null;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MyApplication.getInstance().addActivity(this);

        mTvUploadNum = (TextView)findViewById(R.id.tv_bottombar_center_num);

        mTvTabApp = (TextView) findViewById(R.id.tv_home_tab_myapp);
        mTvTabUpload = (TextView) findViewById(R.id.tv_home_tab_upload);
        mTvTabMore = (TextView) findViewById(R.id.tv_home_tab_more);

        mTvTabApp.setOnClickListener(this);
        mTvTabUpload.setOnClickListener(this);
        mTvTabMore.setOnClickListener(this);

        mTvTabApp.setSelected(true);

        // The restored lookup comes before any add, so a recreated activity reuses its fragments
        // instead of adding second copies.
        tab1 = restored(new HomeAppListFragment());
        tab2 = restored(new HomeUploadListFragment());
        tab3 = restored(new HomeMoreFragment());

        current = tab1;

        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (tab1.isAdded()) {
            // A restore brings the added tabs back all shown: the first tab is shown again, as on
            // a first start.
            for (Fragment tab : new Fragment[] {tab2, tab3}) {
                if (tab.isAdded()) {
                    mFragmentTransaction.hide(tab);
                }
            }
            mFragmentTransaction.commit();
        } else {
            // Only the first tab is added at start; setTab adds the others the first time they are
            // chosen, using the same class-name tag.
            mFragmentTransaction.add(R.id.fragment_container, tab1, tab1.getClass().getName()).commit();
        }
    }

    /** The tab of that class that the system restored with this activity, or else the new one. */
    private Fragment restored(Fragment tab) {
        // Finds the tab by the class-name tag that every add in this activity uses.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tab.getClass().getName());
        return restored != null ? restored : tab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts on resume, and onPause removes it, so the badge updates only while the
        // screen is in the foreground.
        if(mHandler != null && mRunable != null){
            mHandler.post(mRunable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mHandler != null && mRunable != null){
            mHandler.removeCallbacks(mRunable);
        }
    }

    /**
     * Reschedules itself every 1000 ms. A size of 0 hides the badge but keeps its space; a size of
     * 3 shows "3".
     */
    private Runnable mRunable = new Runnable(){
        @Override
        public void run() {
            int size =  UploadUtils.getInstance(NewHomeActivity.this).getUploadingListSize();
            if(size == 0){
                mTvUploadNum.setVisibility(View.INVISIBLE);
            }else{
                mTvUploadNum.setVisibility(View.VISIBLE);
                mTvUploadNum.setText(size+"");
            }
            if(mHandler != null){
                mHandler.postDelayed(this, 1000);
            }
        }};

    /**
     * Skips the transaction when the target is already current, but still updates which tab label
     * is selected.
     */
    private void setTab(Fragment from, Fragment to){
        if(current != to){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(!to.isAdded()){
                transaction.hide(from).add(R.id.fragment_container, to, to.getClass().getName()).commit();
            }else{
                transaction.hide(from).show(to).commit();
            }
            current = to;
        }
        if(to == tab1){
            mTvTabApp.setSelected(true);
            mTvTabUpload.setSelected(false);
            mTvTabMore.setSelected(false);
        }else if(to == tab2){
            mTvTabApp.setSelected(false);
            mTvTabUpload.setSelected(true);
            mTvTabMore.setSelected(false);
        }else if(to == tab3){
            mTvTabApp.setSelected(false);
            mTvTabUpload.setSelected(false);
            mTvTabMore.setSelected(true);
        }
    }

    @Override
    public void hideBottomBar(boolean hide) {
        if(hide){
            // Hides the ll_myapp layout while the upload list is in edit mode.
            findViewById(R.id.ll_myapp).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_myapp).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_home_tab_myapp:
                setTab(current, tab1);
                break;
            case R.id.tv_home_tab_upload:
                setTab(current, tab2);
                break;
            case R.id.tv_home_tab_more:
                setTab(current, tab3);
                break;
        }
    }




    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Returning false leaves every key unhandled.
        return false;
    }

    @Override
    public void onBackPressed() {

        // The custom layout is set after show(), once the dialog has built its own content, so the
        // layout replaces that content.
        final AlertDialog alerDialog = new AlertDialog.Builder(this).create();
        alerDialog.show();
        Window window = alerDialog.getWindow();
        window.setContentView(R.layout.alertdialog_view);

        window.setBackgroundDrawableResource(R.color.transparent);

        TextView tv_title = (TextView) window.findViewById(R.id.tv_alertdialog_title);
        tv_title.setText("提示");
        TextView tv_content = (TextView)window.findViewById(R.id.tv_alertdialog_content);
        tv_content.setText("是否确认退出蜂巢助手");
        Button btnCancel = (Button)window.findViewById(R.id.btn_alertdialog_cancel);
        Button btnEnsure = (Button)window.findViewById(R.id.btn_alertdialog_ensure);
        btnCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                alerDialog.cancel();
            }});
        btnEnsure.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Stops every upload before the app exits.
                UploadUtils.getInstance(NewHomeActivity.this).stopAll();
                MyApplication.exit();
            }});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the app list only when AppHomeEditActivity returns its result code; any
        // exception is printed and ignored.
        if(resultCode == AppHomeEditActivity.ACTIVITY_RESULT_CODE){
            if(tab1 != null && tab1 instanceof HomeAppListFragment){
                try{
                    ((HomeAppListFragment)tab1).refresh();
                }catch(Exception exception){
                    exception.printStackTrace();
                }

            }
        }
    }
}
