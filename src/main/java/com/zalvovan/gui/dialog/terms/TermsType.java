/*
 * Lists the two documents TermsDialog can show, each with a tab title and a string resource
 * holding its page path. getTitles feeds the tab strip in declaration order, and buildUrl gives
 * TermsView the address to load.
 */
package com.zalvovan.gui.dialog.terms;

import android.content.Context;

import com.zalvovan.autorecorder.R;

/**
 * An enum for the types of the text shown by {@link TermsDialog}.
 */
public enum TermsType {
    TERMS_OF_SERVICE("Terms of Service", R.string.dialog_terms_of_service_url),
    PRIVACY_POLICY("Privacy Policy", R.string.dialog_privacy_policy_url);

    private String title;
    private int urlResId;

    TermsType(String title, int urlResId) {
        this.title = title;
        this.urlResId = urlResId;
    }

    /**
     * Titles follow values() order, which TermsDialog relies on to map tab positions back to
     * constants.
     */
    public static String[] getTitles() {
        String[] titles = new String[values().length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = values()[i].title;
        }
        return titles;
    }

    public String buildUrl(Context context) {
        // The resource supplies only the path part; it is appended directly to the fixed base,
        // with no separator added.
        return "https://app.example/" + context.getString(urlResId);
    }
}
