/*
 * Lists download items in a RecyclerView and lets the user open, share, pause, resume, restart,
 * rename, remove or delete them; subclasses supply refreshItems to rebuild the list and
 * onDownloadUpdate to apply one changed item. The base calls refreshItems on resume, every 60
 * seconds from a Handler, and after most actions. downloadItems is handed to the adapter and is
 * also changed by the sort and search helpers. While the fragment is resumed, a local broadcast
 * receiver passes service updates to onDownloadUpdate and can rebuild the list from the saved
 * queue. Restart, remove, delete and pause first look up the item's task under its id in Maps.a.
 */
package com.lanlevio.video.downloader.down;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.video.downloader.App;
import com.lanlevio.video.downloader.AppConfig;
import com.lanlevio.video.downloader.DownloadService;
import com.lanlevio.video.downloader.R;
import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.util.Util;
import com.lanlevio.video.downloader.view.SpacesItemDecoration;
import com.cocosw.bottomsheet.BottomSheet;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings({"deprecation", "FieldCanBeLocal"})
public abstract class BaseFragment extends Fragment implements DashboardAdapter.ItemClickListener {
    // Set from getActivity() in onCreateView; the dialogs and runOnUiThread calls use it, so it is
    // null until the view has been created.
    public Activity activity;
    // Created in onCreateView and registered or unregistered only through
    // registerDownloadReceiver.
    DownloadReceiver downloadReceiver;
    // Log tag passed to AppConfig.logMessageWithTag here and by RenameClickListener.
    protected final String tag = "DashboardActivity";
    // Starts true, is set true in onResume and false in onPause.
    public boolean isResumed = true;
    public long delay;
    // Passed to the DashboardAdapter constructor; this class and SortClickListener change it in
    // place and then call adapter.notifyDataSetChanged().
    protected ArrayList<DownloadItem> downloadItems = new ArrayList<>();
    protected DashboardAdapter adapter;
    protected RecyclerView recyclerView;
    // Item last chosen by a tap or a long press; the bottom-sheet listener reads this field when
    // an entry is picked.
    protected DownloadItem selectedItem = null;
    // Indexes 0 to 4 stand for redownload, send, remove, remove_delete and pause_resume in the
    // menu listener; while it is null every one of those entries is skipped, and rename is never
    // checked against it.
    Integer[] blockedActions = null;
    View rootView;
    // Runs the refresh timer of the current view; onDestroyView stops it.
    private Handler handler;

    // Gates the delete-result snackbars, because getString on a fragment that is not attached
    // throws.
    private boolean isAttached = false;
    // Lets unregistering happen only after a successful registration, and only once.
    protected boolean isReceiverRegistered = false;

    // Called on resume, by the 60-second timer, and after remove, delete, pause, restart by
    // broadcast and rename; implementations rebuild downloadItems.
    public abstract void refreshItems();

    // Receives the item from DASHBOARD_ACTION broadcasts and new waiting items from ADD_WAIT,
    // together with the broadcast's error text or null.
    public abstract void onDownloadUpdate(DownloadItem item, String error);

    // Completed items open in a viewer, waiting ones in the add screen, and any other non-null
    // status shows the action menu. Items with a null status do nothing. The bounds check drops a
    // tap whose position is past the end of a list that has since shrunk.
    @Override
    public void onClick(View view, int position) {
        if (adapter.getItemCount() > position) {
            selectedItem = adapter.getItem(position);
            if (selectedItem.getStatus() != null) {
                if (selectedItem.getStatus().equals("STATUS_COMPLETED")) {
                    AppConfig.logMessage("path " + selectedItem.getPath() + " filename " + selectedItem.getFilename() + selectedItem.getExt());
                    File file = new File(selectedItem.getPath(), selectedItem.getFilename() + selectedItem.getExt());
                    // Lower-casing lets files with upper-case extensions such as "MP4" still match
                    // the extension lists.
                    String extension = Util.getExtension(file.getName()).toLowerCase();
                    String mime = "";
                    // Known audio, video and image extensions form the MIME type as prefix plus
                    // extension, so "mp3" gives "audio/mp3"; any other extension goes to
                    // MimeTypeMap, which returns null when it does not know it.
                    if (Util.getAudioExtensions().contains(extension)) {
                        mime = "audio/" + extension;
                    } else if (Util.getVideoExtensions().contains(extension)) {
                        mime = "video/" + extension;
                    } else if (Util.getImageExtensions().contains(extension)) {
                        mime = "image/" + extension;
                    } else {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }

                    openFile(file, mime);
                } else if (selectedItem.getStatus().equals("DATA_STATUS_WAITING")) {
                    // A waiting item reopens the add screen with its URL; BrowserDownloadListener
                    // reads only the URL, so the null and zero arguments do nothing.
                    new BrowserDownloadListener(getActivity()).onDownloadStart(selectedItem.getUrl(), null, null, null, 0);
                } else {
                    showItemMenu(position);
                }
            }
        }
    }


