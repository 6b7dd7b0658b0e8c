package com.lanlevio.video.downloader;

import android.view.View;
import android.view.ViewGroup;

import com.lanlevio.video.downloader.helper.AppBookmarkProvider;
import com.lanlevio.video.downloader.helper.AppHistoryProvider;
import com.lanlevio.video.downloader.helper.PreferenceManager;
import com.matsuhiro.android.download.Maps;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric keeps a class's statics from one test to the next, while each test gets a new App
 * with new files: the singletons that hold the last App's preferences and databases are dropped
 * after each test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The first view of the type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{PreferenceManager.class, PrefsHelper.class,
                AppHistoryProvider.DatabaseHelper.class, AppBookmarkProvider.DatabaseHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Maps.a.clear();
        App.started = false;
    }
}
