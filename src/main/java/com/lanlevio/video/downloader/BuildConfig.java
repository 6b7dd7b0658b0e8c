package com.lanlevio.video.downloader;

public final class BuildConfig {
}
