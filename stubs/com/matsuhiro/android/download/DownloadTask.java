package com.matsuhiro.android.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small working replacement for the download library (not served by any registry): downloads a URL
 * over HTTP(S) into folder/name.download and renames it to folder/name+extension once complete,
 * reporting to its listener on the main thread. i() stops it and drops the partial file.
 */
public class DownloadTask extends AsyncTask<Void, Void, Throwable> {
    private final long id;
    private final String url, name, folder, extension, type;
    private final DownloadTaskListener listener;
    private volatile long downloaded, total;

    public DownloadTask(Context context, long id, String url, String name, String folder, String extension,
                        String type, DownloadTaskListener listener, boolean resume, long startTime) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.folder = folder;
        this.extension = extension;
        this.type = type;
        this.listener = listener;
    }

    public String a() {
        return url;
    }

    public long b() {
        return id;
    }

    public long c() {
        return downloaded;
    }

    public long d() {
        return total;
    }

    public String e() {
        return folder;
    }

    public String f() {
        return name + extension;
    }

    public String g() {
        return type;
    }

    public String h() {
        return extension;
    }

    public void i() {
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        listener.c(this);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        File part = new File(folder, name + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (isCancelled()) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        downloaded += n;
                        publishProgress();
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (isCancelled()) {
                part.delete();
            } else if (!part.renameTo(new File(folder, f()))) {
                throw new IOException("Unable to save " + f());
            }
            return null;
        } catch (IOException e) {
            part.delete();
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        listener.a(this);
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            listener.b(this);
        } else {
            listener.a(this, error);
        }
    }
}
