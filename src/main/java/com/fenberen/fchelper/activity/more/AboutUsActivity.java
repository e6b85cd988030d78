/*
 * Shows an about screen with a title bar and the app's version name, prefixed with "V". The
 * activity registers itself with the shared MyApplication instance when created, and the title
 * bar's back button asks that same instance to remove it.
 */
package com.fenberen.fchelper.activity.more;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.utils.MyApplication;

public class AboutUsActivity extends BaseActivity {

    private Button mBtnTitleBarLeft = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);
        // Registers with the shared MyApplication instance, whose removeActivity is what the back
        // button later calls.
        MyApplication.getInstance().addActivity(this);

        initView();
    }

    private void initView() {
        mBtnTitleBarLeft = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
        final Button rightButton = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        rightButton.setVisibility(View.INVISIBLE);
        mBtnTitleBarLeft.setText("");
        mBtnTitleBarLeft.setBackgroundResource(R.drawable.titlebar_back);
        final TextView tv = (TextView)findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
        tv.setText("关于");

        final TextView tvVersionName = (TextView)findViewById(R.id.tv_versionName);
        // With a versionName of "1.2" the label reads "V1.2"; if the lookup fails it reads just
        // "V".
        tvVersionName.setText("V" + getAppVersionName(this));

        mBtnTitleBarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().removeActivity(AboutUsActivity.this);
            }
        });

        mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
    }

    /**
     * Looks the package up by a fixed name rather than context.getPackageName(). The result is ""
     * when the lookup throws or when versionName is null or empty, so the caller never receives
     * null.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    "com.fenberen.fchelper", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            // The error is only printed, and versionName keeps its initial "".
            e.printStackTrace();
        }
        return versionName;
    }
}
