/*
 * Displays one web page chosen by a TermsType, with a progress bar over it and an error message
 * plus reload button beneath the WebView. setType records the type and starts the first load, and
 * the reload click and onReceivedError read that type. The WebViewClient callbacks switch between
 * page, error layer and spinner. loadFailed carries a main-frame failure from onReceivedError to
 * the onPageFinished that follows it, and the reload button clears the flag and loads the same URL
 * again.
 */
package com.zalvovan.gui.dialog.terms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.CustomProgressBar;
import com.zalvovan.gui.custom_view.colored_view.ColoredButton;
import com.zalvovan.gui.custom_view.colored_view.ColorTone;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * A custom view which shows a {@link WebView} for displaying the privacy policy
 * or the terms of service.
 */
public class TermsView extends FrameLayout {
    /**
     * Null until setType is called.
     */
    TermsType type;
    WebView webView;
    CustomProgressBar progressBar;
    /**
     * Set when the page itself failed to load, so onPageFinished, which follows the error, keeps
     * the error text shown; a reload clears it.
     */
    boolean loadFailed;

    public TermsView(Context context) {
        super(context);
        initLayout();
    }

    public TermsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // The error layout is added to webLayout before the WebView, so it lies underneath; making
        // the WebView invisible reveals the error text and reload button.
        FrameLayout webLayout = new FrameLayout(getContext());
        LinearLayout errorLayout = new LinearLayout(getContext());
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        TextView errorViewText = new TextView(getContext());
        errorViewText.setText(R.string.dialog_terms_of_service_network_error);
        errorLayout.addView(errorViewText, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ColoredButton reloadButton = new ColoredButton(getContext());
        reloadButton.setText(R.string.dialog_terms_of_service_reload);
        reloadButton.setColorResId(R.color.material_blue);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The spinner is shown again and loadFailed cleared before loading, so a
                    // successful reload ends with onPageFinished making the WebView visible.
                    progressBar.setVisibility(VISIBLE);
                    loadFailed = false;
                    webView.loadUrl(type.buildUrl(getContext()));
                    Analytics.logEventWithLabel(getContext(),
                            LoggedEvent.RELOAD_CLICKED_ON_TERMS_VIEW, type.name());
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                }
            }
        });
        errorLayout.addView(reloadButton, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        webLayout.addView(errorLayout);

        webView = new WebView(getContext());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // After a main-frame error the WebView stays invisible so the error layer
                    // remains; otherwise the finished page is shown.
                    webView.setVisibility(loadFailed ? INVISIBLE : VISIBLE);
                    progressBar.setVisibility(GONE);
                    super.onPageFinished(view, url);
                    // Clear cache after each page load
                    view.clearCache(true);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                try {
                    // Any error, including one for a subresource, hides the WebView and stops the
                    // spinner. Only main-frame errors set loadFailed, so after a failed image, for
                    // example, onPageFinished finds loadFailed false and shows the page again.
                    webView.setVisibility(INVISIBLE);
                    progressBar.setVisibility(GONE);
                    // The OR keeps the flag set once a main-frame error occurs, even if later
                    // subresource errors arrive; only the reload click resets it.
                    loadFailed = loadFailed || request.isForMainFrame();
                    super.onReceivedError(view, request, error);
                    Analytics.logEventWithLabel(getContext(),
                            LoggedEvent.LOADING_ERROR_ON_TERMS_VIEW, type.name());
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
                }
            }
        });
        webLayout.addView(webView);
        addView(webLayout);

        // Added after webLayout, so it draws on top and is visible from the start until the first
        // load finishes or fails.
        progressBar = new CustomProgressBar(getContext());
        progressBar.setShade(ColorTone.DARK);
        addView(progressBar);
    }

    /**
     * Starts loading immediately; calling it again with another type loads that page instead.
     */
    public void setType(TermsType type) {
        this.type = type;
        webView.loadUrl(this.type.buildUrl(getContext()));
    }
}