    // A long press opens the menu for every status; showItemMenu does its own checks.
    @Override
    public void onLongClick(View view, int position) {
        showItemMenu(position);
    }

    // The menu is not shown while App.started is true, which setProgressVisible sets during a
    // background delete. Each status chooses the entries to block: in progress or paused blocks
    // redownload, send and remove; failed blocks send, delete and pause; completed blocks only
    // pause/resume; queued, connected, retry and any other status block everything but remove. For
    // example, STATUS_FAILED gives {1, 3, 4}, leaving redownload, remove and rename active.
    private void showItemMenu(int position) {
        if (adapter.getItemCount() > position) {
            if (App.started) return;
            selectedItem = adapter.getItem(position);
            if (selectedItem.getStatus() != null) {
                if (selectedItem.getStatus().equals("STATUS_IN_PROGRESS")
                        || selectedItem.getStatus().equals("STATUS_PAUSED")) {
                    blockedActions = new Integer[]{0, 1, 2};
                } else if (selectedItem.getStatus().equals("STATUS_FAILED")) {
                    blockedActions = new Integer[]{1, 3, 4};
                } else if (selectedItem.getStatus().equals("STATUS_COMPLETED")) {
                    blockedActions = new Integer[]{4};
                } else if (selectedItem.getStatus().equals("STATUS_QUEUED")
                        || selectedItem.getStatus().equals("DATA_STATUS_CONNECTED")
                        || selectedItem.getStatus().equals("DATA_STATUS_RETRY")) {
                    blockedActions = new Integer[]{0, 1, 3, 4};
                } else {
                    blockedActions = new Integer[]{0, 1, 3, 4};
                }
            }

            // the indexes listed in blockedActions are the menu entries that are skipped
            new BottomSheet.Builder(getActivity()).a(selectedItem.getFilename()).a().a(R.menu.menu_download_item).a(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the id of the chosen menu resource item, so the cases match the
                    // R.id values.
                    switch (which) {
                        case R.id.redownload:
                            // Only failed and completed items pass the index-0 check, so a failed
                            // item is sent with "RESTART" and a completed one with "-".
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(0) && selectedItem.getStatus() != null) {
                                if (selectedItem.getStatus().equals("STATUS_FAILED")) {
                                    startDownloadService(selectedItem, "RESTART");
                                } else {
                                    startDownloadService(selectedItem, "-");
                                }
                            }
                            break;
                        case R.id.send:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(1)) {
                                shareItem(selectedItem);
                            }
                            break;
                        case R.id.remove:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(2)) {
                                confirmRemove(selectedItem);
                            }
                            break;
                        case R.id.remove_delete:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(3)) {
                                confirmDelete(selectedItem);
                            }
                            break;
                        case R.id.pause_resume:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(4)) {
                                togglePause(selectedItem);
                            }
                            break;
                        // The listener gets its item, fragment and input field by direct field
                        // assignment before the dialog is shown.
                        case R.id.rename:
                            RenameClickListener renameClickListener = new RenameClickListener();
                            renameClickListener.item = selectedItem;
                            renameClickListener.fragment = BaseFragment.this;
                            renameClickListener.nameInput = new EditText(activity);
                            renameClickListener.nameInput.setText(selectedItem.getFilename());
                            new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle(R.string.rename)
                                    .setView(renameClickListener.nameInput)
                                    .setPositiveButton(android.R.string.ok, renameClickListener)
                                    .setNegativeButton(android.R.string.cancel, new NoOpClickListener()).show();
                            break;
                    }
                }
            }).b();

        }
    }

    // Builds a one-column grid with spacing and a default animator, and gives the adapter the
    // shared downloadItems list. setRetainInstance keeps this fragment instance, with its list,
    // across configuration changes. The first refresh runs after 60 seconds and then repeats every
    // 60 seconds.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_recycler, container, false);
        setRetainInstance(true);
        activity = getActivity();
        downloadReceiver = new DownloadReceiver();
        final int currentOrientation = getResources().getConfiguration().orientation;
        delay = 10;

        recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DashboardAdapter(downloadItems, getActivity().getApplicationContext());
        recyclerView.setAdapter(adapter);

        String[] copy = new String[1];
        copy[0] = getActivity().getResources().getStringArray(R.array.long_click_array)[0];
        setHasOptionsMenu(true);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshItems();
                // Reposting this same Runnable is what makes the cycle repeat; the
                // removeCallbacksAndMessages call in onDestroyView is the only place that ends it.
                handler.postDelayed(this, 60000);  //for interval...
            }
        }, 60000); //for initial delay..
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Passing null clears every pending post on this handler, including the timer, so
        // refreshItems does not run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    // The MIME type follows the item's type: DATA_VIDEO, DATA_AUDIO, DATA_IMAGE or DATA_DOC; any
    // other type leaves the intent without one. The file is found the same way as in onClick, from
    // the path plus filename and ext.
    public void shareItem(DownloadItem item) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        if (item.getType().equals("DATA_VIDEO")) {
            share.setType("video/*");
        }
        if (item.getType().equals("DATA_AUDIO")) {
            share.setType("audio/*");
        }

        if (item.getType().equals("DATA_IMAGE")) {
            share.setType("image/*");
        }

        if (item.getType().equals("DATA_DOC")) {
            share.setType("doc/*");
        }

        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getPath(), item.getFilename() + item.getExt())));
        startActivity(Intent.createChooser(share, getString(R.string.share)));

    }

    // On OK the item leaves the list, any stored task of an item that is not completed gets i(),
    // the queue entry is removed, and the list is refreshed; the file on disk is left alone,
    // unlike confirmDelete. Cancel does nothing, and the dialog is shown only while the activity
    // is not finishing.
    public void confirmRemove(final DownloadItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(item.getFilename());
        builder.setMessage(getString(R.string.confirm));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (downloadItems.contains(item)) {
                    downloadItems.remove(item);
                }
                if (!item.getStatus().equals("STATUS_COMPLETED")) {
                    if (Maps.a.containsKey(item.getId())) {
                        DownloadTask task = Maps.a.get(item.getId());
                        if (task != null) {
                            task.i();
                        }
                    }
                }
                QueueJsonHelper.removeItem(item.getId());
                refreshItems();
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        if (!activity.isFinishing()) {
            builder.show();
        }

    }

    // On OK, AsyncDelete handles this single item off the UI thread; the dialog is shown only
    // while the activity is not finishing.
    public void confirmDelete(final DownloadItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(item.getFilename());
        builder.setMessage(getString(R.string.delete_files));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new AsyncDelete().execute(new DownloadItem[]{item});
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    // An in-progress item is marked paused, its stored task gets i(), and the status goes to
    // DownloadService. A paused item gets a new DownloadTask with the same id, which replaces the
    // map entry and starts. An item with a null status is handed to startDownloadService with
    // "AUTO". Every branch ends in refreshItems.
    protected void togglePause(final DownloadItem item) {
        long id = item.getId();

        if (item.getStatus() != null) {
            if (item.getStatus().equals("STATUS_IN_PROGRESS")) {
                // The status changes locally even when no task is stored for the id, and then
                // nothing is reported to the service.
                item.setStatus("STATUS_PAUSED");

                if (Maps.a.containsKey(item.getId())) {
                    DownloadTask task = Maps.a.get(item.getId());
                    if (task != null) {
                        task.i();
                        DownloadService.updateItemStatus(item, "STATUS_PAUSED", null);
                    }
                }
            } else if (item.getStatus().equals("STATUS_PAUSED")) {
                try {
                    DownloadTask task = new DownloadTask(App.appContext, id, item.getUrl(), item.getFilename(),
                            item.getPath(), item.getExt(), item.getType(),
                            DownloadService.downloadListener, false, System.currentTimeMillis());
                    Maps.a.put(id, task);
                    // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the
                    // thread-pool executor lets this download run beside other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                    else task.execute(new Void[]{});

                } catch (Exception e) {
                    // Exceptions with a null message are swallowed without logging.
                    if (e.getMessage() != null) {
                        AppConfig.logMessageWithTag(tag, "exception download task fragment " + e.getMessage());
                    }
                }
            }
        } else {
            startDownloadService(item, "AUTO");
        }
        refreshItems();
    }

    // Removes the item's queue entry, then hands its URL, name and a data type taken from the
    // item's extension to DownloadService.
    protected void startDownloadService(DownloadItem item, String type) {
        // Any stored task for the id gets i() and the queue entry is removed before the intent
        // goes out.
        if (Maps.a.containsKey(item.getId())) {
            DownloadTask task = Maps.a.get(item.getId());
            if (task != null) {
                task.i();
            }
        }
        QueueJsonHelper.removeItem(item.getId());

        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.setAction(MyIntents.DASHBOARD_ACTION);
        intent.putExtra(MyIntents.TYPE, 1002);
        intent.putExtra(MyIntents.URL, item.getUrl());
        intent.putExtra(MyIntents.NAME, item.getFilename());
        intent.putExtra(MyIntents.DATA_TYPE, Util.getFileType(item.getExt()));
        getActivity().startService(intent);
        adapter.notifyDataSetChanged();
    }

    // Each change in the search action view's text filters the adapter through SearchTextWatcher.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_downloads, menu);
        SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
        searchTextWatcher.fragment = this;
        ((TextView) menu.findItem(R.id.search).getActionView()).addTextChangedListener(searchTextWatcher);
    }

    // The sort entry opens a list from sort_array, and SortClickListener acts on index 0 (name)
    // and 1 (date); other menu items go to the superclass.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort) {
            SortClickListener sortClickListener = new SortClickListener();
            sortClickListener.fragment = this;
            new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle(R.string.sort)
                    .setItems(R.array.sort_array, sortClickListener).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    // The list is refreshed and the receiver registered before the adapter gets its click listener
    // back; onPause undoes these steps, so taps and broadcasts are handled only while the fragment
    // is resumed.
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        refreshItems();
        registerDownloadReceiver(true);
        adapter.itemClickListener = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        adapter.itemClickListener = null;
        registerDownloadReceiver(false);
    }

    // For an in-progress item nothing is deleted here; the result is true only when no file exists
    // at the built path, and a NullPointerException is logged and gives false. For any other
    // non-null status the result is that of File.delete, e.g. on "/dir" + "/" + "clip" + ".mp4". A
    // null status gives false.
    protected boolean deleteFile(final DownloadItem item) {
        boolean result = false;
        if (item.getStatus() != null) {
            if (item.getStatus().equals("STATUS_IN_PROGRESS")) {
                try {

                    if (!new File(item.getPath() + File.separator + item.getFilename() + item.getExt()).exists()) {
                        result = true;
                    }

                } catch (NullPointerException e) {
                    if (e.getMessage() != null) {
                        AppConfig.logMessageWithTag(tag, " download task cancelled " + e.getMessage());
                    }
                }
            } else {
                result = new File(item.getPath() + File.separator + item.getFilename() + item.getExt()).delete();
            }
        }
        return result;
    }

    // onPreExecute shows the progress indicator, which also sets App.started and blocks
    // showItemMenu. doInBackground calls i() on the stored task and deleteFile for items[0] only.
    // onPostExecute runs on the UI thread; it shows the result, hides the progress indicator, and
    // removes the queue entry and the list entry whether or not the delete succeeded.
    public class AsyncDelete extends AsyncTask {
        DownloadItem item;
        File file;

        protected AsyncDelete() {
        }

        protected Object doInBackground(Object params[]) {
            return deleteInBackground((DownloadItem[]) params);
        }

        protected void onPostExecute(Object result) {
            onDeleteResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            setProgressVisible(activity, true);
        }

        protected Boolean deleteInBackground(DownloadItem[] items) {
            item = items[0];
            if (Maps.a.containsKey(item.getId())) {
                DownloadTask task = Maps.a.get(item.getId());
                if (task != null) {
                    task.i();
                }
            }
            return deleteFile(item);
        }

        protected void onDeleteResult(Boolean result) {
            if (result) {
                onDeleteSucceeded(item, file);
            } else {
                onDeleteFailed(item, file);
            }
            setProgressVisible(activity, false);
            QueueJsonHelper.removeItem(item.getId());
            if (downloadItems.contains(item)) {
                downloadItems.remove(item);
            }
            refreshItems();
            adapter.notifyDataSetChanged();
        }

    }

    public void onDeleteFailed(DownloadItem item, File file) {
        if (isAttached)
            Snackbar.make(recyclerView, getString(R.string.del_failed, item.getFilename()), Snackbar.LENGTH_SHORT).show();


    }

    public void onDeleteSucceeded(DownloadItem item, File file) {
        if (isAttached)
            Snackbar.make(recyclerView, getString(R.string.del_success, item.getFilename()), Snackbar.LENGTH_SHORT).show();

    }

    public void openFile(File file, String mime) {
        try {

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.fromFile(file), mime);
            Intent newIntent = Intent.createChooser(viewIntent, getString(R.string.open_with));
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(recyclerView, R.string.string_activity_not_found, Snackbar.LENGTH_SHORT).show();
        }
    }

    // App.started mirrors visible. The change goes through runOnUiThread, which runs it at once
    // when already on the UI thread.
    public void setProgressVisible(final Activity activity, final boolean visible) {
        App.started = visible;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.setProgressBarIndeterminateVisibility(visible);
            }
        });
    }

    // Handles the four actions that registerDownloadReceiver registers.
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }

        private void handleBroadcast(Intent intent) {
            DownloadItem downloadItem;
            String error = null;
            // DASHBOARD_ACTION needs both REFRESH and DATA extras; the item and any error go
            // straight to onDownloadUpdate.
            if (intent != null && intent.getAction().equals(MyIntents.DASHBOARD_ACTION) && intent.hasExtra(MyIntents.REFRESH)
                    && intent.hasExtra(MyIntents.DATA)) {
                downloadItem = intent.getParcelableExtra(MyIntents.DATA);
                if (downloadItem != null) {
                    if (intent.hasExtra(MyIntents.ERROR)) {
                        error = intent.getStringExtra(MyIntents.ERROR);
                    }
                    onDownloadUpdate(downloadItem, error);
                }
            }
            // A waiting item is passed on only when no listed item has the same URL, so a second
            // ADD_WAIT for that URL is ignored; after it is added, the waiting count is sent
            // again.
            if (intent != null && intent.getAction().equals(MyIntents.ADD_WAIT) && intent.hasExtra(MyIntents.DATA)) {
                downloadItem = intent.getParcelableExtra(MyIntents.DATA);
                if (downloadItem != null) {
                    AppConfig.logMessage("Intent received for ADD_WAIT  " + downloadItem.getUrl());
                    if (intent.hasExtra(MyIntents.ERROR)) {
                        error = intent.getStringExtra(MyIntents.ERROR);
                    }
                    boolean exists = false;
                    for (DownloadItem listed : downloadItems) {
                        if (listed.getUrl().equals(downloadItem.getUrl())) {
                            exists = true;
                            break;
                        }

                    }
                    if (!exists) {
                        onDownloadUpdate(downloadItem, error);
                        updateWaitingCount();
                    }
                }
            }
            // Rebuilds the whole list from QueueJsonHelper.loadItems, skipping items with a null
            // status and items the list already contains by equals.
            if (intent != null && intent.getAction().equals(MyIntents.REMOVE_WAIT)) {
                AppConfig.logMessage("remove waiting called");
                downloadItems.clear();
                ArrayList<DownloadItem> downloadItemsQueue = QueueJsonHelper.loadItems();
                for (DownloadItem item : downloadItemsQueue) {
                    if (item.getStatus() != null) {
                        if (!downloadItems.contains(item))
                            downloadItems.add(item);
                    }
                }
                // The adapter is notified through runOnUiThread, which also covers a call from off
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                updateWaitingCount();
            }
            // DOWNLOAD_TOAST only shows the download_added toast.
            if (intent != null && intent.getAction().equals(MyIntents.DOWNLOAD_TOAST)) {
                Toast.makeText(getActivity(), R.string.download_added, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Registering uses LocalBroadcastManager on App.appContext with the four actions
    // DownloadReceiver handles; a failure is logged and the flag stays false. Unregistering clears
    // the flag first and runs only if the flag was set.
    protected void registerDownloadReceiver(boolean isRegister) {

        if (isRegister) {
            try {
                IntentFilter intentToReceiveFilter = new IntentFilter();
                intentToReceiveFilter.addAction(MyIntents.DASHBOARD_ACTION);
                intentToReceiveFilter.addAction(MyIntents.ADD_WAIT);
                intentToReceiveFilter.addAction(MyIntents.REMOVE_WAIT);
                intentToReceiveFilter.addAction(MyIntents.DOWNLOAD_TOAST);
                LocalBroadcastManager.getInstance(App.appContext).registerReceiver(downloadReceiver, intentToReceiveFilter);
                AppConfig.logMessage("search Receiver Registered");
                isReceiverRegistered = true;
            } catch (Exception e) {
                AppConfig.logMessage("exception in registering search receiver");
            }
        } else {
            if (isReceiverRegistered) {
                isReceiverRegistered = false;
                LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(downloadReceiver);
            }
        }
    }

    // Counts items whose status is DATA_STATUS_WAITING; for example, two waiting items and one
    // completed item send 2 through App.sendDownloadChangeBroadcast.
    protected void updateWaitingCount() {
        int waitCount = 0;
        for (DownloadItem item : downloadItems) {
            if (item.getStatus().equals("DATA_STATUS_WAITING")) {
                waitCount++;
            }
        }
        App.sendDownloadChangeBroadcast(waitCount);
    }
}
