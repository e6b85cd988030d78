/*
 * Builds the screen for writing a whisper: text with inline expression images, an optional photo
 * from the camera or the album, and an optional voice clip of up to 60 seconds recorded by holding
 * a button. The camera, album and recorder write their results to fixed paths given by mFileUtils.
 * Publishing checks those files, uploads each one through "common/upload", and counts the pending
 * uploads in mNumOfUploadFiles. The success handler lowers that count and, once it reaches zero,
 * sends "whisper/addItem" with the returned URLs. Recording is shared by the long-click listener,
 * the touch listener and the one-second runnable through isLongClick, isRecordFinish, mTime and
 * mMediaRecorder.
 */
package com.fenberen.fchelper.activity.whisper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.bean.FileUploadResponseModel;
import com.fenberen.fchelper.bean.StatusCodeModel;
import com.fenberen.fchelper.callback.TitleBarTouchListener;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.CommonUI;
import com.fenberen.fchelper.utils.FcTextUtils;
import com.fenberen.fchelper.utils.FileUtils;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.IMToastUtils;
import com.fenberen.fchelper.utils.ImageUtils;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * 添加私语
 */
public class WhisperEditActivity extends BaseActivity implements ExpressionCallBack{

	/**
	 * Read from the "appid" intent extra in init() and passed to every apiWhisperAdd call,
	 * together with mColumnid.
	 */
	private String mAppid = null;
	private String mColumnid = null;
	private Button mBtnTitleBarLeft = null;
	private Button mBtnTitleBarRight = null;
	private EditText mEtContent = null;
	private TextView mTvCharNum = null;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album pick.
	 */
	private static final int REQUEST_CODE_PHOTO_CAMERA = 1;		//拍照标识
	private static final int REQUEST_CODE_PHOTO_ALBUM = 2;		//相册标识
	/**
	 * Passed to setResult only after the server confirms the whisper was added.
	 */
	public static final int ACTIVITY_RESULT_CODE = 1;
	private Handler mHandler = null;
	/**
	 * Seconds recorded so far. Reset to 0 at each long press and raised by the runnable once per
	 * second.
	 */
	private int mTime = 0;
	private TextView mTvTime = null;
	private ImageButton mIbtnRecord = null;
	private ImageView mIvDeletePhoto = null;
	private ImageView mIvAddPhoto = null;
	/**
	 * True once a recording has stopped. It enables playback taps and blocks a new long-press
	 * recording until the user deletes the clip.
	 */
	private boolean isRecordFinish = false;
	private MediaRecorder mMediaRecorder = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * URLs returned by uploads in the current publish attempt. Publishing resets them to null
	 * before any upload starts.
	 */
	private String mResponseVoiceUrl = null;
	private String mResponseImageUrl = null;
	
	/**
	 * Number of uploads started but not yet answered. The success handler submits the whisper only
	 * when this drops back to zero.
	 */
	private int mNumOfUploadFiles = 0;
	private ViewPager mViewPager = null;
	/**
	 * Pulsing animations shown around the record button while recording; built once in
	 * initAnimation.
	 */
	private AnimationSet mAnimationSetBig = null;
	private AnimationSet mAnimationSetSmall = null;
	private FileUtils mFileUtils = null;
	
	
	/*
	 * 提交：提交前判断是否有图片，录音文件
	 * 有的话先调接口上传，然后再提交私语
	 */
	
