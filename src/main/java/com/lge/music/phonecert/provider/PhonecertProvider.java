/*
 * Exposes one SQLite table of flash and visualizer status through a single content URI, so that
 * other components can read, write and observe it. onCreate opens a writable database once. When
 * that fails, query and insert return null and delete and update return 0. Queries stay blocked by
 * the in-memory mIsInitialized flag until insert has been called or update has changed a row in
 * this provider instance. update falls back to an insert when nothing matched and the query finds
 * no rows, so callers can use update alone to create or change the status row.
 */
package com.lge.music.phonecert.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lge.music.util.ELog;

/**
 * The Class PhonecertProvider.
 */
public class PhonecertProvider extends ContentProvider {

    /**
     * The Interface FLASH_STATUS.
     */
    public interface FLASH_STATUS {

        /** The Constant NOT_USE. */
        public static final int NOT_USE = 0;
        
        /** The Constant IN_USE. */
        public static final int IN_USE  = 1;
    }
    
    /*
     *  Visualizer status definition
     *  0 : Not used (Off)
     *  1 : In Use (On, flash light)
     *  2 : In use (On, boombox show)
     */
    /**
     * The Interface VISUALIZER_STATUS.
     */
    public interface VISUALIZER_STATUS {
        
        /** The Constant NOT_USE. */
        public static final int NOT_USE = 0;
        
        /** The Constant FLASH_LIGHT_IN_USE. */
        public static final int FLASH_LIGHT_IN_USE = 1;
        
        /** The Constant BOOMBOX_SHOW_IN_USE. */
        public static final int BOOMBOX_SHOW_IN_USE = 2;
    }

    /**
     * The Interface Columns.
     */
    public interface Columns {
        
        /** The Constant ID. */
        String ID = "_id"; // Auto Generated ID

        // Column Name
        /** The Constant FLASH_STATUS. */
        String FLASH_STATUS = "flash_status";
        
        /** The Constant VISUALIZER_STATUS. */
        String VISUALIZER_STATUS = "visualizer_status";
    }

    /** The Constant AUTHORITY. */
    public static final String AUTHORITY = "com.lge.music.phonecert";
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /** The Constant DATABASE_NAME. */
    private static final String DATABASE_NAME = "phonecert.db";
    
    /** The Constant DATABASE_VERSION. */
    private static final int DATABASE_VERSION = 2;
    
    /** The Constant FLASH_TABLE_NAME. */
    private static final String FLASH_TABLE_NAME = "flashlight";
    
    /** The Constant FLASH_STATUS_DATA. */
    private static final int FLASH_STATUS_DATA = 1;

    /** The Constant FLASH_STATUS_URI. */
    public static final Uri FLASH_STATUS_URI = Uri.parse(CONTENT_AUTHORITY_SLASH + FLASH_TABLE_NAME);

    /** The m phonecert db. */
    private SQLiteDatabase mPhonecertDB;

    /** The m is initialized. */
    private boolean mIsInitialized;

    /** The Constant MATCHER. */
    private static final UriMatcher MATCHER;
    
    static {
        // URIs that are not registered match as NO_MATCH (-1). For them query returns null, insert
        // returns null, and delete and update touch no rows but still send a change notification.
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare table path is registered, so a row URI such as .../flashlight/1 does not
        // match FLASH_STATUS_DATA.
        MATCHER.addURI(AUTHORITY, FLASH_TABLE_NAME, FLASH_STATUS_DATA);
    }

    /**
     * The Class PhonecertDatabase.
     */
    private class PhonecertDatabase extends SQLiteOpenHelper {

