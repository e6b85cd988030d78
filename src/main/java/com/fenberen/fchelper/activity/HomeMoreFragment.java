/*
 * Handles the home screen's more menu. The fragment is the single click listener for its five menu
 * rows and the log-off button, and onClick dispatches on the view id. Depending on the id, it
 * opens an activity, shares the app, clears the cache after a confirmation dialog, or logs off.
 */
package com.fenberen.fchelper.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.upload.UploadUtils;
import com.fenberen.fchelper.share.ShareUtils;
import com.fenberen.fchelper.utils.FileUtils;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.UserInfoUtils;

public class HomeMoreFragment extends Fragment implements View.OnClickListener {

	private LinearLayout mLLScanQrcode = null;
	private LinearLayout mLLAppRecommend = null;
	private LinearLayout mLLCleanBuffer = null;
	private LinearLayout mLLShareToFriend = null;
	private LinearLayout mLLAbout = null;
	private Button mBtnLogOff = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_more, container, false);
		mLLScanQrcode = (LinearLayout) v.findViewById(R.id.ll_item_scan_qrcode);
		mLLAppRecommend = (LinearLayout) v.findViewById(R.id.ll_item_app_recommend);
		mLLCleanBuffer = (LinearLayout) v.findViewById(R.id.ll_item_clear_buffer);
		mLLShareToFriend = (LinearLayout) v.findViewById(R.id.ll_item_share_to_friends);
		mLLAbout = (LinearLayout)v.findViewById(R.id.ll_item_about_us);
		mBtnLogOff = (Button)v.findViewById(R.id.btn_log_off);		
		mLLScanQrcode.setOnClickListener(this);
		mLLAppRecommend.setOnClickListener(this);
		mLLCleanBuffer.setOnClickListener(this);
		mLLShareToFriend.setOnClickListener(this);
		mLLAbout.setOnClickListener(this);
		mBtnLogOff.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//扫一扫界面
		case R.id.ll_item_scan_qrcode:
			FCActivityManager.showCaptureActivity(getActivity());
			break;

			//应用推荐
		case R.id.ll_item_app_recommend:
			FCActivityManager.showAppRecommendActivity(getActivity());
			break;

			//清除缓存
		case R.id.ll_item_clear_buffer:
			//弹出对话框
			AlertDialog alerDialog = new AlertDialog.Builder(getActivity()).create();
			// The custom layout is set after show(), because showing an AlertDialog installs its
			// default content, which would replace a layout set earlier.
			alerDialog.show();
			Window window = alerDialog.getWindow();
			window.setContentView(R.layout.alertdialog_view);
			window.setBackgroundDrawableResource(R.color.transparent);
			//title
			((TextView)window.findViewById(R.id.tv_alertdialog_title)).setText("\u63d0\u793a");
			((TextView)window.findViewById(R.id.tv_alertdialog_content)).setText("\u7f13\u5b58\u5927\u5c0f\u4e3a" + 
					FileUtils.getCacheSizeInString() + "\uff0c\u662f\u5426\u6e05\u9664\u7f13\u5b58\uff1f");
			//按钮
			Button btnCancel = (Button)window.findViewById(R.id.btn_alertdialog_cancel);
			Button btnEnsure = (Button)window.findViewById(R.id.btn_alertdialog_ensure);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alerDialog.cancel();
				}
			});

			btnEnsure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cache is cleared only on confirm; cancel closes the dialog without
					// changes.
					FileUtils.cleanCache();
					alerDialog.cancel();
					IMToastUtils.showShort(getActivity(), "\u6e05\u9664\u7f13\u5b58\u6210\u529f");
				}
			});
			break;

			//分享给朋友
		case R.id.ll_item_share_to_friends:
			ShareUtils.shareFc(getActivity());
			break;

			//关于我们
		case R.id.ll_item_about_us:
			FCActivityManager.showAboutUsActivity(getActivity());
			break;

			//退出当前账号
		case R.id.btn_log_off:
			//停止上传任务，清除账号信息并回到登录界面
			UploadUtils.getInstance(getActivity()).stopAll();
			// The stored user name and password are set to empty strings, not removed.
			UserInfoUtils.getInstance(getActivity()).setUserName("");
			UserInfoUtils.getInstance(getActivity()).setPassword("");
			FCActivityManager.showLoginActivity(getActivity());
			// The login screen is started first, and then the host activity is removed from the
			// application's activity list.
			MyApplication.getInstance().removeActivity(getActivity());
			break;

		}
	}

}