	//点击监听
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    	// Shared by the camera and album cases; each click assigns a fresh intent before using it.
    	Intent intent = null;
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_titlebar_top_left:	//返回
				MyApplication.getInstance().removeActivity(WhisperEditActivity.this);
				break;
			case R.id.btn_titlebar_top_right:	//发表
				// toString() on the text never returns null, so only the length test decides
				// whether anything was typed.
				if(mEtContent.getText().toString() != null && mEtContent.getText().toString().length() > 0){
					CommonUI.showProgressView2(WhisperEditActivity.this);
					mNumOfUploadFiles = 0;
					// Clearing these keeps URLs from an earlier, failed attempt out of this
					// submission.
					mResponseImageUrl = mResponseVoiceUrl = null;
					//上传图片
					if(mFileUtils.isWhisperImageFileExists()){
						new WebServiceAPI(WhisperEditActivity.this).apiCommonUpload(mHttpHandler, "photo", 
								FcTextUtils.getUploadFileName(mFileUtils.getWhisperImagePath()), mFileUtils.getWhisperImagePath());
						// Counted after the request is made; the count is read only later, in the
						// success callback of mHttpHandler.
						mNumOfUploadFiles++;
					}
					//上传录音文件
					if(mFileUtils.isWhisperVoiceFileExists()){
						new WebServiceAPI(WhisperEditActivity.this).apiCommonUpload(mHttpHandler, "music", 
								FcTextUtils.getUploadFileName(mFileUtils.getWhisperVoicePath()), mFileUtils.getWhisperVoicePath());
						mNumOfUploadFiles++;
					}
					// With no photo and no voice file there is nothing to upload, so the whisper
					// is submitted at once with empty image and voice arguments.
					if(!mFileUtils.isWhisperImageFileExists() && !mFileUtils.isWhisperVoiceFileExists()){
						try{
						//没有任何文件则提交发帖
						String html = Html.toHtml(mEtContent.getText()).toString();
						// Html.toHtml wraps the text in paragraph tags and encodes entities;
						// unescaping and removing the tags leaves plain text plus any expression
						// img tags. For example "hi" becomes "<p dir="ltr">hi</p>" plus a newline,
						// then "hi" plus a newline.
						String content = StringEscapeUtils.unescapeHtml(html).replace("<p dir=\"ltr\">", "").replace("</p>", "").replace("<p dir=ltr>", "");
						// Drops the single newline that toHtml adds after the closing paragraph,
						// so "hi" plus a newline is sent as "hi".
						if(content.endsWith("\n") && content.length() > 0){
							content = content.substring(0, content.length()-1);
						}
						new WebServiceAPI(WhisperEditActivity.this).apiWhisperAdd(mHttpHandler, mAppid, mColumnid, content, null, "2", "", "2", "");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					IMToastUtils.showShort(WhisperEditActivity.this, "请先填写私语内容。");
				}
				break;
			// Tapping the text field closes every panel and resets the record toggle icon before
			// asking for the keyboard.
			case R.id.et_whisper_content:	//输入框
				findViewById(R.id.rl_record).setVisibility(View.GONE);
				findViewById(R.id.rl_photo).setVisibility(View.GONE);
				findViewById(R.id.rl_expression).setVisibility(View.GONE);
				findViewById(R.id.btn_whisper_keyboard_record).setBackgroundResource(R.drawable.whisper_keyboard_record);
				//打开键盘
				showKeyboard(mEtContent);
				break;
			case R.id.btn_whisper_keyboard_record:	//点开录音视图
				// Toggle: a visible record panel is closed in favour of the keyboard; otherwise
				// the keyboard is hidden and the record panel takes its place. Whenever a panel
				// opens, the other two close.
				if(findViewById(R.id.rl_record).getVisibility() == View.VISIBLE){
					findViewById(R.id.rl_record).setVisibility(View.GONE);
					findViewById(R.id.rl_photo).setVisibility(View.GONE);
					findViewById(R.id.rl_expression).setVisibility(View.GONE);
					//打开键盘
					showKeyboard(mEtContent);
					findViewById(R.id.btn_whisper_keyboard_record).setBackgroundResource(R.drawable.whisper_keyboard_record);
				}else{
					closeKeyboard();
					findViewById(R.id.rl_record).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_photo).setVisibility(View.GONE);
					findViewById(R.id.rl_expression).setVisibility(View.GONE);
					findViewById(R.id.btn_whisper_keyboard_record).setBackgroundResource(R.drawable.whisper_keyboard_keyboard);
				}
				break;
			case R.id.btn_whisper_keyboard_picture:		//点开照片视图
				if(findViewById(R.id.rl_photo).getVisibility() == View.VISIBLE){
					findViewById(R.id.rl_photo).setVisibility(View.GONE);
					//打开键盘
					showKeyboard(mEtContent);
				}else{
					closeKeyboard();
					findViewById(R.id.rl_photo).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_record).setVisibility(View.GONE);
					findViewById(R.id.rl_expression).setVisibility(View.GONE);
					findViewById(R.id.btn_whisper_keyboard_record).setBackgroundResource(R.drawable.whisper_keyboard_record);
				}
				break;
			case R.id.btn_whisper_keyboard_camera:	//点击拍照
				// Opens the photo panel first so the thumbnail that onActivityResult sets is on
				// screen.
				if(findViewById(R.id.rl_photo).getVisibility() == View.GONE){
					closeKeyboard();
					findViewById(R.id.rl_photo).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_record).setVisibility(View.GONE);
					findViewById(R.id.rl_expression).setVisibility(View.GONE);
					findViewById(R.id.btn_whisper_keyboard_record).setBackgroundResource(R.drawable.whisper_keyboard_record);
				}
				//删除原照片文件
				mFileUtils.deleteCameraImageFile();
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the full picture to CAMERA_IMAGE_PATH. onActivityResult
				// reads that file and ignores the returned intent data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtils.CAMERA_IMAGE_PATH)));
				startActivityForResult(intent, REQUEST_CODE_PHOTO_CAMERA);
				break;
			case R.id.btn_whisper_keyboard_expression:		//表情
				if(findViewById(R.id.rl_expression).getVisibility() == View.VISIBLE){
					findViewById(R.id.rl_expression).setVisibility(View.GONE);
					//打开键盘
					showKeyboard(mEtContent);
				}else{
					closeKeyboard();
					findViewById(R.id.rl_expression).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_record).setVisibility(View.GONE);
					findViewById(R.id.rl_photo).setVisibility(View.GONE);
					findViewById(R.id.btn_whisper_keyboard_record).setBackgroundResource(R.drawable.whisper_keyboard_record);
				}
				break;
			case R.id.iv_photo:		//弹出相册
				// The album pick returns a content URI, which onActivityResult turns into a file
				// path.
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
				break;
			case R.id.iv_delete_photo:		//删除图片按钮
				// Restores the add-photo slot: clickable again, placeholder image, and the delete
				// icon hidden.
				mIvAddPhoto.setClickable(true);
				mIvAddPhoto.setImageResource(R.drawable.add_photo);
				mIvDeletePhoto.setVisibility(View.GONE);
				//删除相册或拍照保存的图片
				mFileUtils.deleteWhisperImageFile();
				break;
			case R.id.ibtn_init_record:		//点击播放录音
				// Taps do nothing before a recording exists, because recording itself is driven by
				// long press and touch, not by click.
				if(isRecordFinish == true){
					if(mMediaPlayer.isPlaying()){
						mIbtnRecord.setImageResource(R.drawable.whisper_play);
						mMediaPlayer.stop();
					}else{
						if(!new File(mFileUtils.getWhisperVoicePath()).exists()){
							IMToastUtils.showShort(WhisperEditActivity.this, "找不到录音文件。");
						}else{
							mIbtnRecord.setImageResource(R.drawable.whisper_stop);
							try{
								// reset() returns the player to its idle state, so setDataSource
								// works again after an earlier stop or completion.
								mMediaPlayer.reset();
								mMediaPlayer.setDataSource(mFileUtils.getWhisperVoicePath());
								mMediaPlayer.prepare();
								mMediaPlayer.start();
							}catch(IllegalArgumentException e){
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case R.id.btn_init_rerecord:		//点击删除录音
				// Clears every recording flag and deletes the voice file, so the next long press
				// records a new clip to the same path.
				findViewById(R.id.btn_init_rerecord).setVisibility(View.INVISIBLE);
				isRecordFinish = false;
				isLongClick = false;
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
				}
				mIbtnRecord.setImageResource(R.drawable.whisper_recording);
				mTvTime.setText("按住录音");
				mFileUtils.deleteWhisperVoiceFile();
				break;
			default:break;
			}
		}
	};
	/**
	 * True from the start of a long-press recording until the finger lifts or the timer stops it.
	 */
	boolean isLongClick = false;
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Once a clip exists, long presses are ignored until it is deleted with the rerecord
			// button.
			if(isRecordFinish == false) {
				isLongClick = true;
				mTime = 0;
				beginRecord();
				// beginRecord sets mMediaRecorder to null when it cannot start, so no timer is
				// scheduled.
				if(mMediaRecorder == null){	// 录音失败，不计时
					isLongClick = false;
					return true;
				}
				mTvTime.setText("00:0" + String.valueOf(mTime));
				// The first tick comes one second later and shows "00:01".
				mHandler.postDelayed(runnable, 1000);
			}
			return true;
		}
	};
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Lifting the finger only sets isRecordFinish. The recorder actually stops at the
			// runnable's next tick, up to one second later.
			if(isLongClick){
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:	//抬起时结束录制
					isRecordFinish = true;
					isLongClick = false;
					break;
				default:
					break;
				}
			}
			// Returning false lets the button's own click and long-click detection still see the
			// events.
			return false;
		}
	};
	
	//录音计时，结束后停止录音
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Formats the elapsed time: 5 shows "00:05", 42 shows "00:42", and 60 shows "01:00".
			mTime++;
			if(mTime<10){
				mTvTime.setText("00:0" + String.valueOf(mTime));
			}else if(mTime<60){
				mTvTime.setText("00:" + String.valueOf(mTime));
			}else{
				mTvTime.setText("01:00");
			}
			// Reschedules itself every second until 60 seconds pass or the finger lifts; either
			// case ends in the stop branch.
			if(mTime<60 && isRecordFinish == false){
				mHandler.postDelayed(this, 1000);
			}else{	//停止录音
				isRecordFinish = true;
				isLongClick = false;
				stopRecord();
				// The rerecord button appears only once a clip is finished.
				findViewById(R.id.btn_init_rerecord).setVisibility(View.VISIBLE);
				mIbtnRecord.setImageResource(R.drawable.whisper_play);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whisper_edit);
		// The window resizes for the keyboard, keeping the toolbar and panels above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
		mFileUtils = new FileUtils();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new player each time the screen starts, paired with the release in onStop.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends, the icon goes back to play and the player is stopped, so the
				// next tap takes the reset-and-prepare path.
				mIbtnRecord.setImageResource(R.drawable.whisper_play);
				mMediaPlayer.stop();
			}
		});
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mMediaPlayer != null){
			// Only a playing recording is stopped: stop() on a player that never played is an
			// invalid call. release() frees it in any state.
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving while the record button is still held ends the recording and its timer here.
		mHandler.removeCallbacks(runnable);
		stopRecord();
	}
	
	private void init() {
		// Registered with the application's activity list; the back button and a successful submit
		// both leave through removeActivity.
		MyApplication.getInstance().addActivity(this);
		mAppid = getIntent().getStringExtra("appid");
		mColumnid = getIntent().getStringExtra("columnid");
		// Used only to post and remove the recording timer runnable.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		// initTitleBar and initViews set the fields that initViewListener attaches listeners to,
		// so they must run before it.
		initTitleBar();
		initViewPager();
		initViews();
		initViewListener();
		initAnimation();
	}
	
	private void initTitleBar(){	//初始化标题栏
		mBtnTitleBarLeft = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
		mBtnTitleBarRight = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
		//左边按钮
		mBtnTitleBarLeft.setBackgroundResource(0);
		mBtnTitleBarLeft.setText("取消");
		//右边按钮
		mBtnTitleBarRight.setBackgroundResource(0);
		mBtnTitleBarRight.setText("发表");
		//标题
		((TextView)findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center)).setText("添加私语");
		//标题栏按钮触摸监听
		mBtnTitleBarLeft.setOnTouchListener(new TitleBarTouchListener());
		mBtnTitleBarRight.setOnTouchListener(new TitleBarTouchListener());
	}
	//初始化视图
	private void initViews(){
		mTvTime = (TextView)findViewById(R.id.tv_time);
		mIbtnRecord = (ImageButton)findViewById(R.id.ibtn_init_record);
		mTvCharNum = (TextView)findViewById(R.id.tv_char_num);
		mEtContent = (EditText)findViewById(R.id.et_whisper_content);
		mEtContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remaining count out of 300; for example, 12 typed characters show
				// "可输入字数288/300".
				int num = 300 - s.toString().length();
				((TextView)findViewById(R.id.tv_char_num)).setText("可输入字数" + num + "/300");
			}
		});
		mIvDeletePhoto = (ImageView)findViewById(R.id.iv_delete_photo);
		// The add-photo image is looked up inside the photo panel; it doubles as the thumbnail for
		// the chosen picture.
		mIvAddPhoto = (ImageView)findViewById(R.id.rl_photo).findViewById(R.id.iv_photo);
	}
	
	//设置表情滑动
	private void initViewPager(){
		//设置表情滑动
		mViewPager = (ViewPager) findViewById(R.id.vp_expression);
		mViewPager.setAdapter(new ExpFragmentAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the page dots below the expression pager in step with the visible page.
				setNavCircular(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	//页码
	private void setNavCircular(int position){
		// Six dots, matching the six expression pages the adapter creates; only the dot at
		// position is drawn black.
		int[] ids = {R.id.view_circular_0, R.id.view_circular_1, R.id.view_circular_2,R.id.view_circular_3,R.id.view_circular_4,R.id.view_circular_5};
		for(int i=0; i<ids.length; i++){
			if(position == i){
				findViewById(ids[i]).setBackgroundResource(R.drawable.shape_circular_black);
			}else{
				findViewById(ids[i]).setBackgroundResource(R.drawable.shape_circular_grey);
			}
		}
	}
	
	private void initAnimation(){
		//动画
		Animation alphaBig = new AlphaAnimation(1.0f, 0.3f);
		alphaBig.setRepeatCount(Animation.INFINITE);
		alphaBig.setDuration(1500);
		Animation scaleBig = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleBig.setRepeatCount(Animation.INFINITE);
		scaleBig.setDuration(1500);
		mAnimationSetBig = new AnimationSet(true);
		mAnimationSetBig.addAnimation(alphaBig);
		mAnimationSetBig.addAnimation(scaleBig);
		
		Animation alphaSmall = new AlphaAnimation(1.0f, 0.5f);
		alphaSmall.setRepeatCount(Animation.INFINITE);
		alphaSmall.setDuration(1000);
		Animation scaleSmall = new ScaleAnimation(0.6f, 1.1f, 0.6f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleSmall.setRepeatCount(Animation.INFINITE);
		scaleSmall.setDuration(1000);
		mAnimationSetSmall = new AnimationSet(true);
		mAnimationSetSmall.addAnimation(alphaSmall);
		mAnimationSetSmall.addAnimation(scaleSmall);
	}
    
    private void initViewListener(){
    	//标题栏监听
    	mBtnTitleBarLeft.setOnClickListener(mOnClickListener);
    	mBtnTitleBarRight.setOnClickListener(mOnClickListener);
    	//点击输入框
    	mEtContent.setOnClickListener(mOnClickListener);
    	//点开图片
    	findViewById(R.id.btn_whisper_keyboard_picture).setOnClickListener(mOnClickListener);
    	//点开录音
    	findViewById(R.id.btn_whisper_keyboard_record).setOnClickListener(mOnClickListener);
    	//点开表情
    	findViewById(R.id.btn_whisper_keyboard_expression).setOnClickListener(mOnClickListener);
    	//点击拍照
    	findViewById(R.id.btn_whisper_keyboard_camera).setOnClickListener(mOnClickListener);
    	//相册
    	mIvAddPhoto.setOnClickListener(mOnClickListener);
    	//删掉照片
    	mIvDeletePhoto.setOnClickListener(mOnClickListener);
    	//开始录音
		mIbtnRecord.setOnClickListener(mOnClickListener);
		// One button carries three listeners: a tap plays the clip, a long press starts recording,
		// and the touch listener catches the finger lifting.
		mIbtnRecord.setOnTouchListener(mOnTouchListener);
		mIbtnRecord.setOnLongClickListener(mOnLongClickListener);
		//点击删除录音
		findViewById(R.id.btn_init_rerecord).setOnClickListener(mOnClickListener);
    }
    
    @Override
	public void appendExpression(String url, Html.ImageGetter imageGetter) {
		// Inserts the expression as an image span. At publish time Html.toHtml turns it back into
		// an img tag carrying this url.
		mEtContent.append(Html.fromHtml("<img src=\"" + url + "\"/>", imageGetter, null));
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled capture leaves any earlier photo in place.
		if(requestCode == REQUEST_CODE_PHOTO_CAMERA){	//照相
			if (resultCode == Activity.RESULT_CANCELED) {	
				return;
			}
			try {
				//先删除
				mFileUtils.deleteWhisperImageFile();
				//再保存
				Bitmap bitmap = new ImageUtils().compressImageFile(FileUtils.CAMERA_IMAGE_PATH, mFileUtils.getWhisperImagePath());
				mIvAddPhoto.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//设置可以删除图片了
			if(mFileUtils.isWhisperImageFileExists()){
				//设置相册不可点
				mIvAddPhoto.setClickable(false);
				//设置删除图片的图标可见
				mIvDeletePhoto.setVisibility(View.VISIBLE);
			}
		}else if(requestCode == REQUEST_CODE_PHOTO_ALBUM) {	//相册
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			// The picked image's file path is read from the MediaStore DATA column of the returned
			// content URI. A provider that gives no cursor, no row or no such column tells no path,
			// and the pick is dropped as a cancel is.
			Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor =this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);    
            String path = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;  
            cursor.close();
            if (path == null) {
                return;
            }
            // Same compression step as the camera branch, reading from the album file path.
            Bitmap bitmap = new ImageUtils().compressImageFile(path, mFileUtils.getWhisperImagePath());
            mIvAddPhoto.setImageBitmap(bitmap);
			//设置可以删除图片了
			if(mFileUtils.isWhisperImageFileExists()){
				//设置相册不可点
				mIvAddPhoto.setClickable(false);
				//设置删除图片的图标可见
				mIvDeletePhoto.setVisibility(View.VISIBLE);
			}
		}
		// Called for every request code, including ones this activity does not handle.
		super.onActivityResult(requestCode, resultCode, data);	
	}
	
	//表情页适配器
	class ExpFragmentAdapter extends FragmentPagerAdapter{
		
		/**
		 * Six ExpressionFragments, created eagerly, each told its page number 0 to 5 through the
		 * "page_num" argument.
		 */
		private List<Fragment> list = null;
		
		public ExpFragmentAdapter(FragmentManager fm) {
			super(fm);
			list = new ArrayList<Fragment>();
			int[] page_nums = {0,1,2,3,4,5};
			for(int i = 0; i < page_nums.length; i++){
				Bundle bundle = new Bundle();
				bundle.putInt("page_num", page_nums[i]);
				ExpressionFragment fragment = new ExpressionFragment();
				fragment.setArguments(bundle);
				list.add(fragment);
			}
		}

		@Override
		public Fragment getItem(int position) {
			if(list != null){
				// Positions run from 0 to 5; the pager asks only for positions below getCount.
				return list.get(position);
			}else
				return null;
		}

		@Override
		public int getCount() {
			if(list != null){
				return list.size();
			}else
				return 0;
		}
	}
	
	private void showKeyboard(final View v){
		//打开键盘
		if(v != null){
			// The keyboard request runs 200 ms later on a Timer thread. By then the calling click
			// handler has already changed the panel visibility. The Timer's thread then ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = 
							(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The view's context gives the input method service, because this runs on the
					// Timer thread and not in an activity method.
					inputManager.showSoftInput(v, 0);
					timer.cancel();
				}
			}, 200);
		}
	}
	
	private void closeKeyboard(){
		if(mEtContent != null){
			InputMethodManager imm =
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard by the text field's window token; it works whichever view has
			// focus.
			imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
		}
	}
	
	/**
	 * Starts both pulsing animations before the recorder, so a failed start must hide them again
	 * in stopRecord.
	 */
	private void beginRecord(){
		//设置动画
		findViewById(R.id.iv_whisper_record_anim_small).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_whisper_record_anim_big).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_whisper_record_anim_big).setAnimation(mAnimationSetBig);
		findViewById(R.id.iv_whisper_record_anim_small).setAnimation(mAnimationSetSmall);
		mAnimationSetBig.start();
		mAnimationSetSmall.start();
		// A new recorder each time; output goes to the whisper voice path and replaces any file
		// already there.
		mMediaRecorder = new MediaRecorder();
		try{
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(mFileUtils.getWhisperVoicePath());
			//准备
			mMediaRecorder.prepare();
			//开始录音
			mMediaRecorder.start();
		}catch (Exception e) {	// IOException, or a RuntimeException such as start() gives when the microphone is busy
			e.printStackTrace();
			// The recorder did not start: it is released, and the screen shows no recording.
			mMediaRecorder.release();
			mMediaRecorder = null;
			stopRecord();
			IMToastUtils.showShort(WhisperEditActivity.this, "无法录音，请检查麦克风。");
		}
	}
	/**
	 * Always hides and clears the animations; the recorder is stopped and released only if one is
	 * running.
	 */
	private void stopRecord(){
		findViewById(R.id.iv_whisper_record_anim_big).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_whisper_record_anim_small).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_whisper_record_anim_big).clearAnimation();
		findViewById(R.id.iv_whisper_record_anim_small).clearAnimation();
		if(mMediaRecorder != null){
			// stop() finalises the file at the voice path before release() frees the recorder.
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
	
	/**
	 * Handles the responses to both requests this screen sends; the command string tells which one
	 * answered.
	 */
	Handler mHttpHandler = new HttpHandler(WhisperEditActivity.this,false){
		@Override
		protected void succeed(String command, JSONObject jObject) {
			super.succeed(command, jObject);
			if(command == "whisper/addItem"){
				//把对象、列表数据封装于model实体类中
				StatusCodeModel mStatusCodeModel = JsonParser.getInstance().getStatusCodeInfo(jObject);
				// An unparsable response only hides the progress view, leaving the text on screen.
				if(mStatusCodeModel == null){
					CommonUI.hideProgressView2();
				}else{
					// "1000" confirms the add and closes the screen with ACTIVITY_RESULT_CODE;
					// "1001" keeps the screen open so the user can try again.
					if(mStatusCodeModel.getStatus().equals("1000")){
						CommonUI.hideProgressView2();
						IMToastUtils.showShort(WhisperEditActivity.this, "添加私语成功");
						setResult(ACTIVITY_RESULT_CODE);
						MyApplication.getInstance().removeActivity(WhisperEditActivity.this);		//添加成功后，返回主界面
					}else if(mStatusCodeModel.getStatus().equals("1001")){
						CommonUI.hideProgressView2();
						IMToastUtils.showShort(WhisperEditActivity.this, "添加私语失败，请重新操作。");
					}
				}
			}else if(command == "common/upload"){
				FileUploadResponseModel fileUploadResponseModel = JsonParser.getInstance().getFileUploadResponse(jObject);	//有url和filename
				// An upload counts only when its status is "1"; any other result hides the
				// progress view and sends nothing.
				if(fileUploadResponseModel == null || !fileUploadResponseModel.getStatus().equals("1")){
					CommonUI.hideProgressView2();
				}else{
					// The server's file name shows which upload answered: it is matched against
					// the image path and against the voice upload name, and a match stores the URL
					// and lowers the count.
					String responseFileName = fileUploadResponseModel.getFilename();
					//区分是上传图片还是录音
					if(mFileUtils.getWhisperImagePath().contains(responseFileName)){
						mResponseImageUrl = fileUploadResponseModel.getRes_url();
						mNumOfUploadFiles--;
					}
					if(FcTextUtils.getUploadFileName(mFileUtils.getWhisperVoicePath()).contains(responseFileName)){
						mResponseVoiceUrl = fileUploadResponseModel.getRes_url();
						mNumOfUploadFiles--;
					}
					// Only the last pending upload triggers submission. A file not uploaded in this
					// attempt is passed as null.
					if(mNumOfUploadFiles == 0){
						try{
						String html = Html.toHtml(mEtContent.getText()).toString();
						String content = StringEscapeUtils.unescapeHtml(html).replace("<p dir=\"ltr\">", "").replace("</p>", "").replace("<p dir=ltr>", "");
						if(content.endsWith("\n") && content.length() > 0){
							content = content.substring(0, content.length()-1);
						}
						//开始提交发帖
						new WebServiceAPI(WhisperEditActivity.this).apiWhisperAdd(mHttpHandler, mAppid, mColumnid, content, null, "2", mResponseImageUrl, "2", mResponseVoiceUrl);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		@Override
		protected void failed(String command, JSONObject jObject) {
			// Any failed request ends the attempt: the progress view hides and the pending count
			// resets, so the next publish starts from zero.
			CommonUI.hideProgressView2();
			mNumOfUploadFiles = 0;
		}
	};
}
