package com.lanlevio.video.downloader.helper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File, URL and media-type helpers. Extensions are known without their dot (getImageExtensions and
 * the like) and, for matching inside URLs and building file names, with it (imageExtensions and the
 * like, filled by init). No extension is part of another, as URLs are matched by substring.
 */
public class Util {
    private static final String[] IMAGES = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};
    private static final String[] AUDIOS = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "wma"};
    private static final String[] VIDEOS = {"mp4", "3gp", "webm", "mkv", "flv", "avi", "mov", "wmv", "m4v"};
    private static final String[] DOCS = {"pdf", "txt", "epub"};
    private static final String[] ZIPS = {"zip", "rar", "7z"};
    private static final String[] OTHERS = {"apk", "exe", "torrent"};

    private static final ArrayList<String> images = new ArrayList<>(), audios = new ArrayList<>(),
            videos = new ArrayList<>(), docs = new ArrayList<>(), zips = new ArrayList<>(),
            others = new ArrayList<>(), extensions = new ArrayList<>();

    public static synchronized void init() {
        extensions.clear();
        withDots(images, IMAGES);
        withDots(audios, AUDIOS);
        withDots(videos, VIDEOS);
        withDots(docs, DOCS);
        withDots(zips, ZIPS);
        withDots(others, OTHERS);
    }

    private static void withDots(ArrayList<String> list, String[] names) {
        list.clear();
        for (String name : names) {
            list.add("." + name);
        }
        extensions.addAll(list);
    }

    public static ArrayList<String> imageExtensions() {
        return images;
    }

    public static ArrayList<String> audioExtensions() {
        return audios;
    }

    public static ArrayList<String> videoExtensions() {
        return videos;
    }

    public static ArrayList<String> docExtensions() {
        return docs;
    }

    public static ArrayList<String> zipExtensions() {
        return zips;
    }

    public static ArrayList<String> otherExtensions() {
        return others;
    }

    /** Every known extension with its dot, in the order images, audio, video, documents, archives, others. */
    public static ArrayList<String> getExtensions() {
        return extensions;
    }

    public static List<String> getImageExtensions() {
        return Arrays.asList(IMAGES);
    }

    public static List<String> getAudioExtensions() {
        return Arrays.asList(AUDIOS);
    }

    public static List<String> getVideoExtensions() {
        return Arrays.asList(VIDEOS);
    }

    /**
     * The extension of a file name or URL without its dot, cut at the first character that is no
     * letter or digit: "clip.mp4", "mp4" and "mp4?t=1" all give "mp4".
     */
    public static String getExtension(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1);
        int end = 0;
        while (end < extension.length() && Character.isLetterOrDigit(extension.charAt(end))) {
            end++;
        }
        return extension.substring(0, end);
    }

    /** The DATA_ type of an extension without its dot: DATA_IMAGE, DATA_AUDIO, DATA_VIDEO, DATA_DOC, DATA_ZIP or DATA_OTHER. */
    public static String getDataType(String extension) {
        String ext = extension.toLowerCase();
        if (Arrays.asList(IMAGES).contains(ext)) return "DATA_IMAGE";
        if (Arrays.asList(AUDIOS).contains(ext)) return "DATA_AUDIO";
        if (Arrays.asList(VIDEOS).contains(ext)) return "DATA_VIDEO";
        if (Arrays.asList(DOCS).contains(ext)) return "DATA_DOC";
        if (Arrays.asList(ZIPS).contains(ext)) return "DATA_ZIP";
        return "DATA_OTHER";
    }

    /** The DATA_ type of the extension that ends a name or an address. */
    public static String getFileType(String extension) {
        return getDataType(getExtension(extension));
    }

    /** An http(s) address of a host, with or without port, path and query. */
    public static boolean isValidUrl(String url) {
        return url != null && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** The address without its query and fragment. */
    public static String cleanUrl(String url) {
        return url.trim().split("[?#]")[0];
    }

    /** The name with the characters that file systems refuse replaced by '_'. */
    public static String cleanFileName(String name) {
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** Hosts whose copied links the clipboard watcher offers to download. */
    public static String[] getSupportedHosts() {
        return new String[]{"dailymotion.com", "vimeo.com", "facebook.com", "instagram.com", "metacafe.com",
                "liveleak.com", "funnyordie.com", "soundcloud.com", "nicovideo.jp", "fc2.com", "ucweb.com"};
    }

    public static String readFile(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /** Writes the text, replacing the file; a failure is left to the next write. */
    public static void writeFile(File file, String content) {
        try {
            FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getMimeType(File file, ContentResolver resolver) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()).toLowerCase());
        return mime != null ? mime : resolver.getType(Uri.fromFile(file));
    }

    /** Drops the media store's entry for a file that is gone, from the table its MIME type names. */
    public static void updateMediaStore(Context context, File file, String mime) {
        Uri table = MediaStore.Files.getContentUri("external");
        if (mime != null && mime.startsWith("video/")) table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (mime != null && mime.startsWith("audio/")) table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (mime != null && mime.startsWith("image/")) table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (SecurityException e) {
            // the media store refuses (or, with no media provider, cannot find) the entry: the scan still runs
            e.printStackTrace();
        }
    }

    public static void scanFiles(Context context, String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }

    /** A copy of the bitmap with every visible pixel in the given colour. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
