package com.lanlevio.video.downloader.helper.constants;

public class Constants {
    /**
     * Search URLs that the typed words are appended to, in the order of the search engine list
     * after its first entry, Custom: search mode n uses SEARCH_URLS[n - 1].
     */
    public static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.dailymotion.com/search/",
            "https://vimeo.com/search?q=",
            "https://www.sogou.com/web?query=",
            "https://www.baidu.com/s?wd=",
            "http://www.metacafe.com/videos_about/",
            "https://www.pandora.com/search/",
            "https://video.fc2.com/search/video/?keyword=",
            "https://soundcloud.com/search?q=",
            "https://www.nicovideo.jp/search/",
            "https://yandex.com/search/?text="
    };
}
