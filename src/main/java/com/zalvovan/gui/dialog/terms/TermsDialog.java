/*
 * Shows the terms of service and the privacy policy in one resizable dialog: a tab strip sits
 * above a frame that stacks one TermsView per TermsType. Both views start loading as soon as the
 * constructor sets their types. Tab clicks only swap which of the two is visible, so switching
 * tabs never reloads a page. onResume registers a layout listener so the tab strip restores its
 * position only after the window has been laid out.
 */
package com.zalvovan.gui.dialog.terms;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.tab_view.CustomTabStrip;
import com.zalvovan.gui.custom_view.tab_view.OnTabClickListener;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * A dialog which displays the privacy policy and the terms of service.
 */
public class TermsDialog extends ActionBarDialogFragment {
    /**
     * Package-private fields, read later by the tab and layout callbacks after the constructor has
     * filled them.
     */
    CustomTabStrip tabStrip;
    TermsView termsView;
    TermsView privacyView;

    public TermsDialog() {
        // An empty public constructor is needed to recreate the fragment
    }

    public TermsDialog(Context context) {
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_Material_Animated);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        tabStrip = new CustomTabStrip(context);
        tabStrip.setBackgroundResource(R.color.material_blue_lighter);

        // Tab titles come from TermsType in declaration order, so tab position i matches
        // TermsType.values()[i]: position 0 is TERMS_OF_SERVICE and 1 is PRIVACY_POLICY.
        tabStrip.setTabs(TermsType.getTitles());
        tabStrip.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Only two types exist, so any non-zero position is treated as the privacy policy;
                // a third TermsType would also need its own branch here.
                if (position == 0) {
                    privacyView.setVisibility(View.GONE);
                    termsView.setVisibility(View.VISIBLE);
                } else {
                    privacyView.setVisibility(View.VISIBLE);
                    termsView.setVisibility(View.GONE);
                }
                // The label indexes values() by tab position, relying on the same order that
                // getTitles used to build the tabs.
                Analytics.logEventWithLabel(getActivity(),
                        LoggedEvent.TAB_CLICKED_ON_TERMS_DIALOG, TermsType.values()[position].name());
            }
        });
        LinearLayout.LayoutParams stripParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.tab_strip_height));
        titleLayout.addView(tabStrip, stripParams);

        FrameLayout frame = new FrameLayout(context);
        // The privacy view starts hidden and the terms view visible, so the initial content
        // matches tab 0.
        privacyView = new TermsView(context);
        privacyView.setType(TermsType.PRIVACY_POLICY);
        privacyView.setVisibility(View.GONE);
        frame.addView(privacyView);
        termsView = new TermsView(context);
        termsView.setType(TermsType.TERMS_OF_SERVICE);
        frame.addView(termsView);
        // A height of 0 with weight 1 makes the frame take all the vertical space left below the
        // fixed-height strip.
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        frameParams.weight = 1;
        titleLayout.addView(frame, frameParams);

        setContent(R.string.dialog_privacy_and_terms_title, null, titleLayout);

        enableResize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first restorePosition that does not throw, the listener removes itself. If
        // restorePosition throws, removal is skipped and the listener runs again on the next
        // layout pass. Each onResume registers another listener.
        try {
            // Runs once, after the dialog window has been laid out
            getDialog().getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        tabStrip.restorePosition();
                        ApiCompat.removeLayoutListener(
                                getDialog().getWindow().getDecorView().getViewTreeObserver(), this);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
                    }
                }
            });
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
