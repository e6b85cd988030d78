/*
 * Runs the splash screen's launch path: onCreate reads the installed version name and starts the
 * slide-in animation, and the animation's end checks connectivity and requests the newest version
 * through WebServiceAPI. The reply arrives in httpHandler, which compares the first returned
 * version with the installed one and posts 0 or UPDATE to handler, so login or the update dialog
 * is opened from handler. Accepting the update downloads the APK on a worker thread into the
 * Download folder of external storage. The file's package name and signatures are checked against
 * this app before it is handed to the package installer, and any failure posts DOWN_ERROR.
 */
package com.fenberen.fchelper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenberen.fchelper.activity.BaseActivity;
import com.fenberen.fchelper.activity.LoginActivity;
import com.fenberen.fchelper.bean.UpdateModel;
import com.fenberen.fchelper.service.WebServiceAPI;
import com.fenberen.fchelper.utils.HttpHandler;
import com.fenberen.fchelper.utils.JsonParser;
import com.fenberen.fchelper.utils.SystemWarn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Splash screen: plays the slide-in animation and, when it ends, asks for the newest version if a
 * network is available. The reply leads to login or, through handler messages, to the update flow.
 */
public class LaunchActivity extends BaseActivity implements Animation.AnimationListener{
	/**
	 * Holds the parsed reply of the version request; it is replaced on each reply, and only its
	 * first entry is used.
	 */
	private List<UpdateModel> version = new ArrayList<UpdateModel>();
	/**
	 * Set from the first entry of the reply before the comparison; downLoadApk later reads its
	 * URL, so the download depends on a reply with a non-empty list.
	 */
	private UpdateModel versionInfo;
	private ImageView imgView;
	private Animation animation;
	
	/* 升级对话框 */
	private static final int UPDATE = 1;
	/**
	 * Posted by the download thread when anything in the download fails; the code 0, which has no
	 * constant, leads to login.
	 */
	private static final int DOWN_ERROR = 2;
	
	/**
	 * Installed version name read in onCreate and compared with the server version in httpHandler.
	 */
	private String versionName;
	protected String deptResult;
	
	// 使用消息处理者机制更新UI
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created with the activity on the main thread, so these dialogs,
			// toasts and activity starts run there even when the message comes from the download
			// thread.
			if (msg.what == 0) {
				// 进入登录界面
				loginMain();
			}
			if (msg.what == UPDATE) {
				// 弹出升级对话框
				showUpdateDialog();
			}
			if (msg.what == DOWN_ERROR) {
				SystemWarn.SystemToastWarn(
						LaunchActivity.this, "APP下载错误，请重新再试！", null);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		try {
			// If the lookup fails, versionName stays null. compareVersions then throws in the
			// version check, and that path falls back to login.
			versionName = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must run after setContentView, since it looks up the splash image in that layout.
		initImageView();
	}

	//初始化View图片
	private void initImageView() {
		imgView = (ImageView) this.findViewById(R.id.iv_launch);
		//实例化Animation动画
		animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		//设置动画监听器
		animation.setAnimationListener(this);
		// Starting the animation drives the rest of the launch, because onAnimationEnd sends the
		// version request.
		imgView.startAnimation(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		//判断网络状态
		if (NetWorkStatus()) {
			// Sent only when a network is available; otherwise NetWorkStatus has already shown the
			// settings dialog, and the flow resumes in onActivityResult.
			new WebServiceAPI(this).apiAppVersion(httpHandler);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * 判断网络状态，若网络不可用则弹出个对话窗
	 * @return 网络是否可用
	 */
	protected boolean NetWorkStatus() {
		boolean netSataus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		if (!netSataus) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("网络设置");
			b.setMessage("是否设置网络?");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opening the settings for a result means that coming back calls
					// onActivityResult, which repeats the check.
					Intent mIntent = new Intent("android.settings.WIRELESS_SETTINGS");
					startActivityForResult(mIntent, 0);
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// Declining closes the splash without opening login.
					finish();
				}
			}).show();
		}
		return netSataus;
	}
	
	/**
	 * 进入类登录界面
	 */
	protected void loginMain() {
		Intent it = new Intent(LaunchActivity.this, LoginActivity.class);
		startActivity(it);
		// Finishing the splash keeps Back on the login screen from returning to it.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the network settings: the network is checked again, as when the animation ended.
		onAnimationEnd(animation);
	}

