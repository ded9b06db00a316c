/*
 * Ordered map from column name to the SQL type and constraint text that follows it, filled by the
 * constructor with one fixed column set chosen by an integer code. Table classes keep one instance
 * as a constant and concatenate key and value of each entry in insertion order to form a CREATE
 * TABLE column list. Every value begins with a space and every value but the last ends with a
 * comma, which is what makes that plain concatenation valid SQL.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import java.util.LinkedHashMap;

/**
 * The type Column definitions
 *
 */
public final class ColumnDefinitions extends LinkedHashMap<String, String> {
    /**
     * constructor
     *
     * @param initialCapacity - initial capacity
     * @param arg - 表结构类型
     */
    public ColumnDefinitions(int initialCapacity, int arg) {
        // initialCapacity only sizes the map; the column count comes from arg alone.
        super(initialCapacity);
        // Codes 1, 2, 3, 5, 6, 8, 9 and 10 each pick a set; 0, 4, 7 and any other value fall to
        // default, the six-column clip set. The video summary set is built only by the
        // one-argument constructor, not by code 7 here.
        switch (arg) {
            case 1:
                // Case 1 is the default set plus semantic_analysis_tag; UNIQUE ON CONFLICT REPLACE
                // on hash makes a second insert with the same hash replace the earlier row in
                // SQLite.
                put("hash", " TEXT UNIQUE ON CONFLICT REPLACE,");
                put("clip_feature", " TEXT,");
                put("clip_type", " INTEGER,");
                put("clip_end_time", " INTEGER,");
                put("clip_number", " INTEGER,");
                put("clip_version", " INTEGER,");
                // The last entry of each set carries no comma; adding a column after it means also
                // adding a comma to this value.
                put("semantic_analysis_tag", " INTEGER");
                break;
            case 2:
                put("hash", " TEXT NOT NULL,");
                put("cover_data",
                    " TEXT NOT NULL,");
                put("summary_duration",
                    " INTEGER,");
                put("summary", " TEXT,");
                put("project_id", " TEXT,");
                put("version", " TEXT");
                break;
            case 3:
                // Only this set declares its own autoincrement _id key; hash and groupId must be
                // supplied on every insert.
                put("_id",
                    " INTEGER PRIMARY KEY AUTOINCREMENT,");
                put("hash", " TEXT NOT NULL,");
                put("groupId",
                    " INTEGER NOT NULL,");
                put("duration", " INTEGER,");
                put("joined_duration", " INTEGER,");
                put("summary_duration", " INTEGER,");
                put("cover_data", " TEXT,");
                put("process_state", " INTEGER,");
                put("project_id", " TEXT,");
                put("tag_id", " TEXT,");
                put("unique_tag_id", " TEXT,");
                put("version", " INTEGER");
                break;
            case 5:
                put("hash", " TEXT,");
                put("groupId", " TEXT,");
                put("video_human_time_tracks", " TEXT,");
                put("video_faces", " TEXT,");
                put("video_feature", " TEXT,");
                put("video_frame_timestamps", " TEXT");
                break;
            case 6:
                put("hash", " TEXT,");
                put("groupId", " TEXT,");
                put("joined_tracks", " TEXT");
                break;
            case 8:
                put("hash", " TEXT,");
                put("group_id", " TEXT,");
                put("face_id", " TEXT,");
                put("probability", " REAL,");
                put("quality_score", " REAL,");
                put("face_rect", " TEXT,");
                put("landmarks", " BLOB,");
                put("feature", " BLOB,");
                put("body_feature", " BLOB,");
                put("yaw", " REAL,");
                put("pitch", " REAL,");
                put("roll", " REAL,");
                // Thirteen columns; this set names its group column group_id, where the other
                // video sets use groupId.
                put("feat_poss", " REAL");
                break;
            case 9:
                put("hash", " TEXT,");
                put("groupId", " TEXT,");
                put("video_time_tracks", " TEXT,");
                put("video_faces", " TEXT,");
                put("video_feature", " TEXT,");
                put("video_frame_timestamps", " TEXT");
                break;
            case 10:
                put("hash", " TEXT,");
                // COLLATE NOCASE makes SQLite comparisons on _data ignore ASCII letter case.
                put("_data",
                    " TEXT COLLATE NOCASE,");
                put("type_id", " INTEGER,");
                put("frame_extraction",
                        " INTEGER,");
                put("process_version",
                        " INTEGER DEFAULT 0,");
                put("highlight_info", " TEXT");
                break;
            default:
                put("hash", " TEXT UNIQUE ON CONFLICT REPLACE,");
                put("clip_feature", " TEXT,");
                put("clip_type", " INTEGER,");
                put("clip_end_time", " INTEGER,");
                put("clip_number", " INTEGER,");
                put("clip_version", " INTEGER");
                break;
        }
    }

    /**
     * constructor
     *
     * @param type 类型
     */
    public ColumnDefinitions(int type) {
        super();
        // Type 7 gives hash, groupId and video_summary; any other value gives only hash and
        // aesthetic_score.
        if (type == 7) {
            put("hash", " TEXT,");
            put("groupId", " TEXT,");
            put("video_summary", " TEXT");
        } else {
            put("hash",
                " TEXT,");
            put("aesthetic_score", " TEXT");
        }
    }
}