        /**
         * Instantiates a new phonecert database.
         *
         * @param context the context
         * @param name the name
         * @param factory the factory
         * @param version the version
         */
        public PhonecertDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /*
         * (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            ELog.d();
            // Builds "create table flashlight(_id integer primary key autoincrement, flash_status
            // integer, visualizer_status integer);". The columns have no defaults, so a column
            // left out of an insert is stored as NULL.
            StringBuffer sb = new StringBuffer();
            sb.append("create table ").append(FLASH_TABLE_NAME);
            sb.append("(");
            sb.append(Columns.ID).append(" integer primary key autoincrement, ");
            sb.append(Columns.FLASH_STATUS).append(" integer, ");
            sb.append(Columns.VISUALIZER_STATUS).append(" integer");
            sb.append(");");
            db.execSQL(sb.toString());
        }

        /*
         * (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Any version upgrade drops the stored status rows and recreates an empty table. After
            // that, reads return nothing until a row is inserted again.
            db.execSQL("DROP TABLE IF EXISTS " + FLASH_TABLE_NAME);
            onCreate(db);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {

        try {
            PhonecertDatabase phonecertdb = new PhonecertDatabase(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
            // getWritableDatabase creates or upgrades the file here. Exceptions are caught so that
            // a failure leaves mPhonecertDB null instead of crashing the provider.
            mPhonecertDB = phonecertdb.getWritableDatabase();
            ELog.i("mPhonecertDB = " + mPhonecertDB.toString());
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        // Returning false reports the failed start to the framework. Each operation also re-checks
        // mPhonecertDB for null.
        return (mPhonecertDB == null) ? false : true;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String,
     * java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (mPhonecertDB == null) {
            ELog.e("mPhonecertDB = " + mPhonecertDB);
            return null;
        }

        Cursor c = null;
        int ret = MATCHER.match(uri);
        switch (ret) {
            case FLASH_STATUS_DATA:
                // mIsInitialized lives only in memory and starts false in each new provider
                // instance, even when rows already exist on disk. The first query therefore
                // returns null until a writer has called insert or changed a row with update.
                if (mIsInitialized) {
                    c = mPhonecertDB.query(FLASH_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                } else {
                    ELog.i("mPhonecertDB is Not initialized. return null");
                    return null;
                }
                break;
        }
        // The switch has no default, so an unmatched URI leaves c null.
        return c;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {

        // No MIME type is declared for any URI.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mPhonecertDB == null) {
            ELog.e("mPhonecertDB = " + mPhonecertDB);
            return null;
        }

        long rowId = 0;
        Uri returnUri = null;
        int ret = MATCHER.match(uri);
        if (ret == FLASH_STATUS_DATA) {
            try {
                // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing. The
                // flag is set whenever the call returns, even when it returns -1.
                rowId = mPhonecertDB.insert(FLASH_TABLE_NAME, null, values);
                mIsInitialized = true;
            } catch (Exception e) {
                ELog.e(e.toString());
            }
            // The check rowId > 0 rejects both -1 and the initial 0 that remains if insert threw.
            if (rowId > 0) {
                // For example, rowId 1 yields .../flashlight/1, and the notification goes to that
                // row URI.
                returnUri = ContentUris.withAppendedId(FLASH_STATUS_URI, rowId);
                getContext().getContentResolver().notifyChange(returnUri, null);
            }
        }

        return returnUri;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mPhonecertDB == null) {
            ELog.e("mPhonecertDB = " + mPhonecertDB);
            return 0;
        }

        int ret = 0;
        if (MATCHER.match(uri) == FLASH_STATUS_DATA) {
            ret = mPhonecertDB.delete(FLASH_TABLE_NAME, selection, selectionArgs);
        }

        // The notification is sent even when the URI did not match and no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return ret;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String,
     * java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (mPhonecertDB == null) {
            ELog.e("mPhonecertDB = " + mPhonecertDB);
            return 0;
        }

        int ret = 0;
        if (MATCHER.match(uri) == FLASH_STATUS_DATA) {
            ret = mPhonecertDB.update(FLASH_TABLE_NAME, values, selection, selectionArgs);
            // Zero rows can mean that the table is empty or that the selection matched nothing.
            // The query below tells these cases apart.
            if (ret == 0) {
                ELog.w("the number of rows affected is zero");
                Cursor c = null;
                try {
                    // This query returns null while mIsInitialized is false. In that state an
                    // update that changes no rows always inserts a new row, even if the table
                    // already has rows.
                    c = query(FLASH_STATUS_URI, null, null, null, null);
                    if (c == null || c.getCount() == 0) {
                        // The count reported is one row when the insert produced a row URI, and
                        // zero when the insert failed.
                        ret = (insert(FLASH_STATUS_URI, values) != null) ? 1 : 0;
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            // A successful fallback insert sets ret to 1. Either way, a positive ret unlocks later
            // queries.
            if (ret > 0) {
                mIsInitialized = true;
            }
        }

        // Observers are notified on the caller's URI whether or not a row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }
}
