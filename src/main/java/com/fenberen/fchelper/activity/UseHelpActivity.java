/*
 * Operations help screen with a title bar: the back button removes this activity through
 * MyApplication, and the right button is hidden.
 */
package com.fenberen.fchelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.utils.MyApplication;

/**
 * 操作说明界面
 *
 */
public class UseHelpActivity extends BaseActivity {


    private Button mBtnTitleBarLeft = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);

        MyApplication.getInstance().addActivity(this);

        mBtnTitleBarLeft = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
        // The label is cleared so only the back drawable shows.
        mBtnTitleBarLeft.setText("");
        mBtnTitleBarLeft.setBackgroundResource(R.drawable.titlebar_back);
        mBtnTitleBarLeft.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                MyApplication.getInstance().removeActivity(UseHelpActivity.this);
            }});

        // INVISIBLE hides the right button but keeps its space in the bar.
        findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right).setVisibility(View.INVISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
        tvTitle.setText("操作说明");


        mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());

    }

}
