package com.hihonor.medialibrary.feature.fullclone.restore.utils;

import android.util.Xml;

import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class FullCloneReadConfigXml {
    private static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneReadConfigXml");

    /**
     * Reads a SharedPreferences XML file into name -> value text: a string entry gives its text,
     * boolean, int, long and float entries their value attribute; sets and null entries are left
     * out. A missing or broken file gives the entries read so far, never null.
     */
    public static HashMap<String, String> getFullCloneConfig(String path) {
        HashMap<String, String> config = new HashMap<>();
        try (InputStream inputStream = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
                if (name == null) {
                    continue;
                }
                if ("string".equals(parser.getName())) {
                    config.put(name, parser.nextText());
                } else if (parser.getAttributeValue(null, "value") != null) {
                    config.put(name, parser.getAttributeValue(null, "value"));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            GalleryLog.e(TAG, "read full clone config failed: " + e.getClass().getSimpleName());
        }
        return config;
    }
}
