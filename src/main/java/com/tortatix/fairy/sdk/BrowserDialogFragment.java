/*
 * Shows a full-screen in-app browser dialog for one URL that is passed in through the arguments
 * bundle. onCreateView finds each view by its resource name through ResourceUtil. initWebView then
 * loads the URL and installs the WebView clients, and bindClickListeners wires up the toolbar
 * buttons. After every finished page the back and forward buttons are enabled or greyed out to
 * match the WebView history, and the chrome client drives the progress bar. onCreateDialog removes
 * the title and sets fullscreen, and the first onStart sizes the window to the display and makes
 * its background transparent.
 */
package com.tortatix.fairy.sdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tortatix.fairy.sdk.util.ResourceUtil;
import com.tortatix.fairy.sdk.locale.LangSwitchableTextView;
import com.tortatix.fairy.sdk.locale.LocaleSwitcher;

/**
 * 内置浏览器对话框
 */
public class BrowserDialogFragment extends DialogFragment {

    /**
     * 后退按钮
     */
    private View backButton;

    /**
     * 前进按钮
     */
    private View forwardButton;

    /**
     * 刷新按钮
     */
    private View refreshButton;

    /**
     * 在浏览器打开按钮
     */
    private LangSwitchableTextView openButton;

    /**
     * 关闭按钮
     */
    private View closeButton;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 加载页面的webview
     */
    private WebView webView;

    /**
     * 是否第一次启动
     */
    private boolean firstStart = true;

    /**
     * 创建实例
     *
     * @param url 需要加载的页面url
     * @return 浏览器对话框
     */
    public static BrowserDialogFragment newInstance(String url) {
        // The URL is kept in the arguments bundle, which the framework restores when it re-creates
        // the fragment; initWebView reads it back under the same "url" key.
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        BrowserDialogFragment fragment = new BrowserDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        String url = getArguments().getString("url");
        // Loading starts here; the two clients set below receive this load's page events and
        // progress.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both buttons are refreshed after every finished page, so their enabled state and
                // image follow the WebView history after each navigation, including ones started
                // from the toolbar.
                updateBackButton();
                updateForwardButton();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown again at each page start because onProgressChanged sets it to
                // GONE when the previous load reached 100.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                // A tapped link opens in this WebView, so back and forward follow it.
                view.loadUrl(request.getUrl().toString());
                // Returning true tells the WebView the app handled the request, so the WebView
                // does not load it a second time after the loadUrl call above.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress of 40 sets the bar to 40, while 100 hides it instead of filling it,
                // and it stays hidden until the next onPageStarted.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    /**
     * 设置按钮图像资源
     *
     * @param imageView  按钮视图
     * @param drawableId 图像资源id
     */
    private void setButtonImage(View imageView, int drawableId) {
        // The cast requires an ImageView; the back and forward views found in onCreateView are the
        // only ones passed here.
        ImageView image = (ImageView) imageView;
        image.setImageResource(drawableId);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks reach goBack only while the button is enabled, which updateBackButton
                // allows only when canGoBack is true; the forward button follows the same rule.
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goForward();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the page currently shown to another app: ACTION_VIEW with the text/html
                // type and the BROWSABLE category lets a browser answer the intent.
                Uri uri = Uri.parse(webView.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/html");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 更新后退点击框
     */
    private void updateBackButton() {
        // After the fragment is detached there is no activity to resolve the drawables, so a late
        // page-finished callback changes nothing.
        if (getActivity() != null) {
            if (webView.canGoBack()) {
                // The "clickable" drawable marks the enabled state and the "click" drawable marks
                // the disabled state; updateForwardButton pairs them the same way.
                setButtonImage(backButton, ResourceUtil.getDrawableId(getActivity(), "fairy_lib_clickable_left"));
                backButton.setEnabled(true);
            } else {
                setButtonImage(backButton, ResourceUtil.getDrawableId(getActivity(), "fairy_lib_click_left"));
                backButton.setEnabled(false);
            }
        }
    }

    /**
     * 更新前进点击框
     */
    private void updateForwardButton() {
        if (getActivity() != null) {
            if (webView.canGoForward()) {
                setButtonImage(forwardButton, ResourceUtil.getDrawableId(getActivity(), "fairy_lib_clickable_right"));
                forwardButton.setEnabled(true);
            } else {
                setButtonImage(forwardButton, ResourceUtil.getDrawableId(getActivity(), "fairy_lib_click_right"));
                forwardButton.setEnabled(false);
            }
        }
    }

    /**
     * 显示对话框
     *
     * @param manager fragment管理器
     */
    public void show(FragmentManager manager) {
        // The dialog is added with an empty tag.
        super.show(manager, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to be called before the dialog gets its content view, which is
            // why it runs here, before DialogFragment attaches the inflated view.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id is looked up by name through ResourceUtil at runtime instead of through
        // compiled R constants.
        int layoutId = ResourceUtil.getLayoutId(getActivity(), "fairy_lib_fragment_web_view");
        View rootView = inflater.inflate(layoutId, container, false);
        int backId = ResourceUtil.getViewId(getActivity(), "fairy_lib_back");
        backButton = rootView.findViewById(backId);
        int forwardId = ResourceUtil.getViewId(getActivity(), "fairy_lib_forward");
        forwardButton = rootView.findViewById(forwardId);
        int refreshId = ResourceUtil.getViewId(getActivity(), "fairy_lib_refresh");
        refreshButton = rootView.findViewById(refreshId);
        int openId = ResourceUtil.getViewId(getActivity(), "fairy_lib_open");
        openButton = (LangSwitchableTextView) rootView.findViewById(openId);
        int closeId = ResourceUtil.getViewId(getActivity(), "fairy_lib_close");
        closeButton = rootView.findViewById(closeId);
        int webViewId = ResourceUtil.getViewId(getActivity(), "fairy_lib_browse");
        webView = (WebView) rootView.findViewById(webViewId);
        int progressId = ResourceUtil.getViewId(getActivity(), "fairy_lib_progress");
        progressBar = (ProgressBar) rootView.findViewById(progressId);
        // The open button gets the id of the fairy_open_in_browse string rather than fixed text.
        openButton.setResId(ResourceUtil.getIdentifier(getActivity(), "fairy_open_in_browse", "string"));
        // Both calls use the fields assigned above, so they must come after every findViewById.
        initWebView();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // firstStart limits the sizing to the first start of this instance; for example, on a
            // 1080x1920 display the window becomes 1080 wide and 1920 high, and later onStart
            // calls leave it as it is.
            if (firstStart) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                window.getAttributes().width = size.x;
                window.getAttributes().height = size.y;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                firstStart = false;
            }
        }
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs once the view exists, so LocaleSwitcher can reach this fragment's views.
        LocaleSwitcher.getInstance().updateFragment(this);
    }
}
