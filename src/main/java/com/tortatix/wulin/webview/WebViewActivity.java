/*
 * Shows one URL in a WebView under a toolbar with back, forward, stop/refresh and close controls.
 * openWebViewActivity passes the url and orientation as intent extras, and onCreate reads them
 * back. onCreate runs window setup, then view setup, then loading. MyWebViewClient switches the
 * toolbar between its loading and idle states, and re-reads the history state after each page
 * finishes. Subclasses can override openUrl, initOrientation, initView and onInitViewDataAndAction
 * to change the flow.
 */
package com.tortatix.wulin.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelnotec.twwl.R;

/**
 * 页面使用WebView加载网页
 *
 */
public class WebViewActivity extends Activity {
	protected WebViewControlLayout mControlLayout;
	protected ProgressBar mProgressBar;
	protected WebView mWebView;
	private static final int REFLECT_LAYER = 2;
	/**
	 * orientation is an ActivityInfo SCREEN_ORIENTATION_* constant, used as-is by initOrientation.
	 */
	public static void openWebViewActivity(Context cxt,int orientation,String url){
		Intent intent = new Intent();
		intent.setClass(cxt, WebViewActivity.class);
		intent.putExtra("orientation", orientation);
		intent.putExtra("url", url);
		cxt.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because requestWindowFeature has to be called before setContentView
		// runs in initView.
		initConfiguration();
		initView();
		// Runs last because mWebView is only assigned during initView.
		openUrl();
	}

	private void initConfiguration() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initOrientation();
	}
	protected void openUrl() {
		String url = getIntent().getStringExtra("url");
		mWebView.loadUrl(url);
	}

	protected void initOrientation() {
		// Falls back to landscape when the caller gave no orientation.
		int orientation = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
		setRequestedOrientation(orientation);
	}

	protected void initView() {
		setContentView(R.layout.fragment_webview);
		// getContentView returns the first child of the content frame, which is the root inflated
		// from fragment_webview.
		initViews(getContentView(this));
		initViewDataAndAction();
	}
	
	private void initViews(View view){
		mControlLayout = (WebViewControlLayout)view.findViewById(R.id.webview_control);
		mProgressBar  = (ProgressBar) view.findViewById(R.id.webview_progressbar);
		mWebView  = (WebView) view.findViewById(R.id.mywebview);
	}
	/**
	 * （必须在Activity中调用）
	 * 获取 Activity 持有 View 的 根布局，根布局的内容可以使XML的内容，也可以使直接用Java代码写的布局
	 * @param ac Activity
	 * @return View 根布局
	 */
	public static View getContentView(Activity ac) {
		// Assumes the content frame is a FrameLayout, and gives null from getChildAt if no content
		// view has been set yet.
		return ((FrameLayout) ((ViewGroup) (ac.getWindow().getDecorView()))
				.findViewById(android.R.id.content)).getChildAt(0);
	}
	private void initViewDataAndAction() {
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Returning false leaves the touch unconsumed, so the WebView still handles scrolling and
		// taps itself.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mControlLayout.setGoBackListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The history check keeps a tap on a disabled-looking button from doing anything
				// when there is no history.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mControlLayout.setGoForwardListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		mControlLayout.setStopListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				mWebView.stopLoading();
			}
		});
		mControlLayout.setRefreshListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		mControlLayout.setDeleteListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				finish();
			}
		});
		// Called before openUrl, when the history is still empty, so back and forward typically
		// start disabled.
		setWebViewControlLayout();
		onInitViewDataAndAction();
	}
	@Override 
	public void onBackPressed() {
		// super is not called, so the back key only walks history and never closes the activity;
		// the close control calls finish instead.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}
	/**
	 * Hook for subclasses; an override that skips these calls loses progress updates and toolbar
	 * state changes.
	 */
	protected void onInitViewDataAndAction() {
		mWebView.setWebViewClient(new MyWebViewClient() );
		mWebView.setWebChromeClient(new MyWebChromeClient());
		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);
	}

	protected void setWebViewControlLayout() {
		mControlLayout.setGoBackEnableState(mWebView.canGoBack());
		mControlLayout.setGoForwardEnableState(mWebView.canGoForward());
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView webView, String url) {
			// The progress bar is updated only inside this check, together with the control
			// layout.
			if (mControlLayout != null) {
				mControlLayout
						.setRefreshImageViewState(false);
				mProgressBar.setVisibility(View.GONE);

			}
			// Runs on every page finish, so back and forward enable states follow each history
			// change.
			setWebViewControlLayout();

		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
			if (mControlLayout != null) {
				// true puts the toolbar in its loading state, showing stop in place of refresh.
				mControlLayout.setRefreshImageViewState(true);
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	protected class MyWebChromeClient extends WebChromeClient{
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {	
			super.onProgressChanged(view, newProgress);
			//显示进度条
			mProgressBar.setProgress(newProgress);
	    }
	}
}
