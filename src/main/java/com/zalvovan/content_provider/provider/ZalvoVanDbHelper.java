package com.zalvovan.content_provider.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Helper class for zalvovan database lifecycle.
 */
public class ZalvoVanDbHelper extends SQLiteOpenHelper {
	/**
	 * The last enum constant sets the database version. Constants must be declared in ascending
	 * version order, and appending one raises the version.
	 */
	private static final SchemaUpgrade LATEST_VERSION = SchemaUpgrade.values()[SchemaUpgrade.values().length - 1];
	private Context context;
	
	public ZalvoVanDbHelper(Context context, SQLiteDatabase.CursorFactory cursorFactory) {
		super(context, "zalvovan", cursorFactory, LATEST_VERSION.getVersion());
		this.context = context;
	}

	/**
	 * All tables are created in one transaction, so a failing statement leaves none of them. The
	 * exception is logged, not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            try {
                for(Table table : Table.values()) {
                    for(String statement : table.getCreateStatements(context)) {
                        db.execSQL(statement);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.PROVIDER_ERROR, e);
        }
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs every step with a version in (oldVersion, newVersion], in declaration order. From 3
        // to 5, steps 4 and 5 run. An exception stops the remaining steps and is logged and rethrown,
        // so the whole upgrade rolls back and the old version stays for the next open to retry.
        try {
            for (SchemaUpgrade upgrade : SchemaUpgrade.values()) {
                if (upgrade.getVersion() > oldVersion && upgrade.getVersion() <= newVersion) {
                    upgrade.upgrade(context, db);
                }
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.PROVIDER_ERROR, e);
            throw e;
        }
    }
}
