/*
 * Saves the chosen color for the tag this picker was opened for, then closes the picker dialog.
 */
package com.zalvovan.gui.dialog.picker;

import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.schema.TagColor;

class TagSelectListener implements TagListener {

    final GridDialog dialog;
    private final String tag;


    TagSelectListener(final GridDialog dialog, final String tag) {
        this.dialog = dialog;
        this.tag = tag;
    }


    @Override
    public void onTagSelected(final TagColor tagColor) {
        // The color is stored before dismissal, with the dialog's activity as context.
        TagDao.setTagColor(dialog.getActivity(), tag, tagColor);
        dialog.dismiss();
    }

}
