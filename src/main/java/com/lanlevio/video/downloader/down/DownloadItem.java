/*
 * Holds one download's identity, type, status, location, URL, progress and byte counts, and
 * carries it between Android components as a Parcelable. equals and hashCode rest on the URL
 * alone, so collections treat items with the same URL as one. Nested comparators give sort orders
 * by timestamp, by filename ignoring case, and by status group. writeToParcel and the Parcel
 * constructor must handle fields in the same order, and CREATOR is how Android rebuilds items.
 */
package com.lanlevio.video.downloader.down;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class DownloadItem implements Parcelable {
    private long id;
    private String type;
    private String status;

    private String path;
    private String filename;
    private String ext;

    private int progress;
    private String url;
    /**
     * Has no getter; the nested comparators read it directly as the sort key for the date and
     * status orders.
     */
    private long timestamp;
    private long bytesDownloaded;
    private long totalBytes;

    /**
     * Leaves strings null and numbers zero until the setters fill them.
     */
    public DownloadItem() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getBytesDownloaded() {
        return this.bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }


    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadItem that = (DownloadItem) o;
        // Only url is compared, so items differing in id, status or progress are still equal.
        if (!this.url.equals(that.url)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Hashes url alone to stay consistent with equals.
        return this.url.hashCode();
    }

    public String toString() {
        return "DownloadItem{filename='" + this.filename + "', id='" + this.id + "', type='" + this.type + "', status='" + this.status + "', path='" + this.path + "', ext='" + this.ext + "', progress=" + this.progress + ", url='" + this.url + "', timestamp=" + this.timestamp + '}';
    }

    /**
     * Raw Comparator: compare casts both arguments to DownloadItem, so sorting anything else
     * throws ClassCastException.
     */
    public static class DateDescComparator implements Comparator {


        @Override
        public int compare(Object first, Object second) {
            return compareByDateDesc((DownloadItem) first, (DownloadItem) second);
        }

        public int compareByDateDesc(DownloadItem first, DownloadItem second) {
            // Arguments are swapped to reverse the order: for timestamps 100 and 200 this yields
            // 200 compared to 100, positive, so the newer item sorts first.
            return Long.valueOf(second.timestamp).compareTo(first.timestamp);
        }
    }

    public static class DateAscComparator implements Comparator {


        @Override
        public int compare(Object first, Object second) {
            return compareByDateAsc((DownloadItem) first, (DownloadItem) second);
        }

        public int compareByDateAsc(DownloadItem first, DownloadItem second) {
            return Long.valueOf(first.timestamp).compareTo(second.timestamp);
        }
    }

    public static class NameAscComparator implements Comparator {


        @Override
        public int compare(Object first, Object second) {
            return compareByNameAsc((DownloadItem) first, (DownloadItem) second);
        }

        public int compareByNameAsc(DownloadItem first, DownloadItem second) {
            // Case is ignored, so "apple" sorts before "Banana" even though plain String order
            // puts 'B' before 'a'.
            return first.filename.compareToIgnoreCase(second.filename);
        }
    }

    public static class NameDescComparator implements Comparator {


        @Override
        public int compare(Object first, Object second) {
            return compareByNameDesc((DownloadItem) first, (DownloadItem) second);
        }

        public int compareByNameDesc(DownloadItem first, DownloadItem second) {
            // Swapped arguments reverse the case-insensitive order, so "Banana" precedes "apple".
            return second.filename.compareToIgnoreCase(first.filename);
        }
    }

    public static class StatusAscComparator implements Comparator {


        @Override
        public int compare(Object first, Object second) {
            return compareByStatusAsc((DownloadItem) first, (DownloadItem) second);
        }

        /**
         * Items with any other status come first, then STATUS_IN_PROGRESS items, with
         * STATUS_COMPLETED items last; each group is ordered by ascending timestamp.
         */
        public int compareByStatusAsc(DownloadItem first, DownloadItem second) {
            // Status strings match exactly and case-sensitively. The completed checks run first,
            // so COMPLETED against IN_PROGRESS returns 1 here, and IN_PROGRESS against any other
            // status returns 1 at the third check.
            if (first.getStatus().equals("STATUS_COMPLETED") && !second.getStatus().equals("STATUS_COMPLETED")) {
                return 1;
            }
            if (second.getStatus().equals("STATUS_COMPLETED") && !first.getStatus().equals("STATUS_COMPLETED")) {
                return -1;
            }
            if (first.getStatus().equals("STATUS_IN_PROGRESS") && !second.getStatus().equals("STATUS_IN_PROGRESS")) {
                return 1;
            }
            if (second.getStatus().equals("STATUS_IN_PROGRESS") && !first.getStatus().equals("STATUS_IN_PROGRESS")) {
                return -1;
            }
            // Reached only when both items fall in the same group; older timestamp first.
            return Long.valueOf(first.timestamp).compareTo(second.timestamp);
        }
    }

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format and must match the reads in the Parcel constructor field
        // for field, or values shift into the wrong fields.
        dest.writeLong(this.id);
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeString(this.path);
        dest.writeString(this.filename);
        dest.writeString(this.ext);
        dest.writeInt(this.progress);
        dest.writeString(this.url);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.bytesDownloaded);
        dest.writeLong(this.totalBytes);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A new field needs a matching write and read
     * at the same position.
     */
    protected DownloadItem(Parcel in) {
        this.id = in.readLong();
        this.type = in.readString();
        this.status = in.readString();
        this.path = in.readString();
        this.filename = in.readString();
        this.ext = in.readString();
        this.progress = in.readInt();
        this.url = in.readString();
        this.timestamp = in.readLong();
        this.bytesDownloaded = in.readLong();
        this.totalBytes = in.readLong();
    }

    /**
     * Android finds this static field by name to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        public DownloadItem createFromParcel(Parcel source) {
            return createItem(source);
        }

        public DownloadItem[] newArray(int size) {
            return newItemArray(size);
        }

        public DownloadItem createItem(Parcel source) {
            return new DownloadItem(source);
        }

        public DownloadItem[] newItemArray(int size) {
            // Returns an array of nulls of the requested size.
            return new DownloadItem[size];
        }
    };

}
