/*
 * Lists how a list dialog's rows can be chosen: none, one or many.
 */
package com.zalvovan.gui.dialog.list;

public enum SelectionMode {
    NOT_SELECTABLE,
    SINGLE_SELECTION,
    MULTIPLE_SELECTION
}
