/*
 * Shows a full-screen web page from the "url" extra, with JavaScript on and link clicks kept
 * inside the same WebView. A "mode" extra of 1 turns the screen to landscape on resume. On Android
 * 4.2 and later, page script gets a "demo" bridge whose clickOnAndroid call makes the page run its
 * own wave() function.
 */
package com.myapp.youxin.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.myapp.youxin.R;

public class WebViewActivity  extends Activity{
    private String url;
    private String title;
    private WebView mWebView;
	private int mode;

    private Handler mHandler = new Handler();

    @SuppressLint("JavascriptInterface") 
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		mode = getIntent().getIntExtra("mode", 0);
		
		// Window features must be requested before setContentView, so this comes before the layout
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_web);
	    
        mWebView = (WebView) findViewById(R.id.webview);
        
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Before Android 4.2 page script reaches every public method of the bridge, getClass()
        // included, so the bridge is added only from 4.2 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        mWebView.addJavascriptInterface(new Object() {
            public void clickOnAndroid() {
                // Bridge calls arrive on a background thread, so the WebView call is posted
                // through mHandler, which was created on the main thread with the activity.
                mHandler.post(new Runnable() {
                    public void run() {
                    	mWebView.loadUrl("javascript:wave()");
                    }
                });
            }
        }, "demo");
        }
        mWebView.loadUrl(url);
        Log.d("out", url);
        
        mWebView.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                return true;
            }
        });
    }
    
    /**
	 * 横屏
	 */
	@Override 
	protected void onResume() {
		// Landscape is requested only when not already set, since an orientation change can
		// restart the activity; any mode other than 1 leaves orientation alone.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if(mode == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		super.onResume();
	}
}
