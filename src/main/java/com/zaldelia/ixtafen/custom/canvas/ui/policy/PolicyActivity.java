/*
 * Shows a titled page in a WebView with a close button. onInitData picks the content: when the
 * launching intent carries a data URI, its path selects one of two bundled HTML assets and a
 * matching title string; otherwise the title and URL come from the extras that startActivity puts
 * in. onFindView binds the two views that onInitData fills and onDestroy tears down.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.policy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaldelia.ixtafen.custom.canvas.R;
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil;
import com.zaldelia.rxlife.ui.TemplateActivity;
import com.safedk.android.utils.Logger;

/**
 * Web activity
 */

public class PolicyActivity extends TemplateActivity {

    private final static String KEY_TITLE = "title";
    private final static String KEY_URL = "url";

    private final static String URI_PATHPREFIX_SERVER = "eula";
    private final static String URI_PATHPREFIX_POLICY = "private";

    private AppCompatTextView mATVTitle;
    private WebView mCommonWebView;

    /**
     * Builds an explicit intent whose two extras are read back by onInitData when the intent has
     * no data URI.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, PolicyActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        startActivitySafely(context,intent);
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this makes the window's system bars transparent, so the
        // change happens whenever the layout id is requested.
        WindowUtil.INSTANCE.setSystemMenuTransparent(getWindow(), Color.TRANSPARENT, true);
        return R.layout.activity_web_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCommonWebView!=null) {
            // The WebView is detached from its parent first, then stopped, cleared and destroyed,
            // so it is out of the view tree when destroy runs.
            ViewParent parent = mCommonWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mCommonWebView);
            }
            mCommonWebView.stopLoading();
            mCommonWebView.clearHistory();
            mCommonWebView.clearView();
            mCommonWebView.removeAllViews();
            mCommonWebView.destroy();
        }
    }

    @Override
    protected void onFindView() {
        mATVTitle = findViewById(R.id.web_title);
        mCommonWebView = findViewById(R.id.cwb);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        String titleStr;
        String url;
        if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
            // The leading slash is dropped, so a path of /private becomes private and selects the
            // privacy title and asset; any other path, such as /eula, falls to the terms pair.
            String path = getIntent().getData().getPath().replaceFirst("/", "");
            titleStr = getString(URI_PATHPREFIX_POLICY.equals(path) ? R.string.cc_privacy : R.string.cc_terms);
            url = URI_PATHPREFIX_POLICY.equals(path) ?
                    "file:///android_asset/policy_html/privacypolicy.html" : "file:///android_asset/policy_html/termsofservice.html";
        } else {
            // Without data, both values come from the extras; a missing extra yields null.
            titleStr = getIntent().getStringExtra(KEY_TITLE);
            url = getIntent().getStringExtra(KEY_URL);
        }
        mATVTitle.setText(titleStr);
        mCommonWebView.loadUrl(url);
    }

    @Override
    protected void onInitListener() {
        addClickListener(new int[]{R.id.aiv_web_close});
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        // Only the close icon registered in onInitListener is handled; it ends the activity.
        if (view.getId()==R.id.aiv_web_close) {
            finish();
        }
    }

    // Logs the call and starts the activity, skipping a null intent
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The call is logged before the null check, so a null intent is still logged but nothing
        // starts.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
