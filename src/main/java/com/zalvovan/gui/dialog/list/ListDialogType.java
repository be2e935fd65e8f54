/*
 * Each constant describes one list dialog: its title, container size, selection mode and the
 * dialogs reached from its rows and action bar. Callers build the dialog from the getters, take a
 * cursor loader from createLoader and take the row adapter from createAdapter. The cursor adapters
 * share one pattern. Each is a SimpleCursorAdapter built with no cursor, and its ViewBinder writes
 * the name text and stores a Bundle from buildRowTag as the view's tag. The colour adapters also
 * paint a ColoredButton from the colour column. When the choice is confirmed, saveSelection stores
 * the selected and unselected ids for a talk, and constants that are not selectable leave it
 * empty.
 */
package com.zalvovan.gui.dialog.list;

import android.app.FragmentManager;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.colored_view.ColoredButton;
import com.zalvovan.gui.dialog.DialogSize;
import com.zalvovan.gui.dialog.DialogType;
import com.zalvovan.gui.dialog.picker.GridDialog;
import com.zalvovan.gui.dialog.picker.GridType;
import com.zalvovan.util.DialogShower;
import com.zalvovan.util.loader.LoaderType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.List;

/**
 * Configures each list dialog: title, size, selection mode, row source and columns, and the
 * dialogs its rows and action bar button lead to. A constant without a name column must override
 * createAdapter. The manage and editable adapters also need a colour column, and the editable one
 * needs a gridType for its colour grid.
 */
