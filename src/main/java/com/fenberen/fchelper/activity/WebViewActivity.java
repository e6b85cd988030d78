/*
 * Shows a web page in an embedded WebView, taking its address from the launching intent's "url"
 * extra, under a title bar whose left button closes the screen. onCreate turns JavaScript on and
 * adds a small script bridge. It installs a client that keeps ordinary links inside the view and
 * sends "iting:" links and downloads to other apps through ACTION_VIEW intents. A progress bar
 * hides once a load reaches 100, and the back key steps back through the WebView history before
 * closing the activity.
 */
package com.fenberen.fchelper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberen.fchelper.R;
import com.fenberen.fchelper.callback.TitleBarTouchListener;

public class WebViewActivity extends BaseActivity {
	
	/**
	 * Target address read from the intent in onCreate; it is null when the extra is absent.
	 */
	private String mURL = null;
	private ProgressBar mProgress = null;
	private WebView mWebView;
	
	/**
	 * Created on the main thread so that bridge calls arriving from page script can be posted back
	 * to it before touching the WebView.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		initTitleBar();
		
		mURL = getIntent().getStringExtra("url");
		mProgress = (ProgressBar)findViewById(R.id.webview_progress); 		 
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.setOnKeyListener(KeyListerner);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // On API 11 and later these three named interfaces are removed from the view, so page
        // script cannot reach objects by those names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
        // The bridge is exposed only from API 17, where page script can call just the methods
        // marked @JavascriptInterface; a page calling demo.clickOnAndroid() gets its own wave()
        // function run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new Object(){  
                @JavascriptInterface
                public void clickOnAndroid() {  
                    // Bridge methods are not called on the UI thread, so the loadUrl call is
                    // posted through mHandler instead of being made directly.
                    mHandler.post(new Runnable() {  
                        public void run() {  
                            mWebView.loadUrl("javascript:wave()");
                        }  
                    });  
                }  
            }, "demo");
        }
        mWebView.setWebViewClient(new WebViewClient(){  
            // Returning true means the WebView never navigates on its own: "iting:" addresses go
            // to whichever app handles them, and everything else is reloaded into this same view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                if(url.startsWith("iting:")){  
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
                    startActivity(intent);
                } else {  
                    view.loadUrl(url);  
                }
                return true;  
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {  
            public void onProgressChanged(WebView view, int newProgress) {  
            	mProgress.setProgress(newProgress);
                // The bar is never made visible again, so later pages opened in this screen load
                // without it.
                if (newProgress == 100) {  
                    mProgress.setVisibility(View.GONE);  
                }  
            }  
        });
        mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 点击下载时启动浏览器下载
				Uri uri = Uri.parse(url);
				// Only the URL is used; the user agent, disposition, type and length arguments are
				// ignored.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
        // Loading starts after every client and listener is set, so the first page already passes
        // through them.
        mWebView.loadUrl(mURL);
	}
	
	/**
	 * The left button becomes a back icon that finishes the activity, the center shows the title,
	 * and the right button is removed from the layout.
	 */
	private void initTitleBar(){
		Button btnLeft = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_left);
		Button btnRight = (Button)findViewById(R.id.common_titlebar).findViewById(R.id.btn_titlebar_top_right);
		TextView tv = (TextView)findViewById(R.id.common_titlebar).findViewById(R.id.tv_titlebar_top_center);
		
		btnLeft.setText("");
		btnLeft.setBackgroundResource(R.drawable.titlebar_back);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
		tv.setText("下载");
		btnRight.setVisibility(View.GONE);
		btnLeft.setOnTouchListener(new TitleBarTouchListener());
	}
	
	/**
	 * Catches back presses while the WebView has focus; acting only on ACTION_UP counts each press
	 * once instead of on both key down and key up.
	 */
	View.OnKeyListener KeyListerner=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag=false;
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                // Example: after following two links, two back presses return to the first page
                // and a third finishes the activity.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                } else {
                    backClick();
                }
            }
            return flag;
        }
};
	
	private void backClick() {
    	finish();
    }
}