	/**
	 * 返回当前程序版本名称
	 * 
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前程序的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// The version name declared for the installed package; server versions are compared
		// against it.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 下载APK文件
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download runs off the main thread; it updates the progress dialog from there and
		// reports errors back through handler.
		new Thread() {
			@Override
			public void run() {
				try {
					String urlStr = versionInfo.getUrl();
					// The file name is the part of the URL after its last slash, e.g. a URL ending
					// in /app-2.1.apk is saved as app-2.1.apk.
					File file = getFileFromServer(versionInfo.getUrl(), pd, urlStr.substring(urlStr.lastIndexOf("/") + 1));
					// The file is kept only if its package name and signature set match this app;
					// otherwise it is deleted, and the thrown exception leads to the DOWN_ERROR
					// toast.
					if (file != null && !hasOwnSignature(file)) {
						file.delete();
						throw new SecurityException("APK package or signature does not match the installed app");
					}
					
					installApk(file);
				} catch (Exception e) {
					handler.sendEmptyMessage(DOWN_ERROR);
					e.printStackTrace();
				} finally {
					// The dialog is dismissed whether the download succeeded or failed.
					pd.dismiss(); // 结束掉进度条对话框
				}
			}
		}.start();
	}

	/**
	 * 判断APK文件的包名与签名是否与当前程序一致
	 */
	private boolean hasOwnSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			// Archives that cannot be read, unsigned archives and archives for another package all
			// count as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null) {
				return false;
			}
			// Comparing sets ignores order and duplicates, so the archive matches only when it
			// carries exactly the same signatures as the installed app.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// Not finding this app's own package also counts as a mismatch.
			return false;
		}
	}

	/**
	 * 安装APK文件
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// ACTION_VIEW with the package-archive type hands the file to the system installer, and
		// the splash finishes right after.
		startActivity(intent);
		finish();
	}

	/**    
	 * 从服务器中下载APK    
	 * @param path
	 * @param pd
	 * @param fileName
	 * @return
	 * @throws Exception    
	 */
	protected static File getFileFromServer(String path, ProgressDialog pd, String fileName) throws Exception {
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("enter getfilefromserver-->"+path);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			// 5 * 60000 ms gives a five-minute connect timeout.
			conn.setConnectTimeout(5 * 60000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			System.out.println("path---->"+Environment.getExternalStorageDirectory());
			File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Download");
			if (!file.exists()) {
				// mkdir creates only this last folder; the storage root must already exist.
				System.out.println("file--->enter here");
				//目录不存在则创建目录
				file.mkdir();
			}
			File apkFile = new File(file, fileName);
			FileOutputStream fos = new FileOutputStream(apkFile);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			try {
				// Each pass writes only len bytes, since the last chunk is usually shorter than
				// the 1024-byte buffer; e.g. 2500 bytes arrive as 1024, 1024 and 452, and total
				// ends at 2500.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// The streams are closed even when a read or write fails, and the exception still
				// reaches downLoadApk.
				fos.close();
				bis.close();
				is.close();
			}
			return apkFile;
		} else {
			// Without mounted external storage, nothing is downloaded and null is returned.
			return null;
		}
	}
	
	/**
	 * 升级对话框
	 * 
	 * 升级APK对话框，用于使用者确定是否需要升级，若需要则调用相应的下载APK服务器APK
	 */
	protected void showUpdateDialog() {
		// 创建对话框建造者
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本升级");
		builder.setMessage("检测到最新版本,是否更新?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Confirming starts the download; the splash stays open until installApk finishes
				// it.
				downLoadApk();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Cancelling skips the update and goes to login.
				loginMain();
			}
		});
		builder.show();

	}
	
	
	Handler httpHandler = new HttpHandler(this) {  
    	
    	@Override  
        protected void succeed(String command,JSONObject jObject) {  
        	super.succeed(command, jObject);
        	
        	// A null or empty list counts as no update and leads to login.
        	version = JsonParser.getInstance().getVersionInfo(jObject);       	
        	if(version != null && version.size() > 0){
    			try {
    				versionInfo = version.get(0);
    				// Versions are compared part by part as numbers, so "1.10" is newer than "1.9".
    				// A non-numeric version throws and leads to login.
    				if (compareVersions(versionInfo.getVersion(), versionName) > 0) {
    					// 弹出升级对话框
    					handler.sendEmptyMessage(UPDATE);
    				} else {
    					// 进入登录界面
    					handler.sendEmptyMessage(0);
    				}
    			} catch(Exception e) {
    				handler.sendEmptyMessage(0);
    			}
    		} else {
    			handler.sendEmptyMessage(0);
    		}
        }
    };

	/** Dotted versions compared part by part as numbers; a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		// Each version is split at dots; e.g. 1.10 against 1.9 gives 10 - 9 = 1 at the second
		// part, and 2.0 against 2 gives 0 because the missing part is 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// The result is a difference rather than just -1, 0 or 1; only its sign matters to the
			// caller.
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