public enum ListDialogType {
    /**
     * Has no data source or columns, so createLoader returns null and this constant must supply
     * its own adapter. The other nulls mean no row dialog, no colour grid and no action bar
     * button.
     */
    AUDIO_SOURCES(R.string.dialog_audio_sources_title, DialogSize.WRAP_CONTENT, SelectionMode.SINGLE_SELECTION, R.id.list_entry_text, null, null, null, null, null, null, null, null) {
        @Override
        public BaseAdapter createAdapter(Context context, FragmentManager fragmentManager) {
            // Rows come from a TaggedArrayAdapter rather than a cursor, with their text bound into
            // list_entry_text.
            return new TaggedArrayAdapter(context, R.layout.list_entry_text, R.id.list_entry_text);
        }

        @Override
        public void saveSelection(Context context, String talkId, List<String> selectedItems, List<String> unselectedItems) {
            // Only the first selected item is kept, matching single selection. An empty selection
            // writes nothing, so the previous preference stays.
            if (selectedItems.size() > 0) {
                // commit writes synchronously before returning. MODE_MULTI_PROCESS makes the
                // preferences file reload when other processes change it.
                context.getSharedPreferences(context.getString(R.string.shared_preferences),
                        Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit()
                        .putString(context.getString(R.string.pref_key_audio_sources), selectedItems.get(0)).commit();
            }
        }
    },
    /**
     * Multiple selection over speakers with the default text adapter. The action bar edit button
     * opens the speaker management list.
     */
    TALK_SPEAKERS(R.string.dialog_talk_speakers_title, DialogSize.FIXED, SelectionMode.MULTIPLE_SELECTION, R.id.list_entry_text, LoaderType.SPEAKERS, Column.SPEAKER_NAME, Column.SPEAKER_ID, null, null, null, ActionType.EDIT, DialogType.LIST_MANAGE_SPEAKERS) {
        @Override
        public void saveSelection(Context context, String talkId, List<String> selectedIds, List<String> unselectedIds) {
            SpeakerDao.updateTalkSpeakers(context, talkId, selectedIds, unselectedIds);
        }
    },
    /**
     * Fullscreen and not selectable. A row opens the speaker edit dialog, and the add button opens
     * the new speaker dialog.
     */
    MANAGE_SPEAKERS(R.string.dialog_manage_speakers_title, DialogSize.FULLSCREEN, SelectionMode.NOT_SELECTABLE, R.id.list_entry_text, LoaderType.SPEAKERS, Column.SPEAKER_NAME, Column.SPEAKER_ID, null, DialogType.EDIT_TEXT_SPEAKER, null, ActionType.ADD, DialogType.EDIT_TEXT_NEW_SPEAKER) {
        @Override
        protected Bundle buildRowTag(Context context, Cursor cursor) {
            Bundle data = new Bundle();
            data.putString(context.getString(R.string.dialog_list_item_tag_id), idColumn.readString(cursor));
            data.putString(context.getString(R.string.dialog_list_item_tag_speaker_phone), Column.SPEAKER_PHONE_NUMBER.readString(cursor));

            return data;
        }

        @Override
        public void saveSelection(Context context, String talkId, List<String> selectedIds, List<String> unselectedIds) {
        }
    },
    /**
     * list_entry_manage_name is the text view inside the manage row layout, and the colour column
     * feeds the row's button.
     */
    TALK_TAGS(R.string.dialog_talk_tag_title, DialogSize.FIXED, SelectionMode.MULTIPLE_SELECTION, R.id.list_entry_manage_name, LoaderType.TAGS, Column.TAG_NAME, Column.TAG_ID, Column.TAG_COLOR, null, null, ActionType.EDIT, DialogType.LIST_MANAGE_TAGS) {
        @Override
        public BaseAdapter createAdapter(Context context, FragmentManager fragmentManager) {
            // Colour buttons are painted but get no click listener here, unlike MANAGE_TAGS.
            return createManageAdapter(context, fragmentManager);
        }

        @Override
        public void saveSelection(Context context, String talkId, List<String> selectedIds, List<String> unselectedIds) {
            TagDao.updateTalkTags(context, talkId, selectedIds, unselectedIds);
        }
    },
    /**
     * The only constant with a gridType, and the only one whose adapter opens a colour grid.
     */
    MANAGE_TAGS(R.string.dialog_manage_tags_title, DialogSize.FULLSCREEN, SelectionMode.NOT_SELECTABLE, R.id.list_entry_manage_name, LoaderType.TAGS, Column.TAG_NAME, Column.TAG_ID, Column.TAG_COLOR, DialogType.EDIT_TEXT_TAG, GridType.TAG, ActionType.ADD, DialogType.EDIT_TEXT_NEW_TAG) {
        @Override
        public BaseAdapter createAdapter(Context context, FragmentManager fragmentManager) {
            // Editable rows also let the colour button open a GridDialog of kind gridType.
            return createEditableAdapter(context, fragmentManager);
        }

        @Override
        public void saveSelection(Context context, String talkId, List<String> selectedIds, List<String> unselectedIds) {
        }
    };

    private int titleResId;
    /**
     * Size class for the dialog container, returned by getContainerType.
     */
    private DialogSize containerType;
    private SelectionMode selectionMode;
    /**
     * View inside each row layout that receives the name. It is protected so the constant bodies
     * can read it.
     */
    protected int textViewId;
    /**
     * Null for AUDIO_SOURCES, in which case createLoader returns null.
     */
    private LoaderType dataSource;
    /**
     * Column whose text is shown, while idColumn supplies the id stored in each row tag. When both
     * are the same column, the id is shown.
     */
    protected Column nameColumn;
    protected Column idColumn;

    /**
     * Package-private like gridType. It is null for speakers and audio sources, and only the two
     * colour adapters read it.
     */
    Column colorColumn;

    /**
     * Dialog that a row leads to, or null when rows open nothing.
     */
    private DialogType listAction;
    GridType gridType;

    /**
     * Button shown in the action bar, with the dialog it opens held in actionBarDialog. Both are
     * null for AUDIO_SOURCES.
     */
    private ActionType actionBarButton;
    private DialogType actionBarDialog;

    ListDialogType(int titleResId, DialogSize containerType, SelectionMode selectionMode, int textViewId, LoaderType dataSource, Column nameColumn, Column idColumn, Column colorColumn, DialogType listAction, GridType gridType, ActionType actionBarButton, DialogType actionBarDialog) {
        this.titleResId = titleResId;

        this.containerType = containerType;
        this.selectionMode = selectionMode;
        this.textViewId = textViewId;

        this.dataSource = dataSource;
        this.nameColumn = nameColumn;
        this.idColumn = idColumn;
        this.colorColumn = colorColumn;

        this.listAction = listAction;
        this.gridType = gridType;
        this.actionBarButton = actionBarButton;
        this.actionBarDialog = actionBarDialog;
    }

    public int getTitleResId() {
        return this.titleResId;
    }

    /**
     * Returns null when there is no data source, so callers must handle a dialog without a loader.
     */
    public CursorLoader createLoader(Context context) {
        return (this.dataSource != null ? this.dataSource.createLoader(context, null) : null);
    }

    /**
     * Builds a new Bundle that holds the row id under the dialog_list_item_tag_id key. It fails if
     * idColumn is null, so only constants with an id column may reach it.
     */
    protected Bundle buildRowTag(Context context, Cursor cursor) {
        Bundle data = new Bundle();
        data.putString(context.getString(R.string.dialog_list_item_tag_id), this.idColumn.readString(cursor));

        return data;
    }

    /**
     * Default adapter: maps the name column onto textViewId in the list_entry_text layout.
     */
    public BaseAdapter createAdapter(final Context context, final FragmentManager fragmentManager) {
        String columnName = this.nameColumn.getName();

        // No cursor is given, so rows appear only once one is supplied. Flags 0 registers no
        // content observer.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.list_entry_text, null, new String[] {columnName}, new int[] {this.textViewId}, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean bindCompleted = false;

                // Handles only the name column. Returning true stops SimpleCursorAdapter from
                // applying its default text binding, and any other column returns false.
                if (columnIndex == nameColumn.getIndex(cursor)) {
                    String id = idColumn.readString(cursor);
                    String name = nameColumn.readString(cursor);

                    // view is already the view mapped to textViewId, and findViewById matches a
                    // view against its own id, so this returns that view.
                    TextView row = (TextView) view.findViewById(textViewId);

                    if (nameColumn.equals(idColumn)) {
                        row.setText(id);
                    } else {
                        row.setText(name);
                    }
                    // Stored so code reading the view later can recover the row id.
                    row.setTag(buildRowTag(context, cursor));

                    bindCompleted = true;
                }

                return bindCompleted;
            }
        });

        return adapter;
    }

    /**
     * Each constant implements this, and the non-selectable ones leave it empty.
     */
    public abstract void saveSelection(Context context, String talkId, List<String> selectedIds, List<String> unselectedIds);

    public BaseAdapter createManageAdapter(final Context context, FragmentManager fragmentManager) {
        // The name maps to the whole row layout and the colour to the button, so the binder
        // receives the layout when it binds the name column.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.list_entry_manage, null, new String[] {this.nameColumn.getName(), this.colorColumn.getName()}, new int[] {R.id.list_entry_manage_layout, R.id.list_entry_manage_button}, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean bindCompleted = false;

                if (columnIndex == nameColumn.getIndex(cursor)) {
                    Bundle data = buildRowTag(context, cursor);

                    // The same Bundle goes on both the layout and the text view inside it.
                    view.findViewById(R.id.list_entry_manage_layout).setTag(data);

                    String id = idColumn.readString(cursor);
                    String name = nameColumn.readString(cursor);

                    TextView row = (TextView) view.findViewById(textViewId);

                    if (nameColumn.equals(idColumn)) {
                        row.setText(id);
                    } else {
                        row.setText(name);
                    }
                    row.setTag(data);

                    bindCompleted = true;
                } else if (columnIndex == colorColumn.getIndex(cursor)) {
                    ColoredButton button = (ColoredButton) view.findViewById(R.id.list_entry_manage_button);
                    // The colour column is read as a colour object, and its foreground resource
                    // paints the button.
                    button.setColorResId(colorColumn.readColor(cursor).getForegroundRes());

                    // A separate Bundle from the one on the name views, with the same content.
                    Bundle data = buildRowTag(context, cursor);
                    button.setTag(data);

                    bindCompleted = true;
                }

                return bindCompleted;
            }
        });

        return adapter;
    }

    public DialogSize getContainerType() {
        return this.containerType;
    }

    /**
     * Like createManageAdapter, except that the name maps straight to textViewId and the colour
     * button opens a GridDialog.
     */
    public BaseAdapter createEditableAdapter(final Context context, final FragmentManager fragmentManager) {
        // Captured for the click listener, which needs gridType and the constant's name.
        final ListDialogType listDialogType = this;

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.list_entry_manage, null, new String[] {this.nameColumn.getName(), this.colorColumn.getName()}, new int[] {this.textViewId, R.id.list_entry_manage_button}, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean bindCompleted = false;

                if (columnIndex == nameColumn.getIndex(cursor)) {
                    String id = idColumn.readString(cursor);
                    String name = nameColumn.readString(cursor);

                    TextView row = (TextView) view.findViewById(textViewId);

                    if (nameColumn.equals(idColumn)) {
                        row.setText(id);
                    } else {
                        row.setText(name);
                    }
                    row.setTag(buildRowTag(context, cursor));

                    // left unbound so the adapter also applies its default text binding
                } else if (columnIndex == colorColumn.getIndex(cursor)) {
                    final ColoredButton colorButton = (ColoredButton) view.findViewById(R.id.list_entry_manage_button);
                    final int colorResId = colorColumn.readColor(cursor).getForegroundRes();
                    colorButton.setColorResId(colorResId);

                    Bundle data = buildRowTag(context, cursor);
                    colorButton.setTag(data);

                    // Each bind replaces the previous listener, so a recycled row's button acts on
                    // the row it now shows.
                    colorButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View clickedView) {
                            try {
                                // The id is read back from the button's tag at click time, while
                                // colorResId is the value captured when the row was bound.
                                String idString = ((Bundle) clickedView.getTag()).getString(context.getString(R.string.dialog_list_item_tag_id));

                                GridDialog gridDialog = new GridDialog(context, listDialogType.gridType, idString, colorResId);

                                DialogShower.showDialog(context, fragmentManager, gridDialog);

                                Analytics.logEventWithLabel(context, LoggedEvent.COLOR_CLICKED_ON_LIST_DIALOG, listDialogType.name());
                            } catch (RuntimeException e) {
                                Analytics.logRuntimeException(context, Category.GUI_ERROR, e);
                            }
                        }
                    });

                    // Returning true skips the adapter's default binding for the colour column.
                    bindCompleted = true;
                }

                return bindCompleted;
            }
        });

        return adapter;
    }

    public SelectionMode getSelectionMode() {
        return this.selectionMode;
    }

    public int getTextViewId() {
        return this.textViewId;
    }

    /**
     * Null unless rows open an edit dialog, as in MANAGE_SPEAKERS and MANAGE_TAGS.
     */
    public DialogType getListAction() {
        return this.listAction;
    }

    public ActionType getActionBarButton() {
        return this.actionBarButton;
    }

    public DialogType getActionBarDialog() {
        return this.actionBarDialog;
    }
}
