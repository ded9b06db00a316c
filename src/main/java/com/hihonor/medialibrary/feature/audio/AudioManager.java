package com.hihonor.medialibrary.feature.audio;

import android.content.Context;
import android.util.Log;

import com.hihonor.medialibrary.common.utils.ConstantUtils;
import com.hihonor.medialibrary.common.file.File;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Audio filter: a black-list of audio file paths, one path per line in "audio_filter_config.txt",
 * read from the customisation media folders and from the cache in the app's files dir.
 */
public abstract class AudioManager {
    private static final String TAG = "AudioManager";

    private static final String CONFIG_FILE_NAME = "audio_filter_config.txt";

    public static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    public static Context sContext;

    public static boolean sIsAudioFilterLoad;

    public static final ArrayList<String> sAudioBlackList = new ArrayList<>();

    /**
     * Looks for the config in the same candidates as the preload media directory; the first
     * candidate holding the file is read.
     */
    public static void loadAudioFilterConfigFromCust() {
        for (String mediaDir : ConstantUtils.getCustMediaDirs()) {
            File file = new File(mediaDir, CONFIG_FILE_NAME);
            if (file.isFile()) {
                loadAudioFilterConfig(file);
                return;
            }
        }
        Log.i(TAG, "no cust audio filter config");
    }

    public static void loadAudioFilterConfigFromCache() {
        File file = new File(sContext.getFilesDir(), CONFIG_FILE_NAME);
        if (file.isFile()) {
            loadAudioFilterConfig(file);
        }
    }

    /**
     * Adds each non-empty trimmed line once.
     */
    private static void loadAudioFilterConfig(File file) {
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                String path = line.trim();
                if (!path.isEmpty() && !sAudioBlackList.contains(path)) {
                    sAudioBlackList.add(path);
                    if (DEBUG) {
                        Log.d(TAG, "audio filter: " + path);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read audio filter config failed: " + file.getPath());
        }
    }
}
