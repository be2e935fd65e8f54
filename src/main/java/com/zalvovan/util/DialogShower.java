package com.zalvovan.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;

public class DialogShower {
    public static void showDialog(Context context, FragmentManager fm, ActionBarDialogFragment fragment) {
        int tagId = fragment.getDialogTag();

        String tag = context.getString(tagId);
        FragmentTransaction ft = fm.beginTransaction();

        Fragment existing;

        // Remove existing dialog.
        if ((existing = fm.findFragmentByTag(tag)) != null) {
            ft.remove(existing);
        }

        // A fullscreen dialog also replaces the regular dialog and goes on the back stack, so Back
        // returns to the previous state.
        if (tagId == R.string.dialog_fullscreen_tag) {
            // Remove regular dialog.
            if ((existing = fm.findFragmentByTag(context.getString(R.string.dialog_tag))) != null) {
                ft.remove(existing);
            }
            ft.addToBackStack(null);
        }

        fragment.show(ft, tag);
    }
}
