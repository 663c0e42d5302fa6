/*
 * Shows a URL in an in-app WebView under a white toolbar holding back and close icons and the page
 * title. Callers set the static url and listener before starting it, and onCreate reads url once
 * and loads it. Links starting with "http" and not ending in ".apk" stay in the WebView. Other
 * links go to the system through an ACTION_VIEW intent, and then the activity finishes. onDestroy
 * detaches and destroys the WebView and clears the static listener.
 */
package com.zenvelio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvelio.sdk.listener.IBrowserListener;
import com.zenvelio.sdk.storage.AdResources;
import com.zenvelio.sdk.util.ResourceUtil;
import com.zenvelio.sdk.util.Util;
import com.zenvelio.sdk.util.WebViewHelper;

public class BrowserAdActivity extends Activity {
    private WebView webView = null;
    /**
     * Static so the launcher can set it before starting the activity; it is read once in onCreate,
     * so later changes do not affect a page already open.
     */
    public static String url = "";
    private LinearLayout rootLayout = null;
    private RelativeLayout contentLayout = null;
    private ImageView backButton = null;
    private ImageView closeButton = null;
    private TextView titleView = null;

    /**
     * Static callback for the close icon; onDestroy clears it, so it must be set again before each
     * launch.
     */
    public static IBrowserListener listener = null;
    /**
     * Edge length of each toolbar icon in dp, converted to pixels wherever it is used.
     */
    private final int iconSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(getApplicationContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        contentLayout = new RelativeLayout(getApplicationContext());
        int paddingLarge = Util.dpToPx(Util.context, 5.f);
        contentLayout.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
        contentLayout.setBackgroundColor(Color.WHITE);
        // The toolbar spans the full width and is only as tall as its tallest child plus the 5 dp
        // padding.
        rootLayout.addView(contentLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        backButton = new ImageView(Util.context);
        BitmapDrawable backBD = new BitmapDrawable(ResourceUtil.loadBitmap(this, AdResources.backIconName));
        backButton.setImageDrawable(backBD);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.dpToPx(Util.context, iconSize), Util.dpToPx(Util.context, iconSize));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        contentLayout.addView(backButton, layoutParams);
        // Back walks the WebView's own history rather than leaving the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.goBack();
                }
            }
        });
        closeButton = new ImageView(Util.context);
        BitmapDrawable closeBD = new BitmapDrawable(ResourceUtil.loadBitmap(this, AdResources.closeIconName));
        closeButton.setImageDrawable(closeBD);
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(Util.dpToPx(Util.context, iconSize), Util.dpToPx(Util.context, iconSize));
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        contentLayout.addView(closeButton, closeLP);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called before the listener, so the callback sees an activity that is
                // already finishing.
                finish();
                if (listener != null) {
                    listener.onClickBrowserClose();
                }
            }
        });
        titleView = new TextView(Util.context);
        titleView.setTextColor(0xff030303);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(titleView, titleLP);

        webView = new WebView(getApplicationContext());
        WebViewHelper.setup(webView);
        // The WebView fills the space left below the toolbar in the vertical layout.
        rootLayout.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        // Starts hidden; onPageFinished shows it once the WebView has history to go back to.
        backButton.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") && !url.endsWith(".apk")) {
                    Util.log("shouldOverrideUrlLoading  " + url);
                    return false;
                }
                Util.log("shouldOverrideUrlLoading   openNativeIntent" + url);
                openExternalUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Recomputed after every page so the icon follows canGoBack as history grows.
                backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, since destroy expects a WebView
        // that is no longer in the view hierarchy.
        if (webView != null) {
            ViewParent vp = webView.getParent();
            if (vp != null) {
                ViewGroup viewGroup = (ViewGroup) vp;
                viewGroup.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        // Dropping the static listener means no callback outlives this activity.
        listener = null;
        super.onDestroy();
    }
    /**
     * The empty body makes the system back key do nothing, so the page is left only by the close
     * icon or an external link.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Clearing component and selector keeps the intent implicit, so the system picks any app that
     * handles the URI, and NEW_TASK starts that app in its own task. A failure, such as no app
     * handling the scheme, is logged and swallowed, and the activity finishes in either case.
     */
    private void openExternalUrl(String url) {
        Uri launchUrl = Uri.parse(url);
        try {
            Util.log("launchUrl " + launchUrl);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, launchUrl);
            launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            launchIntent.setComponent(null);
            launchIntent.setSelector(null);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Util.logError("Open Error");
        }
        this.finish();
    }

}
