/*
 * Enumerates two kinds of talk-linked lists, speakers and tags, each tying a list dialog type to
 * the columns that hold an entry's name, id and colour. Speakers carry no colour column, so
 * getColorColumn returns null for SPEAKERS and callers must check before reading it.
 */
package com.zalvovan.gui.custom_view.talk_view;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.gui.dialog.list.ListDialogType;

public enum TalkListType {

    SPEAKERS (ListDialogType.TALK_SPEAKERS, Column.SPEAKER_NAME, Column.SPEAKER_ID, null),
    TAGS (ListDialogType.TALK_TAGS, Column.TAG_NAME, Column.TAG_ID, Column.TAG_COLOR);


    private ListDialogType dialogType;

    /**
     * Column(s), with values which has to be
     * displayed among other list values (names)
     */
    private Column nameColumn, idColumn, colorColumn;


    TalkListType(ListDialogType dialogType, Column nameColumn, Column idColumn, Column colorColumn) {
        this.dialogType = dialogType;
        this.nameColumn = nameColumn;
        this.idColumn = idColumn;
        this.colorColumn = colorColumn;
    }

    public ListDialogType getDialogType() {
        return dialogType;
    }

    public Column getNameColumn() {
        return nameColumn;
    }

    public Column getIdColumn() {
        return idColumn;
    }

    public Column getColorColumn() {
        return colorColumn;
    }
}
