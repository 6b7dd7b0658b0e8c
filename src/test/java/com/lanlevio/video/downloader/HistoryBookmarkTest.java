/*
 * Covers the history and bookmark lists shown in BrowseActivity's view pager and the two content
 * providers behind them. Before each test Picasso's shared instance is replaced by one whose
 * downloader always throws, so favicon loads fail without touching the network. page switches the
 * pager, idles the main looper until that page's fragment has a view whose adapter holds the
 * expected row count, then lays the list out so its view holders exist; titleAt and the row clicks
 * rely on that layout. count returns a provider URI's full row count.
 */
package com.lanlevio.video.downloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.video.downloader.helper.AppBookmarkProvider;
import com.lanlevio.video.downloader.helper.AppHistoryProvider;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryBookmarkTest extends AppTestCase {

    /** Favicons are fetched by a Picasso that reaches no host. */
    @Before
    public void offlinePicasso() throws Exception {
        // Picasso's setSingletonInstance throws when an instance is already set, so the private
        // static field is cleared by reflection first, letting each test install its own.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                throw new IOException("offline: " + uri);
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    /** The list of the viewPager's page once its loader has filled it. */
    static RecyclerView page(BrowseActivity activity, int position, int rows) throws InterruptedException {
        // Position 0 is the history page and position 1 the bookmark page.
        activity.viewPager.setCurrentItem(position);
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
            // is how the page's fragment is found.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
            if (fragment != null && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                // The loader fills the adapter later, so the loop waits for the exact row count; a
                // count that never matches ends in the AssertionError after about four seconds.
                if (list.getAdapter().getItemCount() == rows) {
                    // An exact 320 by 4000 layout is tall enough to bind all ten bookmark rows, so
                    // findViewHolderForAdapterPosition returns a holder for each.
                    list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 320, 4000);
                    return list;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("page " + position + " did not show " + rows + " rows");
    }

    static String titleAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_title)).getText().toString();
    }

    static int count(Uri uri) {
        // Null projection and selection return every row of the table.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void historyListsVisitedPagesOpensAndDeletesThem() throws Exception {
        BrowseActivity activity = BrowserTest.start();
        // Rows are listed in the order saved, so "First" sits at position 0.
        activity.saveHistory("First", "https://first.example/");
        activity.saveHistory("Second", "https://second.example/");
        activity.btnHistory.performClick();
        RecyclerView list = page(activity, 0, 2);
        assertEquals("First", titleAt(list, 0));

        // Tapping a row shows the browser UI and loads that row's URL.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, activity.ui.getVisibility());
        assertEquals("https://second.example/", BrowserTest.loaded(activity));

        // The row's delete button removes it from both the adapter and the provider.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delButton).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, count(AppHistoryProvider.HISTORY_URI));

        // A page visited after the first opening shows on the next one.
        activity.saveHistory("Third", "https://third.example/");
        activity.btnHistory.performClick();
        // With "First" deleted, "Second" is at 0 and the newly saved "Third" at 1.
        assertEquals("Third", titleAt(page(activity, 0, 2), 1));
    }

    @Test
    public void bookmarksListTheSeededSitesOpensAndDeletesThem() throws Exception {
        BrowseActivity activity = BrowserTest.start();
        activity.btnBookmarks.performClick();
        // The bookmark page starts with ten seeded rows.
        RecyclerView list = page(activity, 1, 10);
        assertEquals("Google", titleAt(list, 0));

        // Tapping the fifth seeded row loads its site in the browser.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("https://vimeo.com/", BrowserTest.loaded(activity));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delButton).performClick();
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(9, count(AppBookmarkProvider.BOOKMARK_URI));
    }

    @Test
    public void providersInsertQueryUpdateAndDelete() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The same round trip runs on both tables and is measured against the count before, so
        // seeded rows don't matter.
        for (Uri table : new Uri[]{AppHistoryProvider.HISTORY_URI, AppBookmarkProvider.BOOKMARK_URI}) {
            int before = count(table);
            ContentValues values = new ContentValues();
            values.put("url", "https://new.example/");
            values.put("title", "New");
            Uri row = resolver.insert(table, values);
            // parseId reads the numeric id at the end of the returned row URI.
            long id = ContentUris.parseId(row);
            assertEquals(before + 1, count(table));

            // Appending the id addresses one row; query, update and delete through it must each
            // touch exactly one row.
            Uri single = ContentUris.withAppendedId(table, id);
            Cursor cursor = resolver.query(single, new String[]{"title"}, null, null, null);
            assertTrue(cursor.moveToFirst());
            assertEquals("New", cursor.getString(0));
            assertEquals(1, cursor.getCount());
            cursor.close();

            values.put("title", "Renamed");
            assertEquals(1, resolver.update(single, values, null, null));
            cursor = resolver.query(single, new String[]{"title"}, null, null, null);
            cursor.moveToFirst();
            assertEquals("Renamed", cursor.getString(0));
            cursor.close();

            assertEquals(1, resolver.delete(single, null, null));
            assertEquals(before, count(table));
        }
        // A raised version rebuilds both tables, the bookmarks with their seed rows.
        for (SQLiteOpenHelper helper : new SQLiteOpenHelper[]{AppHistoryProvider.DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()),
                AppBookmarkProvider.DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())}) {
            // Calling onUpgrade from version 1 to 2 directly leaves history empty and bookmarks
            // back at their ten seeded rows.
            helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        }
        assertEquals(0, count(AppHistoryProvider.HISTORY_URI));
        assertEquals(10, count(AppBookmarkProvider.BOOKMARK_URI));
    }
}
