/*
 * Lets the user either create a new app from a typed name and a cropped icon, or view an existing
 * app and open its content sections. init reads the intent extras once, and the mode flag it sets
 * decides the title bar, which views show and which listeners are attached. In create mode the
 * icon comes from the camera or the album, is cropped to 512x512 into the thumb file, and the
 * build button uploads that file; the upload reply starts the create request, whose success
 * records the new id and returns ACTIVITY_RESULT_CODE. In edit mode, cached sections draw the
 * column buttons at once and a network fetch redraws and recaches them. All server replies arrive
 * on mHttpHandler, told apart by command.
 */
package com.fenberen.fchelper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.bean.CreateAppResponse;
import com.fenberen.fchelper.bean.FileUploadResponseModel;
import com.fenberen.fchelper.bean.SectionModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.db.CompilingAppDao;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.AsyncTaskImageLoad;
import com.fenberen.fchelper.utils.CommonUI;
import com.fenberen.fchelper.utils.FcTextUtils;
import com.fenberen.fchelper.utils.FileUtils;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;
import com.fenberen.fchelper.utils.PhotoFile;
import com.fenberen.fchelper.utils.SharedPreferencesUtils;
import com.fenberen.fchelper.view.RoundedCornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppHomeEditActivity extends BaseActivity {
	
	/**
	 * Result returned after a successful create.
	 */
	public static final int ACTIVITY_RESULT_CODE = 2;
	/**
	 * Request codes that onActivityResult uses to tell camera, album and crop results apart; only
	 * a crop result marks the icon as changed.
	 */
	private static final int REQUEST_CODE_PHOTO_CAMERA = 1;
	private static final int REQUEST_CODE_PHOTO_ALBUM = 2;
	private static final int REQUEST_PHOTO_COMPRESS = 3;

	/**
	 * Each of these stays null when the intent lacks that extra; a null id or name puts the screen
	 * in create mode, and the right title button and onBackPressed branch on mAppId alone.
	 */
	private String mAppName = null;
	private String mAppId = null;
	private String mIconUrl = null;
	private Button mBtnTitleBarLeft = null;
	private Button mBtnTitleBarRight = null;
	private RoundedCornerImageView mRcIv = null;
	private EditText mEtAppName = null;
	private PopupWindow mPopupWindow = null;
	private View mPopupWindowViewMoreChoice = null;
	private TextView mTvInPopLeft=null,mTvInPopRight=null;
	private ImageView mIvInPopLeft=null,mIvInPopRight=null;
	private Button mBtnCancelPopupView = null;
	/**
	 * Set only when a crop returns without cancel; the build button refuses to upload until it is
	 * true.
	 */
	private boolean isIconChange = false;
	private boolean mIsCreateApp = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_home_edit);
		MyApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		// Create mode is chosen when either extra is missing, so an intent with an id but no name
		// still opens the create screen.
		mAppId = getIntent().getStringExtra("appid");
		mAppName = getIntent().getStringExtra("appname");
		mIconUrl = getIntent().getStringExtra("iconurl");
		if(mAppId == null||mAppName ==null) {
			mIsCreateApp = true;
		}
		initTitleBar(mIsCreateApp);
		initViews(mIsCreateApp);
		initViewListener(mIsCreateApp);
		initData();
	}

	/**
	 * Edit mode shows back and help icons; create mode hides the left button and turns the right
	 * one into a text button that opens the exit dialog.
	 */
	private void initTitleBar(boolean isCreateApp) {

		// 初始化控件
		mBtnTitleBarLeft = (Button) findViewById(R.id.common_titlebar)
		.findViewById(R.id.btn_titlebar_top_left);
		mBtnTitleBarRight = (Button) findViewById(R.id.common_titlebar)
		.findViewById(R.id.btn_titlebar_top_right);
		// 设置控件值
		if(!isCreateApp) {
			mBtnTitleBarLeft.setText("");
			mBtnTitleBarLeft.setBackgroundResource(R.drawable.titlebar_back);
			mBtnTitleBarRight.setText("");
			mBtnTitleBarRight.setBackgroundResource(R.drawable.titlebar_help);
			((TextView)findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center)).setText("编辑应用");
		} else {
			// INVISIBLE keeps the button's space in the title bar, unlike GONE.
			mBtnTitleBarLeft.setVisibility(View.INVISIBLE);
			mBtnTitleBarRight.setText("取消");
			((TextView)findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center)).setText("创建应用");
		}
		mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitleBarRight.setOnTouchListener(new TitleBarTouchListener());
	}

	private void initViews(boolean isCreateApp) {
		mRcIv = (RoundedCornerImageView) findViewById(R.id.rciv_login_icon);
		mRcIv.setTag(mIconUrl);
		new AsyncTaskImageLoad(mRcIv).execute(mRcIv);
		// 设置控件值
		if(isCreateApp) {
			mEtAppName = (EditText)findViewById(R.id.et_app_name);
			// setText(null) shows an empty field, so a fresh create starts blank while a known
			// name is prefilled.
			mEtAppName.setText(mAppName);
			mEtAppName.setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_build_app)).setText("生成应用");
		} else {
			// In edit mode the name is shown read-only in tv_app_name, and mEtAppName is never
			// assigned.
			findViewById(R.id.et_app_name).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tv_hint_input_app_name)).setText("应用名称");
			((TextView)findViewById(R.id.tv_hint_upload_image)).setText("应用图标");
			findViewById(R.id.tv_app_name).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_app_name)).setText(mAppName);
			((Button)findViewById(R.id.btn_build_app)).setText("进入内容管理");
		}
		 // 更多选择popupwindow
        mPopupWindowViewMoreChoice = this.getLayoutInflater().inflate(
        		R.layout.popupwindow_more_choice, null);
        // 控件初始化
        mIvInPopRight = (ImageView)mPopupWindowViewMoreChoice.findViewById(R.id.iv_in_popup_right);
        // The chooser layout is inflated once here and reused; each opening wraps it in a new
        // PopupWindow.
        mIvInPopLeft = (ImageView)mPopupWindowViewMoreChoice.findViewById(R.id.iv_in_popup_left);
        mTvInPopLeft = (TextView)mPopupWindowViewMoreChoice.findViewById(R.id.tv_in_popup_left);
        mTvInPopRight = (TextView)mPopupWindowViewMoreChoice.findViewById(R.id.tv_in_popup_right);
        mBtnCancelPopupView = (Button)mPopupWindowViewMoreChoice.findViewById(R.id.btn_cancel_more_choice);
        // 设置默认值
        mIvInPopLeft.setImageResource(R.drawable.popupwindow_camera);
        mIvInPopRight.setImageResource(R.drawable.popupwindow_photo);
        mTvInPopLeft.setText("拍照");
        mTvInPopRight.setText("照片");
		
	}

	private void initViewListener(boolean isCreateApp) {
		mBtnTitleBarRight.setOnClickListener(mOnClickListener);
		mBtnTitleBarLeft.setOnClickListener(mOnClickListener);
		if(isCreateApp) {
			// Only in create mode can the icon be tapped, so the photo chooser and its mEtAppName
			// use are reachable only when that field exists.
			mRcIv.setOnClickListener(mOnClickListener);
		}
		
		findViewById(R.id.btn_build_app).setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_left)
		.setOnClickListener(mOnClickListener);
		mPopupWindowViewMoreChoice.findViewById(R.id.ll_in_popup_right)
		.setOnClickListener(mOnClickListener);
		mBtnCancelPopupView.setOnClickListener(mOnClickListener);
	}
	
	private void initData() {
		// Edit mode only: the build button is replaced by the section area.
		if(!mIsCreateApp) {
			findViewById(R.id.ll_column_list).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_hint_content_manager).setVisibility(View.VISIBLE);
			findViewById(R.id.view_separate).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_build_app).setVisibility(View.GONE);
			// Sections cached from an earlier fetch are drawn first so the buttons appear without
			// waiting; the apps/getSection reply below redraws them.
			List<SectionModel> list = SharedPreferencesUtils.getInstance(this).getAppSections(mAppId);
			createSectionList(list);
			findViewById(R.id.btn_column_music).setOnClickListener(mColumnOnclickListener);
			findViewById(R.id.btn_column_photo).setOnClickListener(mColumnOnclickListener);
			findViewById(R.id.btn_column_video).setOnClickListener(mColumnOnclickListener);
			findViewById(R.id.btn_column_whisper).setOnClickListener(mColumnOnclickListener);
			new WebServiceAPI(this).apiAppSection(mHttpHandler, mAppId);
		}
	}
	
	private View.OnClickListener mColumnOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only buttons tagged by createSectionList carry a SectionModel; a click on an
			// untagged button does nothing.
			if(v.getTag() instanceof SectionModel) {
				SectionModel model = (SectionModel) v.getTag();
				FCActivityManager.showCateActivity(AppHomeEditActivity.this, mAppId,model.getColumnid(),model.getSecname(), model.getName());
			} 
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_build_app:
				// Build acts only in create mode and with a name that passes checkAppName; it
				// uploads the cropped thumb file, and the flow continues in the common/upload
				// reply.
				if (mIsCreateApp &&   FcTextUtils.checkAppName(
						AppHomeEditActivity.this, mEtAppName.getText().toString())) {
					if (isIconChange) {
						CommonUI.showProgressView2(AppHomeEditActivity.this);
						new WebServiceAPI(AppHomeEditActivity.this).apiCommonUpload(
		    					mHttpHandler, "photo", "icon.png",
		    					FileUtils.getAppIconThumbFilePath());
					} else {
						IMToastUtils.showShort(AppHomeEditActivity.this,"请上传一张图片作为应用图标。");
					}
				}
				break;
			case R.id.rciv_login_icon:
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed first so it does not sit over the chooser.
				imm.hideSoftInputFromWindow(mEtAppName.getWindowToken(),0);
				// Don't open a second popup while one is showing.
				if(mPopupWindow != null && mPopupWindow.isShowing())
					break;
				// A full-screen popup anchored at the bottom of the root layout.
				mPopupWindow = new PopupWindow(mPopupWindowViewMoreChoice, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mPopupWindow.showAtLocation((View) findViewById(R.id.ll_activity_app_home_eidt), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.btn_titlebar_top_left:
				MyApplication.getInstance().removeActivity(AppHomeEditActivity.this);
				break;
			case R.id.btn_titlebar_top_right:
				// A known id means an existing app, so the right button opens help instead of
				// asking to abandon creation.
				if(mAppId != null) {
					FCActivityManager.showUseHelpActivity(AppHomeEditActivity.this);
				}else {
					showExitAlertDialog();
				}
				break;
			case R.id.ll_in_popup_left:
				// 隐藏弹出窗口
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					// The reference is cleared so onKeyDown and the reopen guard treat the popup
					// as closed.
					mPopupWindow = null;
				}
				// 执行拍照动作
				Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(FileUtils.getAppIconFilePath())));
				// The camera writes the full-size photo to the icon file path, which
				// onActivityResult then crops into the thumb file.
				startActivityForResult(intentCapture, REQUEST_CODE_PHOTO_CAMERA);
				break;
			case R.id.ll_in_popup_right:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}

				// 打开系统相册
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// The album returns the picked image's content URI in the result intent.
				startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
				break;

			case R.id.btn_cancel_more_choice:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			default:
				break;
			}
		}
	};
	
	Handler mHttpHandler = new HttpHandler(this, false) {
		@Override
		protected void succeed(String command, JSONObject jObject) {
			super.succeed(command, jObject);
			// Reply to the create request, sent only after a successful upload.
			if (command == "myapp/create") {
				CommonUI.hideProgressView2();
				CreateAppResponse response = JsonParser.getInstance().getCreateAppResponse(jObject);
				if (response != null) {
					if ("1".equals(response.getStatus())) {
						IMToastUtils.showShort(AppHomeEditActivity.this, "正在提交生成...");
						CompilingAppDao dao = new CompilingAppDao(
								AppHomeEditActivity.this);
						// Only a non-empty returned id is stored, under the current user's uid, in
						// the compiling-app table.
						if( response.getAppid()!= null && response.getAppid().length() > 0) {
							dao.insert(
									MyApplication.getInstance().getUid(),
									response.getAppid());
							dao.close();
						}
						// It is set before the screen is removed so the caller receives it.
						setResult(ACTIVITY_RESULT_CODE);
						MyApplication.getInstance().removeActivity(AppHomeEditActivity.this);
					} else if ("0".equals(response.getStatus()))  {
						if(response.getDesc() != null)
							IMToastUtils.showShort(AppHomeEditActivity.this,
									response.getDesc());
					}
				}

			} else if (command == "common/upload") {
				// On upload success the create request goes out with the typed name and the
				// returned resource URL; the progress view stays up until that reply.
				FileUploadResponseModel fileUploadResponseModel = JsonParser.getInstance().getFileUploadResponse(jObject);
    			if(fileUploadResponseModel != null 
    					&& "1".equals(fileUploadResponseModel.getStatus()) ) {
    				new WebServiceAPI(AppHomeEditActivity.this).apiAppCreate(
    						mHttpHandler, mEtAppName.getText().toString(), fileUploadResponseModel.getRes_url());
    			} else {
    				// An icon that was not stored ends the wait, and the user can build again.
    				CommonUI.hideProgressView2();
    				IMToastUtils.showShort(AppHomeEditActivity.this, "上传失败");
    			}
			} else if (command == "apps/getSection") {
				// Only a non-null reply is cached, so a later visit draws the last good list
				// first.
				if (jObject != null) {
					SharedPreferencesUtils.getInstance(AppHomeEditActivity.this).saveAppSections(mAppId, jObject);
				}
				ArrayList<SectionModel> list = JsonParser.getInstance().getSectionList(jObject);
				createSectionList(list);
				
			}
		}

		@Override
		protected void failed(String command, JSONObject jObject) {
			// Any failed command ends the progress view, so the user can try again.
			CommonUI.hideProgressView2();
		}

		@Override
		protected void otherHandleMessage(Message msg) {
			// what 1: a request did not reach the server, which HttpHandler has already said.
			if (msg.what == 1) {
				CommonUI.hideProgressView2();
			}
		}
	};
	
	/**
	 * A null list leaves the buttons as they are. Otherwise all four are hidden, then each section
	 * whose secname matches shows its button and tags it for the click listener; for example,
	 * [photo, music] leaves music and photo visible and hides video and whisper. Unknown names are
	 * ignored, and a repeated name leaves the later model on the tag.
	 */
	private void createSectionList(List<SectionModel> list ) {
		if(list != null) {
			findViewById(R.id.btn_column_music).setVisibility(View.GONE);
			findViewById(R.id.btn_column_photo).setVisibility(View.GONE);
			findViewById(R.id.btn_column_video).setVisibility(View.GONE);
			findViewById(R.id.btn_column_whisper).setVisibility(View.GONE);
			if(list != null) {
				for(SectionModel model : list) {
					if("music".equals(model.getSecname())) {
						findViewById(R.id.btn_column_music).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_column_music).setTag(model);
					} else if("video".equals(model.getSecname())) {
						findViewById(R.id.btn_column_video).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_column_video).setTag(model);
					} else if("photo".equals(model.getSecname())) {
						findViewById(R.id.btn_column_photo).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_column_photo).setTag(model);
					} else if("whisper".equals(model.getSecname())) {
						findViewById(R.id.btn_column_whisper).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_column_whisper).setTag(model);
					}
				}
			}
		}
	}
	/**
	 * show() comes before setContentView so the custom layout replaces the content the dialog
	 * installs when shown; cancel keeps the screen, ensure closes it.
	 */
	private void showExitAlertDialog() {
		AlertDialog alerDialog=new AlertDialog.Builder(this).create();
		alerDialog.show();
		Window window=alerDialog.getWindow();
		window.setContentView(R.layout.alertdialog_view);
		window.setBackgroundDrawableResource(R.color.transparent);
		((TextView) window.findViewById(R.id.tv_alertdialog_title)).setText("提示");
		((TextView) window.findViewById(R.id.tv_alertdialog_content)).setText("放弃创建应用？");
		Button btnCancel=(Button) window.findViewById(R.id.btn_alertdialog_cancel);
		Button btnEnsure=(Button) window.findViewById(R.id.btn_alertdialog_ensure);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alerDialog.cancel();
			}
		});
		btnEnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alerDialog.dismiss();
				MyApplication.getInstance().removeActivity(AppHomeEditActivity.this);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a popup open only closes the popup and consumes the key; otherwise back goes
		// on to onBackPressed.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera photo is cropped from the icon file into the thumb file; a cancel leaves
		// everything unchanged.
		if (requestCode == REQUEST_CODE_PHOTO_CAMERA) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            Uri originalUri = Uri.fromFile(new File(FileUtils.getAppIconFilePath()));
            Uri showUri = Uri.fromFile(new File(FileUtils.getAppIconThumbFilePath()));  
            // 裁剪照片
            startPhotoZoom(originalUri,showUri);
		}

		if (requestCode == REQUEST_CODE_PHOTO_ALBUM) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            Uri showUri = Uri.fromFile(new File(FileUtils.getAppIconThumbFilePath()));  
            // The album image is cropped straight from its content URI into the same thumb file.
            startPhotoZoom(data.getData(),showUri);
		}

		if (requestCode == REQUEST_PHOTO_COMPRESS) {
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			// The icon counts as chosen for build; the preview is redrawn only when the thumb file
			// exists.
			isIconChange = true;

			// 显示到界面上
			File iconFile = new File(FileUtils.getAppIconThumbFilePath());
			if (iconFile.exists()) {
				Bitmap bitmap = PhotoFile.compressToIcon(FileUtils.getAppIconThumbFilePath());
				mRcIv.setImageBitmap(bitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 开始裁剪
    public void startPhotoZoom(Uri showUri, Uri uploadUri) {  
        // Asks a crop activity for a 1:1 square scaled to 512x512 PNG, written to uploadUri rather
        // than returned as bitmap data; the result arrives as REQUEST_PHOTO_COMPRESS.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(showUri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);//X方向上的比例  
        intent.putExtra("aspectY", 1);//Y方向上的比例  
        intent.putExtra("outputX", 512);  
        intent.putExtra("outputY", 512);  
        intent.putExtra("scale", true);  
        intent.putExtra("return-data", false);//是否将数据保留在Bitmap中返回  
        intent.putExtra("output", uploadUri);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());  
        intent.putExtra("noFaceDetection", true); // no face detection  
        startActivityForResult(intent, REQUEST_PHOTO_COMPRESS);  
    }  

    @Override
	public void onBackPressed() {
		// Leaving an existing app closes at once; leaving creation asks first.
		if(mAppId != null) {
			MyApplication.getInstance().removeActivity(AppHomeEditActivity.this);
		} else {
			showExitAlertDialog();
		}
	}
}
