/*
 * Checks the Util helpers against fixed inputs and expected outputs: extracting extensions from
 * names and URLs, mapping extensions to data types, the extension lists, URL validation, and URL
 * and file-name cleanup.
 */
package com.lanlevio.video.downloader.helper.util;

import com.lanlevio.video.downloader.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilTest extends AppTestCase {

    @Test
    public void extensionsAreMatchedWithAndWithoutTheirDot() {
        assertEquals("mp4", Util.getExtension("clip.mp4"));
        // A query string after the extension is dropped, even when the input has no dot.
        assertEquals("mp4", Util.getExtension("mp4?token=1"));
        // Dots in earlier path segments and a trailing fragment do not change the result.
        assertEquals("mp3", Util.getExtension("https://cdn.example/a.b/song.mp3#t=2"));
        assertEquals("", Util.getExtension(""));
        // Upper case and a leading dot are both accepted, and an unknown extension gives
        // DATA_OTHER.
        assertEquals("DATA_VIDEO", Util.getDataType("MP4"));
        assertEquals("DATA_AUDIO", Util.getFileType(".mp3"));
        assertEquals("DATA_IMAGE", Util.getDataType("png"));
        assertEquals("DATA_OTHER", Util.getDataType("html"));
        // videoExtensions lists entries with their dot, while getVideoExtensions lists them
        // without it.
        assertTrue(Util.videoExtensions().contains(".webm"));
        assertTrue(Util.getVideoExtensions().contains("webm"));
        // No entry of getExtensions may occur inside a different entry; a list holding both mp4
        // and mp would fail, since mp4 contains mp.
        for (String extension : Util.getExtensions()) {
            for (String other : Util.getExtensions()) {
                assertTrue(extension + " within " + other, extension.equals(other) || !other.contains(extension));
            }
        }
    }

    @Test
    public void urlsAreCheckedAndCleaned() {
        assertTrue(Util.isValidUrl("https://vimeo.com/videos/clip.mp4"));
        assertTrue(Util.isValidUrl("http://127.0.0.1:8080/clip.mp4?x=1"));
        assertFalse(Util.isValidUrl("ftp://example.com/clip.mp4"));
        // A space in the host makes the URL invalid, and null gives false rather than an
        // exception.
        assertFalse(Util.isValidUrl("https://not a link"));
        assertFalse(Util.isValidUrl(null));
        // Leading whitespace, the query and the fragment are all stripped.
        assertEquals("https://a.example/clip.mp4", Util.cleanUrl(" https://a.example/clip.mp4?t=1#x"));
        // The slash, the colon and the question mark each become an underscore, and the extension
        // is kept.
        assertEquals("a_b_c_.mp4", Util.cleanFileName("a/b:c?.mp4"));
    }
}
