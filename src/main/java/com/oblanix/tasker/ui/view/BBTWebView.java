/*
 * WebView subclass that, while it is being constructed, overlays a thin horizontal ProgressBar at
 * its top and appends an app tag and version name to the user agent. It also enables JavaScript,
 * file access, DOM storage, app cache, web databases and geolocation. onScrollChanged moves the
 * bar by the scroll offset, so it stays at the visible top edge instead of scrolling away with the
 * content. getProgressbar hands the bar to callers that drive its progress. destroy runs its
 * teardown at most once, guarded by isAlive: it clears clients, child views, tag and history
 * before calling the platform destroy.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.oblanix.tasker.R;
import com.oblanix.tasker.common.SysUtils;

@SuppressWarnings("deprecation")
public class BBTWebView extends WebView {

    private static final int FILECHOOSER_RESULTCODE = 1;

    private ValueCallback<Uri> mUploadMessage;
    private String mCameraFilePath = null;
    private Uri mCapturedImageURI = null;

    /**
     * Set true in init and false on the first destroy, so later destroy calls do nothing.
     */
    private boolean isAlive;
    private Context mContext;
    private ProgressBar progressbar;
    private static final String AGENT_ANDROID = "bbtu_Android/";

    protected WebViewClient webViewClient;
    protected WebChromeClient webChromeClient;

    public BBTWebView(Context context) {
        super(context);
        init(context);
    }

    public BBTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        isAlive = true;

        progressbar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params: full width, 6 pixels tall, at x=0, y=0. onScrollChanged casts
        // back to this type, so replacing these params with another type would break that cast.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0));
        progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_process));
        addView(progressbar);

        setVerticalScrollBarEnabled(false);
        requestFocus();

        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = getSettings();
        String userAgent = settings.getUserAgentString();
        // Appends to the platform user agent, e.g. "<default UA> bbtu_Android/1.2" when the
        // version name is "1.2".
        getSettings().setUserAgentString(userAgent + " " + AGENT_ANDROID + SysUtils.getVersionName(context));
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 5242880 bytes is 5 × 1024 × 1024, i.e. 5 MB.
        settings.setAppCacheMaxSize(5242880L); // 缓存大小
        settings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                settings.setDatabaseEnabled(true);
                // Web databases and geolocation share one directory: the parent of the app's files
                // directory plus "/databases".
                String dir = mContext.getFilesDir().getParentFile().getPath()
                        + "/databases";
                settings.setDatabasePath(dir);
                settings.setGeolocationEnabled(true);
                settings.setGeolocationDatabasePath(dir);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                settings.setDomStorageEnabled(true);
                settings.setAppCacheEnabled(true);
                // The cache path is set only when a context and cache directory exist; otherwise
                // app cache stays enabled without an explicit path.
                if ((mContext != null) && (mContext.getCacheDir() != null)) {
                    String appCacheDir = mContext.getCacheDir()
                            .getAbsolutePath();
                    settings.setAppCachePath(appCacheDir);
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// 关闭明文保存密码
                settings.setSavePassword(false);
            }
            settings.setDatabaseEnabled(true);
            String dir = mContext.getFilesDir().getParentFile().getPath()
                    + "/databases";
            settings.setDatabasePath(dir);
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(dir);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {

            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            if ((mContext != null) && (mContext.getCacheDir() != null)) {
                String appCacheDir = mContext.getCacheDir().getAbsolutePath();
                settings.setAppCachePath(appCacheDir);
            }
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// 关闭明文保存密码
            settings.setSavePassword(false);
        }
    }


    public ProgressBar getProgressbar() {
        return progressbar;
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// l and t are the new scroll offsets. For example, after scrolling 300 px down, t=300
		// places the bar at content y=300, which is the top of the viewport.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

    @Override
    public void destroy() {
        // Makes destroy idempotent, so a second call skips all teardown, including super.destroy.
        if (isAlive) {
            isAlive = false;
            // The super setters detach the clients from the platform view, and the protected
            // fields are then nulled as well.
            super.setWebViewClient(null);
            super.setWebChromeClient(null);

            webViewClient = null;
            webChromeClient = null;

            // Removes the progress bar added in init, along with any other children.
            removeAllViews();

            this.setTag(null);

            clearHistory();
            // Any exception from the platform destroy is caught here, so it never reaches the
            // caller.
            try {
                super.destroy();
            } catch (Exception e) {
            }
        }
    }


}
