package com.hihonor.medialibrary.feature.thumbnailcache;

public abstract class KvDbUtils {
    /**
     * Key of one thumbnail in thumbnail.db: the id fills the high 32 bits, and the low 32 bits mix
     * date modified, media type and variant, so a modified file or another variant gets a new key.
     */
    public static long generateKey(int id, long dateModified, int mediaType, int variant) {
        return ((long) id << 32) | (((dateModified * 31 + mediaType) * 31 + variant) & 0xFFFFFFFFL);
    }
}
