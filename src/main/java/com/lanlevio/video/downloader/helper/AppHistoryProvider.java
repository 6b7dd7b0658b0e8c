/*
 * Serves one SQLite table of browsing history through an Android ContentProvider, addressed by a
 * collection URI and a URI ending in a numeric row id. onCreate builds a DatabaseHelper, which
 * opens history_db and creates the table empty on first run. Each provider operation maps the URI
 * through URI_MATCHER to the history table and notifies the content resolver afterwards, so
 * cursors from query refresh. The nested DatabaseHelper also offers a shared static instance and a
 * keyword search that returns at most five of the newest matching entries.
 */
package com.lanlevio.video.downloader.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanlevio.video.downloader.App;
import com.lanlevio.video.downloader.AppConfig;
import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

public class AppHistoryProvider extends ContentProvider {

    public static final String LOG_TAG = AppHistoryProvider.class.getSimpleName();

    //Each Provider must have unique authorities, otherwise it will cause conflicts
    //URI to access the content provider
    public static final Uri HISTORY_URI = Uri.parse("content://com.lanlevio.video.downloader.history/history");

    /**
     * Used only to build the row URI returned by insert through a single-row URI; matching of
     * incoming URIs is done by URI_MATCHER.
     */
    public static final Uri HISTORY_ID_URI = Uri.parse("content://com.lanlevio.video.downloader.history/history/#");
    /**
     * Maps .../history to ALL_HISTORY and .../history/<digits> to SINGLE_HISTORY; any other URI
     * matches nothing and makes the called operation throw IllegalArgumentException.
     */
    static final UriMatcher URI_MATCHER;

    private static final int ALL_HISTORY = 101;
    private static final int SINGLE_HISTORY = 102;

    static {
        //Add URI's to URIMatcher
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.lanlevio.video.downloader.history", "history", ALL_HISTORY);
        URI_MATCHER.addURI("com.lanlevio.video.downloader.history", "history/#", SINGLE_HISTORY);
    }

    /**
     * Set in onCreate; query, insert and delete get a writable database from it per call, whereas
     * update uses the database field stored at the same time.
     */
    DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in onCreate Method Provider. ");
        Context context = getContext();
        databaseHelper = new DatabaseHelper(context);
        // Returns the handle the helper's constructor already opened; a null result makes onCreate
        // report failure.
        database = databaseHelper.getWritableDatabase();

