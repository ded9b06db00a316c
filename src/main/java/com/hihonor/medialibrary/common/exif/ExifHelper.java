package com.hihonor.medialibrary.common.exif;

import com.hihonor.medialibrary.common.utils.Utils;

import java.util.regex.Pattern;

/**
 * This class defines some basic exif-related information
 *
 */
public abstract class ExifHelper {
    static {
        Utils.appendedTag("SMediaLibrary__Common", "GalleryExif");
        // Matches text holding at least one digit from 1 to 9, such as "10", but not "000".
        Pattern.compile(".*[1-9].*");
    }
}
