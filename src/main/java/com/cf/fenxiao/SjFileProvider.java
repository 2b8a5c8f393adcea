package com.cf.fenxiao;

import androidx.core.content.FileProvider;

// hands the downloaded APK in the cache dir to the package installer (res/xml/file_paths.xml)
public class SjFileProvider extends FileProvider {
}