        if (database == null) {
            AppConfig.logMessageWithTag(LOG_TAG, "Returning false ");
            return false;
        } else {
            AppConfig.logMessageWithTag(LOG_TAG, "Returning true " + database);
            return true;
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in Query Method. ");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String orderBy;
        switch (URI_MATCHER.match(uri)) {
            case ALL_HISTORY:
                queryBuilder.setTables("history");
                break;
            case SINGLE_HISTORY:
                queryBuilder.setTables("history");
                // The builder combines this clause with any caller selection using AND, so a path
                // like .../history/8 restricts every read to row 8.
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default: throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // Without a caller sort order, rows come back by ascending _id, i.e. oldest inserted
        // first.
        if (sortOrder == null || sortOrder.equals("")) {
            orderBy = "_id";

        } else {
            orderBy = sortOrder;
        }

        AppConfig.logMessageWithTag(LOG_TAG, "Querying cursor..");
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

        AppConfig.logMessageWithTag("useAuthorityUri ", " true");
        // Registering on the authority root lets notifications on .../history or any row URI under
        // it reach this cursor.
        cursor.setNotificationUri(App.appContext.getContentResolver(), Uri.parse("content://com.lanlevio.video.downloader.history"));

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in insert method. ");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Uri rowUri = null;
        long rowID;
        // Both URI forms perform the same insert into history; only the base of the returned row
        // URI differs.
        switch (URI_MATCHER.match(uri)) {

            case ALL_HISTORY:
                rowID = db.insert("history", null, values);
                // A failed insert returns -1, leaving rowUri null with nothing notified.
                if (rowID > 0) {
                    rowUri = ContentUris.withAppendedId(HISTORY_URI, rowID);
                }
                if (rowUri != null) {
                    App.appContext.getContentResolver().notifyChange(rowUri, null);
                }
                break;
            case SINGLE_HISTORY:
                rowID = db.insert("history", null, values);
                if (rowID > 0) {
                    rowUri = ContentUris.withAppendedId(HISTORY_ID_URI, rowID);
                }
                if (rowUri != null) {
                    App.appContext.getContentResolver().notifyChange(rowUri, null);
                }
                break;
            default: throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return rowUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in delete method. ");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        String id;
        switch (URI_MATCHER.match(uri)) {

            case SINGLE_HISTORY:
                id = uri.getLastPathSegment();
                // Example: .../history/2 with selection url = ? becomes _id=2 AND (url = ?); an
                // empty selection leaves just _id=2.
                count = db.delete("history", "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case ALL_HISTORY:
                // With a null selection every history row is removed, and count holds how many.
                count = db.delete("history", selection, selectionArgs);
                break;
            default: throw new IllegalArgumentException("Unknown URI in delete: " + uri);
        }
        // Notification happens whether or not any row was removed.
        App.appContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in update method. ");
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ALL_HISTORY:
                count = database.update("history", values, selection, selectionArgs);
                break;
            case SINGLE_HISTORY:
                // Same clause shape as delete: the path id first, then the caller's selection
                // ANDed in when present.
                count = database.update("history", values, "_id = " + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default: throw new IllegalArgumentException("UnSupported URI. " + uri);
        }
        App.appContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens history_db at version 1, keeps a writable handle in the public database field used by
     * searchHistory, and through getInstance shares one helper until that handle is closed.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public SQLiteDatabase database;
        private static DatabaseHelper instance ;

        public DatabaseHelper(Context context) {
            super(context, "history_db", null, 1);
            database = getWritableDatabase();
        }

        public static DatabaseHelper getInstance(Context context)
        {
            // A helper whose handle is missing or closed is replaced by a new one, so callers
            // always receive an open database.
            if (instance == null || instance.isClosed())
                instance = new DatabaseHelper(context);

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppConfig.logMessageWithTag("DatabaseHelper: ", "Creating table in onCreate... ");
            // Column order _id, url, title, created_at matters: searchHistory reads url and title
            // by indexes 1 and 2, and created_at defaults to the insert time for ordering.
            db.execSQL("CREATE TABLE " + "history" + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "url" + " VARCHAR, " +
                    "title" + " VARCHAR, " +
                    " created_at DATETIME DEFAULT CURRENT_TIMESTAMP " +
                    ");");

            AppConfig.logMessageWithTag("DatabaseHelper: ", "Table Created..");
        }

        @Override
        public synchronized void close() {

            if(database != null)
                database.close();

            super.close();

        }

        public boolean isClosed()
        {
            return database==null || !database.isOpen();

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all stored history and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + "history");
            onCreate(db);
        }

        public List<History> searchHistory(String keyword) {

            List<History> histories = new ArrayList<>();
            // The keyword is bound as an argument instead of being spliced into the SQL
            String selectQuery = "SELECT * FROM " + "history" + " WHERE title LIKE ? OR url LIKE ? "
                    + " ORDER BY "+ " created_at DESC LIMIT 5";
            // Example: keyword tube gives %tube%, matching any title or url containing it; SQLite
            // LIKE ignores ASCII case, and % or _ typed in the keyword act as wildcards.
            String pattern = "%" + keyword + "%";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{pattern, pattern});
            int rows=0;

            if (cursor.moveToFirst()) {

                do {
                    // rows caps the loop at 5 rows, the same cap as LIMIT 5.
                    rows++;
                    History history =  new History();
                    // Indexes 1 and 2 are url and title, relying on SELECT * returning table
                    // column order.
                    history.setUrl(cursor.getString(1));
                    history.setTitle(cursor.getString(2));
                    history.setIcon(R.drawable.ic_history);
                    histories.add(history);
                } while (cursor.moveToNext() && rows < 5 );


            }

            // No match leaves the loop unrun and returns an empty list.
            cursor.close();
            return histories ;

        }

    }

}
