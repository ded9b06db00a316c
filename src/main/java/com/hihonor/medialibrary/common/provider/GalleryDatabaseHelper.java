/*
 * Describes the gallery.db schema as an ordered map from table name to column clause and creates
 * every table in it when the file is first created. Some clauses are written out here; others come
 * from column maps on the table classes, joined by getCreateClause. The static block fills the map
 * before any helper can run onCreate, and getDataBase shares a single helper among all callers.
 */
package com.hihonor.medialibrary.common.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.medialibrary.common.datamodel.table.ClipFeature;
import com.hihonor.medialibrary.common.datamodel.table.VideoAestheticStory;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStory;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryAesthetic;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryHumanTracks;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryJoinedTracks;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStorySummary;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryTopFeatures;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryTracks;
import com.hihonor.medialibrary.common.datamodel.table.VideoHighlightInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * gallery.db, one helper per process.
 */
public final class GalleryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Table name to its column clause "(...);".
     */
    public static final LinkedHashMap<String, String> TABLES = new LinkedHashMap<>();

    /**
     * Built on the first getDataBase call from the context passed then; contexts passed later are
     * ignored.
     */
    public static GalleryDatabaseHelper sInstance;

    static {
        // The map keeps this order, so onCreate creates the tables in it; these keys are also the
        // only table names GalleryProvider accepts in a URI.
        TABLES.put("gallery_media", "(_id INTEGER PRIMARY KEY AUTOINCREMENT,local_media_id INTEGER,_data TEXT,"
                + "media_type INTEGER,mime_type TEXT,orientation INTEGER,date_modified INTEGER,datetaken INTEGER,"
                + "bucket_id INTEGER,relative_bucket_id INTEGER,volume_name TEXT,hash TEXT,category_id INTEGER,"
                + "uniqueId TEXT,recycleFlag INTEGER,albumId TEXT,sourcePath TEXT,hidden_album_relative_bucket_id TEXT,"
                + "hw_thumbnail INTEGER,hw_cont_cap INTEGER,thumbnail_bytes BLOB);");
        TABLES.put("gallery_album", "(albumId TEXT,albumName TEXT,relativeBucketId TEXT,createTime INTEGER,lPath TEXT,"
                + "source TEXT,photoNum INTEGER,totalSize INTEGER,garbage INTEGER,dirty INTEGER,hide INTEGER,"
                + "emptyShow INTEGER,sortIndex INTEGER,uploadStatus INTEGER,cloud INTEGER,sideStatus INTEGER,"
                + "timeStamp INTEGER);");
        TABLES.put("image_collection", "(_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT,total_face INTEGER,"
                + "face_rect_left REAL,face_rect_top REAL,face_rect_right REAL,face_rect_bottom REAL,category_id INTEGER,"
                + "sub_label TEXT,update_flag INTEGER,picture_score INTEGER,orientation INTEGER,prob REAL,width INTEGER,"
                + "height INTEGER);");
        TABLES.put("image_classify_info", "(hash TEXT,sub_label INTEGER,category_id INTEGER,category_confidence REAL);");
        TABLES.put("gallery_album_sort", "(relativeBucketId TEXT,sortIndex INTEGER);");
        TABLES.put("t_local_no_HwAccount", "(_id INTEGER PRIMARY KEY AUTOINCREMENT);");
        TABLES.put("t_story_media", "(story_id TEXT,media_id INTEGER);");
        // Clauses from the table classes are used as given, so they must already have the
        // surrounding "(" and ");".
        TABLES.put("t_clip_result", ClipFeature.getCreateClause());
        TABLES.put("video_highlight_info", VideoHighlightInfo.getCreateClause());
        // Reading these map fields initializes their classes first, so their column maps are
        // already filled when joined here.
        TABLES.put("video_ai_story", getCreateClause(VideoAiStory.VIDEO_COLUMN_AND_CONSTRAINT));
        TABLES.put("video_aesthetic_story", getCreateClause(VideoAestheticStory.VIDEO_AESTHETIC_STORY_COLUMN_AND_CONSTRAINT));
        TABLES.put("video_ai_story_aesthetic", getCreateClause(VideoAiStoryAesthetic.VIDEO_AESTHETIC_COLUMN_AND_CONSTRINT));
        TABLES.put("video_ai_story_human_tracks", getCreateClause(VideoAiStoryHumanTracks.VIDEO_HUMAN_TRACK_COLUMN_AND_CONSTRAINT));
        TABLES.put("video_ai_story_joined_tracks", getCreateClause(VideoAiStoryJoinedTracks.VIDEO_FACE_JOINED_TRACKS_COLUMN_AND_CONSTRAINT));
        TABLES.put("video_ai_story_summary", getCreateClause(VideoAiStorySummary.VIDEO_SUMMARY_COLUMN_AND_CONSTRAINT));
        TABLES.put("video_ai_story_top_features", getCreateClause(VideoAiStoryTopFeatures.VIDEO_TOP_FEATURES));
        TABLES.put("video_ai_story_tracks", getCreateClause(VideoAiStoryTracks.VIDEO_FACE_TRACK_COLUMN_AND_CONSTRAINT));
    }

    public GalleryDatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when the file is new, and onUpgrade only when this
        // number is above the stored version.
        super(context, "gallery.db", null, 1);
    }

    public static synchronized SQLiteOpenHelper getDataBase(Context context) {
        // The class lock means concurrent first calls still build a single helper.
        if (sInstance == null) {
            sInstance = new GalleryDatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Same form as ClipFeature.getCreateClause: each key followed by its value, in map order.
     */
    public static String getCreateClause(Map<String, String> columns) {
        StringBuilder builder = new StringBuilder("(");
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            // Each value follows its key directly, so values carry their own spacing and commas:
            // {"id" -> " INTEGER,", "name" -> " TEXT"} gives "(id INTEGER,name TEXT);", and an
            // empty map gives "();".
            builder.append(entry.getKey()).append(entry.getValue());
        }
        return builder.append(");").toString();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        for (Map.Entry<String, String> table : TABLES.entrySet()) {
            // IF NOT EXISTS lets a table that is already present be skipped rather than fail; an
            // SQL error in any clause throws out of onCreate, so the tables after it in the map
            // are not created.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " " + table.getValue());
        }
    }

    /**
     * With the version fixed at 1, this is not reached for files this helper created.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
