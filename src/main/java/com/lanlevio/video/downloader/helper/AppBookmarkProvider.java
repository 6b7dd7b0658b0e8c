/*
 * Serves one SQLite table of bookmarks through an Android ContentProvider, addressed by a
 * collection URI and a URI ending in a numeric row id. onCreate builds a DatabaseHelper, which
 * opens bookmark_db and, on first run, creates and seeds the table. query, insert, delete and
 * update each resolve the URI through URI_MATCHER, act on the bookmark table and notify the
 * content resolver so cursors watching the authority refresh. The nested DatabaseHelper also
 * offers a shared static instance and a direct read of every bookmark as History objects,
 * bypassing the provider.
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
import android.text.TextUtils;

import com.lanlevio.video.downloader.App;
import com.lanlevio.video.downloader.AppConfig;
import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

public class AppBookmarkProvider extends ContentProvider {

    public static final String LOG_TAG = AppBookmarkProvider.class.getSimpleName();

    //Each Provider must have unique authorities, otherwise it will cause conflicts
    //URI to access the content provider
    public static final Uri BOOKMARK_URI = Uri.parse("content://com.lanlevio.video.downloader.bookmark/bookmark");

    /**
     * Base only for the row URI that insert returns when called with a single-row URI; incoming
     * paths are recognised by the matcher below, not by this value.
     */
    public static final Uri BOOKMARK_ID_URI = Uri.parse("content://com.lanlevio.video.downloader.bookmark/bookmark/#");
    /**
     * The # wildcard matches a numeric segment only, so .../bookmark/12 gives SINGLE_BOOKMARK
     * while .../bookmark/abc gives NO_MATCH, and every operation then throws
     * IllegalArgumentException.
     */
    static final UriMatcher URI_MATCHER;

    private static final int ALL_BOOKMARK = 101;
    private static final int SINGLE_BOOKMARK = 102;

    static {
        //Add URI's to URIMatcher
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.lanlevio.video.downloader.bookmark", "bookmark", ALL_BOOKMARK);
        URI_MATCHER.addURI("com.lanlevio.video.downloader.bookmark", "bookmark/#", SINGLE_BOOKMARK);
    }

    /**
     * Created in onCreate; query, insert and delete fetch a writable database from it on each
     * call, while update writes through the database field cached next to it.
     */
    DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in onCreate Method Provider. ");
        Context context = getContext();
        databaseHelper = new DatabaseHelper(context);
        // The helper's constructor has already opened the database, so this returns that open
        // instance; onCreate reports success only when a database was obtained.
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
            case ALL_BOOKMARK:
                queryBuilder.setTables("bookmark");
                break;
            case SINGLE_BOOKMARK:
                queryBuilder.setTables("bookmark");
                // SQLiteQueryBuilder ANDs this with the caller's selection, so .../bookmark/3 with
                // selection title = ? reads row 3 only if its title matches.
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default: throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // An absent or empty sort order falls back to ascending _id, which with AUTOINCREMENT is
        // insertion order.
        if (sortOrder == null || sortOrder.equals("")) {
            orderBy = "_id";

        } else {
            orderBy = sortOrder;
        }

        AppConfig.logMessageWithTag(LOG_TAG, "Querying cursor..");
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

        AppConfig.logMessageWithTag("useAuthorityUri ", " true");
        // Cursor notification URIs cover descendants, so a change notified on .../bookmark or
        // .../bookmark/7 reaches this cursor.
        cursor.setNotificationUri(App.appContext.getContentResolver(), Uri.parse("content://com.lanlevio.video.downloader.bookmark"));

        return cursor;
    }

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
        // Both URI forms insert the same way; they differ only in the base of the returned row
        // URI, e.g. row 11 inserted through .../bookmark comes back as .../bookmark/11.
        switch (URI_MATCHER.match(uri)) {

            case ALL_BOOKMARK:
                rowID = db.insert("bookmark", null, values);
                // db.insert returns -1 on failure. In that case rowUri stays null, no change is
                // notified, and null is returned.
                if (rowID > 0) {
                    rowUri = ContentUris.withAppendedId(BOOKMARK_URI, rowID);
                }
                if (rowUri != null) {
                    App.appContext.getContentResolver().notifyChange(rowUri, null);
                }
                break;
            case SINGLE_BOOKMARK:
                rowID = db.insert("bookmark", null, values);
                if (rowID > 0) {
                    rowUri = ContentUris.withAppendedId(BOOKMARK_ID_URI, rowID);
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

            case SINGLE_BOOKMARK:
                id = uri.getLastPathSegment();
                // The path id becomes the base clause and a non-empty caller selection is ANDed in
                // parentheses, e.g. .../bookmark/4 with title = ? gives _id=4 AND (title = ?);
                // selectionArgs bind only the caller's placeholders.
                count = db.delete("bookmark", "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case ALL_BOOKMARK:
                // A null selection makes SQLiteDatabase.delete remove every row and return how
                // many went.
                count = db.delete("bookmark", selection, selectionArgs);
                break;
            default: throw new IllegalArgumentException("Unknown URI in delete: " + uri);
        }
        // Observers are notified on the request URI even when nothing matched and count is 0.
        App.appContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppConfig.logMessageWithTag(LOG_TAG, "Entering in update method. ");
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ALL_BOOKMARK:
                count = database.update("bookmark", values, selection, selectionArgs);
                break;
            case SINGLE_BOOKMARK:
                // Builds its clause the same way as delete: _id from the path, with the caller's
                // selection ANDed in when non-empty.
                count = database.update("bookmark", values, "_id = " + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default: throw new IllegalArgumentException("UnSupported URI. " + uri);
        }
        App.appContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens bookmark_db at schema version 1 and keeps a writable handle in the public database
     * field, which getBookmarks reads through; getInstance shares one helper and replaces it once
     * that handle is missing or closed.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public SQLiteDatabase database;
        private static DatabaseHelper instance ;

        public DatabaseHelper(Context context) {
            super(context, "bookmark_db", null, 1);
            // Opening here runs onCreate or onUpgrade as soon as the helper is constructed, not on
            // first use.
            database = getWritableDatabase();
        }

        public static DatabaseHelper getInstance(Context context)
        {
            if (instance == null || instance.isClosed())
                instance = new DatabaseHelper(context);

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppConfig.logMessageWithTag("DatabaseHelper: ", "Creating table in onCreate... ");
            // Columns are _id, url, title, created_at in that order, and getBookmarks reads url
            // and title by indexes 1 and 2, so reordering them breaks it; SQLite fills created_at
            // with the current UTC time.
            db.execSQL("CREATE TABLE " + "bookmark" + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "url" + " VARCHAR, " +
                    "title" + " VARCHAR, " +
                    " created_at DATETIME DEFAULT CURRENT_TIMESTAMP " +
                    ");");

            // Seeds ten default bookmarks with fixed ids 1 to 10; AUTOINCREMENT then numbers later
            // inserts from 11 upward.
            db.execSQL("insert into bookmark(_id,url,title) values(1,'https://www.google.com','Google')");
            db.execSQL("insert into bookmark(_id,url,title) values(2,'https://www.facebook.com/','Facebook')");
            db.execSQL("insert into bookmark(_id,url,title) values(3,'https://www.instagram.com/','Instagram')");
            db.execSQL("insert into bookmark(_id,url,title) values(4,'https://www.dailymotion.com/','Dailymotion')");
            db.execSQL("insert into bookmark(_id,url,title) values(5,'https://vimeo.com/','Vimeo')");
            db.execSQL("insert into bookmark(_id,url,title) values(6,'http://www.metacafe.com/','Metacafe')");
            db.execSQL("insert into bookmark(_id,url,title) values(7,'https://liveleak.com/','Liveleak')");
            db.execSQL("insert into bookmark(_id,url,title) values(8,'https://www.funnyordie.com/','Funny Or die')");

            db.execSQL("insert into bookmark(_id,url,title) values(9,'http://video.ucweb.com/mobile/','UC Video')");
            db.execSQL("insert into bookmark(_id,url,title) values(10,'https://in.video.search.yahoo.com/','Yahoo Video')");

            AppConfig.logMessageWithTag("DatabaseHelper: ", "Table Created..");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so user bookmarks are lost and only the ten
            // seeded rows return.
            db.execSQL("DROP TABLE IF EXISTS " + "bookmark");
            onCreate(db);
        }

        @Override
        public synchronized void close() {

            if(database != null)
                database.close();

            super.close();

        }

        public boolean isClosed()
        {
            // Also true when no handle was ever stored, which getInstance treats as needing a new
            // helper.
            return database==null || !database.isOpen();

        }

        public List<History> getBookmarks() {

            List<History> bookmarks = new ArrayList<>();

            // created_at has one-second resolution, so rows made within the same second, such as
            // the seeded ones, come back in no set order among themselves.
            String selectQuery = "SELECT * FROM " + "bookmark" + " ORDER BY " + " created_at DESC ";
            Cursor cursor = database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                do {

                    History bookmark =  new History();
                    bookmark.setUrl(cursor.getString(1));
                    bookmark.setTitle(cursor.getString(2));
                    // Only url, title and a fixed bookmark icon are carried over; _id and
                    // created_at are dropped.
                    bookmark.setIcon(R.drawable.icon_bookmark);

                    bookmarks.add(bookmark);
                } while (cursor.moveToNext());

            }

            // An empty table skips the loop and yields an empty list.
            cursor.close();
            return bookmarks ;

        }

    }
}
