/*
 * Shows a bottom-anchored dialog where the user confirms or edits a download link and file name
 * before it is queued. onCreate gathers a URL and a name from the launching intent, with later
 * sources overriding earlier ones, and setupViews fills the two text fields from them. Pressing OK
 * reads the fields back, builds a name with an extension taken from the URL, and hands both to
 * DownloadService. Both buttons close the activity.
 */
package com.lanlevio.video.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import com.lanlevio.video.downloader.helper.MyIntents;
import com.lanlevio.video.downloader.helper.util.Util;

import org.apache.commons.io.FilenameUtils;

import java.util.Set;

public class AddActivity extends AppCompatActivity {


    /**
     * Filled in onCreate from the intent and read once by setupViews; either may stay null when
     * the intent carries nothing usable.
     */
    String url, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTheme(R.style.dialogActivity);
        setContentView(R.layout.layout_add_link);
        // Set after setContentView: full width and content height, pinned to the bottom by the
        // gravity below.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);


        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        AppConfig.logMessage("type " + getIntent().getType());
        AppConfig.logMessage("action " + getIntent().getAction());

        // Logs every extra's key and its non-null value; nothing here changes state.
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null && intentBundle.keySet() != null) {
            Set<String> keySet = intentBundle.keySet();

            for (String keyName : keySet) {

                Object value = intentBundle.get(keyName);

                AppConfig.logMessage(String.format("%s", keyName));

                if (value != null) {
                    AppConfig.logMessage(String.format("%s", value.toString()));
                }
            }
        }


        // if activity was called from the app clipboard service extract url and filename
        if (getIntent().hasExtra(MyIntents.URL))
            url = getIntent().getStringExtra(MyIntents.URL);
        if (getIntent().hasExtra(MyIntents.NAME))
            name = getIntent().getStringExtra(MyIntents.NAME);

        // if used from third party apps
        if (getIntent().getDataString() != null) {
            url = getIntent().getDataString();
            AppConfig.logMessage("intent has data String " + url);
        } else if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            AppConfig.logMessage("intent has data " + uri);
            url = uri.toString();
        }

        // if activity was called by intent resolver
        if (getIntent().getAction() == Intent.ACTION_SEND) {
            url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            name = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        }




        setupViews();
    }

    /**
     * Keeps only the text after the last slash when that slash is not first and at least two
     * characters follow it: "a/b/clip.mp4" gives "clip.mp4", while "dir/a" and "/x" come back
     * unchanged.
     */
    private String trimToFileName(String guessFileName) {
        if (guessFileName.contains("/")) {
            int index = guessFileName.lastIndexOf('/');
            if (index > 0 && index <= guessFileName.length() - 3) {
                guessFileName = guessFileName.substring(index + 1);
            }
        }
        return guessFileName;
    }

    private void setupViews() {
        Button cancel = findViewById(R.id.cancel);
        Button ok = findViewById(R.id.ok);
        final EditText addUrl = findViewById(R.id.add_url);
        final EditText addName = findViewById(R.id.add_name);

        // With no URL both fields stay empty. A given name wins; otherwise a valid URL's guessed
        // file name is used, else the URL text itself, each trimmed to its last segment.
        if (url != null) {
            addUrl.setText(url);
            if (name != null) {
                addName.setText(trimToFileName(name));
            } else if (Util.isValidUrl(url)) {
                //retrieve the filename of the download
                String fileName = URLUtil.guessFileName(url, null, null);
                addName.setText(trimToFileName(fileName));
            } else {
                addName.setText(trimToFileName(url));
            }
        }

        // add listener to deny list expansion to parent, so it can scroll properly
        addUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over the gesture while the field is touched, so the
                // field scrolls its own text; ACTION_UP releases the lock. Returning false lets
                // the EditText still handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        addName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read again here, so the user's edits replace the values taken
                // from the intent.
                String url = addUrl.getEditableText().toString();
                String extension = Util.getExtension(FilenameUtils.getExtension(url));

                // Only the last path segment of the typed name is kept, then a dot and the
                // extension derived from the URL are added, so an extension typed into the name
                // field stays part of the base name.
                String name = FilenameUtils.getName(addName.getEditableText().toString()) + "." + extension;


                // An empty or invalid URL starts nothing; the activity closes either way.
                if (!url.equals("") && Util.isValidUrl(url)) {
                    Intent intent = new Intent(AddActivity.this, DownloadService.class);
                    intent.setAction(MyIntents.DASHBOARD_ACTION);
                    intent.putExtra(MyIntents.TYPE, 1002);
                    intent.putExtra(MyIntents.URL, url);
                    intent.putExtra(MyIntents.NAME, name);
                    intent.putExtra(MyIntents.DATA_TYPE, Util.getDataType(Util.getExtension(name)));
                    startService(intent);
                }
                finish();
            }
        });
    }

}
