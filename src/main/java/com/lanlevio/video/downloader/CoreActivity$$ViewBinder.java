/*
 * Connects the view fields of a CoreActivity, or a subclass such as IncogActivity, to views in its
 * layout, and later releases them. bind looks up each resource id in source through the
 * ButterKnife Finder, casts the found view to the field's declared type and stores it on target.
 * unbind sets the same fields back to null. The two methods must stay in step: each of the 29
 * fields assigned in bind is cleared in unbind. bind has to run before the activity reads any of
 * these fields, and after unbind they are null again.
 */
package com.lanlevio.video.downloader;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The binder is typed on T, so one binder serves CoreActivity and any subclass. It reads and
 * writes the target's fields directly from another class, so those fields cannot be private.
 */
public class CoreActivity$$ViewBinder<T extends CoreActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the Finder searches for the ids, and target receives the views. The binder
   * keeps no state between calls, so bind can be run again on a new target.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // When the id is absent from source, findRequiredView fails with an exception naming the
    // quoted field. A layout that drops any of these ids therefore stops binding at the first
    // missing one, and fields set before that point stay set.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView converts the found View to the field's type, which is inferred from the assignment.
    // A view whose class does not match the field fails here rather than at a later use.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.toolbar_base, "field 'toolbarLayout'");
    target.toolbarLayout = finder.castView(view, R.id.toolbar_base, "field 'toolbarLayout'");
    view = finder.findRequiredView(source, R.id.frame, "field 'container'");
    target.container = finder.castView(view, R.id.frame, "field 'container'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.main_ui, "field 'ui'");
    target.ui = finder.castView(view, R.id.main_ui, "field 'ui'");
    view = finder.findRequiredView(source, R.id.image_add_tab, "field 'btnAddTab'");
    target.btnAddTab = finder.castView(view, R.id.image_add_tab, "field 'btnAddTab'");
    view = finder.findRequiredView(source, R.id.add_tab, "field 'addBar'");
    target.addBar = finder.castView(view, R.id.add_tab, "field 'addBar'");
    view = finder.findRequiredView(source, R.id.button_add_tab, "field 'btnNewTab'");
    target.btnNewTab = finder.castView(view, R.id.button_add_tab, "field 'btnNewTab'");
    view = finder.findRequiredView(source, R.id.button_incognito, "field 'btnIncognito'");
    target.btnIncognito = finder.castView(view, R.id.button_incognito, "field 'btnIncognito'");
    view = finder.findRequiredView(source, R.id.button_full_screen, "field 'btnFullScreen'");
    target.btnFullScreen = finder.castView(view, R.id.button_full_screen, "field 'btnFullScreen'");
    view = finder.findRequiredView(source, R.id.button_history, "field 'btnHistory'");
    target.btnHistory = finder.castView(view, R.id.button_history, "field 'btnHistory'");
    view = finder.findRequiredView(source, R.id.overflow_row_1, "field 'row1'");
    target.row1 = finder.castView(view, R.id.overflow_row_1, "field 'row1'");
    view = finder.findRequiredView(source, R.id.button_bookmarks, "field 'btnBookmarks'");
    target.btnBookmarks = finder.castView(view, R.id.button_bookmarks, "field 'btnBookmarks'");
    view = finder.findRequiredView(source, R.id.button_downloads, "field 'btnDownloads'");
    target.btnDownloads = finder.castView(view, R.id.button_downloads, "field 'btnDownloads'");
    view = finder.findRequiredView(source, R.id.button_settings, "field 'btnSettings'");
    target.btnSettings = finder.castView(view, R.id.button_settings, "field 'btnSettings'");
    view = finder.findRequiredView(source, R.id.button_exit, "field 'btnExit'");
    target.btnExit = finder.castView(view, R.id.button_exit, "field 'btnExit'");
    view = finder.findRequiredView(source, R.id.overflow_row_2, "field 'row2'");
    target.row2 = finder.castView(view, R.id.overflow_row_2, "field 'row2'");
    view = finder.findRequiredView(source, R.id.overflow, "field 'layoutOverflow'");
    target.layoutOverflow = finder.castView(view, R.id.overflow, "field 'layoutOverflow'");
    view = finder.findRequiredView(source, R.id.btn_tabs, "field 'btnTabs'");
    target.btnTabs = finder.castView(view, R.id.btn_tabs, "field 'btnTabs'");
    view = finder.findRequiredView(source, R.id.btn_overflow, "field 'btnOverflow'");
    target.btnOverflow = finder.castView(view, R.id.btn_overflow, "field 'btnOverflow'");
    view = finder.findRequiredView(source, R.id.lower_bar, "field 'lowerControlBar'");
    target.lowerControlBar = finder.castView(view, R.id.lower_bar, "field 'lowerControlBar'");
    view = finder.findRequiredView(source, R.id.navigationView, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigationView, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.button_download, "field 'button_download'");
    target.button_download = finder.castView(view, R.id.button_download, "field 'button_download'");
    view = finder.findRequiredView(source, R.id.navigationViewRight, "field 'navigationViewRight'");
    target.navigationViewRight = finder.castView(view, R.id.navigationViewRight, "field 'navigationViewRight'");
    view = finder.findRequiredView(source, R.id.browser_drawer, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.browser_drawer, "field 'drawer'");
    // The quoted text names the field, not the id. Errors about tab_host therefore mention 'data',
    // and errors about main_ui mention 'ui'.
    view = finder.findRequiredView(source, R.id.tab_host, "field 'data'");
    target.data = finder.castView(view, R.id.tab_host, "field 'data'");
    view = finder.findRequiredView(source, R.id.downloads_relative, "field 'download_relative'");
    target.download_relative = finder.castView(view, R.id.downloads_relative, "field 'download_relative'");
    view = finder.findRequiredView(source, R.id.tabs_list, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs_list, "field 'tabs'");
  }

  /**
   * Drops the references so that target no longer holds the views of the layout. Any field read
   * after this point is null until bind runs again. A field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.progressView = null;
    target.toolbarLayout = null;
    target.container = null;
    target.fab = null;
    target.ui = null;
    target.btnAddTab = null;
    target.addBar = null;
    target.btnNewTab = null;
    target.btnIncognito = null;
    target.btnFullScreen = null;
    target.btnHistory = null;
    target.row1 = null;
    target.btnBookmarks = null;
    target.btnDownloads = null;
    target.btnSettings = null;
    target.btnExit = null;
    target.row2 = null;
    target.layoutOverflow = null;
    target.btnTabs = null;
    target.btnOverflow = null;
    target.lowerControlBar = null;
    target.navigationView = null;
    target.button_download = null;
    target.navigationViewRight = null;
    target.drawer = null;
    target.data = null;
    target.download_relative = null;
    target.tabs = null;
  }
}
