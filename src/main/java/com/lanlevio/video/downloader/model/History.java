package com.lanlevio.video.downloader.model;

/**
 * A visited page or a bookmark, with the icon its list row shows.
 */
public class History {
    public int id;
    public String title;
    public String url;
    public int icon;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
