/*
 * Base for the app's screens: every activity is added to the application's stack on create and
 * removed on destroy, resume and pause are reported to MobclickAgent, and helpers set the shared
 * title bar only when the current layout contains its views.
 */
package com.fenberen.fchelper.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate so the log below counts this screen.
        MyApplication.getInstance().addToActivityStack(this);
        Log.d("debug","onCreate:APPActivityListSize"+MyApplication.getInstance().getActivityListSize() );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume needs its matching onPause call for the session to be tracked.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the log after it shows the size without this screen.
        MyApplication.getInstance().removeFromActivityStack(this);
        super.onDestroy();
        Log.d("debug","Destory:APPActivityListSize"+MyApplication.getInstance().getActivityListSize() );
    }
    
    /**
     * 设置标题栏的标题
     * @param title
     */
    protected void setTitleBarTitle(String title) {
        // The null check lets screens whose layout has no title bar call this harmlessly.
        if(findViewById(R.id.tv_titlebar_top_center) != null) {
            TextView tv = (TextView) findViewById(R.id.tv_titlebar_top_center);
            tv.setText(title);
        }
    }
    
    /**
     * 设置标题栏左按钮文字
     * @param text
     * @param isBack 是否是返回按钮
     * @param onClickListener
     */
    protected void setTitleBarLeftButton(String text,boolean isBack,View.OnClickListener onClickListener) {
        if(findViewById(R.id.btn_titlebar_top_left) != null ) {
            Button btn = (Button) findViewById(R.id.btn_titlebar_top_left);
            // The text is set first; with isBack it is cleared for the back drawable, the given
            // listener is ignored, and a click closes this screen.
            btn.setText(text);
            btn.setOnTouchListener(new TitleBarTouchListener());
            
            if(isBack) {
                btn.setText("");
                btn.setBackgroundResource(R.drawable.titlebar_back);
                btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        MyApplication.getInstance().removeActivity(BaseActivity.this);
                    }
                });
            } else
                btn.setOnClickListener(onClickListener);
        }
    }
    
    /**
     * 设置标题栏左按钮是否可见
     * @param isVisible
     */
    protected void setTitleBarLeftButtonVisible(boolean isVisible) {
        if(findViewById(R.id.btn_titlebar_top_left) != null ) {
            Button btn = (Button) findViewById(R.id.btn_titlebar_top_left);
            // INVISIBLE keeps the button's space in the bar instead of collapsing it.
            if(isVisible) 
                btn.setVisibility(View.VISIBLE);
            else 
                btn.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 设置标题栏右按钮是否可见
     * @param isVisible
     */
    protected void setTitleBarRightButtonVisible(boolean isVisible) {
        if(findViewById(R.id.btn_titlebar_top_right) != null ) {
            Button btn = (Button) findViewById(R.id.btn_titlebar_top_right);
            if(isVisible) 
                btn.setVisibility(View.VISIBLE);
            else 
                btn.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void setTitleBarRightButton(String text,View.OnClickListener onClickListener) {
        if(findViewById(R.id.btn_titlebar_top_right) != null ) {
            Button btn = (Button) findViewById(R.id.btn_titlebar_top_right);
            btn.setText(text);
            btn.setOnTouchListener(new TitleBarTouchListener());
            // A null listener keeps whatever click listener the button already had.
            if(onClickListener != null) 
                btn.setOnClickListener(onClickListener);
        }
    }
    
    protected void setViewOnclickListener(int viewId,View.OnClickListener onClickListener) {
        // Views missing from the layout are skipped.
        if(findViewById(viewId) != null) {
            findViewById(viewId).setOnClickListener(onClickListener);
        }
    }
}
