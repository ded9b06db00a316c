/*
 * Turns SQLite exception messages into small JSON fault reports and sends them through HiView.
 * Each report method uses regular expressions to pull an error code and a column name, and in the
 * query variant a table name, out of the message text. It puts these with an exception type into a
 * JSONObject and passes the string to reportFault, which wraps it in a HiEvent with a fixed event
 * id and reports it. A pattern that does not match leaves its field as an empty string instead of
 * failing. reportFault returns without reporting unless isSupportBigData is set.
 */
package com.hihonor.medialibrary.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportToBigDataUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "ReportToBigDataUtils");

    /**
     * Assigned once in the static block below and checked by reportFault before every report; the
     * block sets it to true, so reports go out.
     */
    public static final boolean isSupportBigData;

    static {
        Uri uri = GalleryMedia.URI;
        isSupportBigData = true;
        Arrays.asList("2064266562", "1476702882", "1578038554", "-1918162505", "-1377839185", "1322682207",
                "-556691480");
    }

    public static void reportSQLiteException(String exception, String exceptionType) {
        String errorCode = "";
        // Needs whitespace after the digits, so "Sqlite code 19 SQLITE_CONSTRAINT" yields
        // errorCode "19", while a code followed directly by ")" or ending the message leaves
        // errorCode empty.
        Pattern pat = Pattern.compile("Sqlite code\\s(\\d+)\\s");
        Matcher match = pat.matcher(exception);
        if (match.find()) {
            errorCode = match.group(1);
        }
        String columnName = "";
        // Only the first match is used: "column: title " gives "title"; a name at the very end of
        // the message with no trailing whitespace is not captured.
        Pattern patColumn = Pattern.compile("column:\\s(\\w+)\\s");
        Matcher matchColumn = patColumn.matcher(exception);
        if (matchColumn.find()) {
            columnName = matchColumn.group(1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("exceptionType", exceptionType);
            // In this overload the tableName field carries the whole exception text rather than a
            // parsed name.
            jsonObject.put("tableName", exception);
            jsonObject.put("columnName", columnName);
            reportFault(jsonObject.toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "cannot report big data");
        }
    }

    /**
     * Produces the same four JSON fields as the two-argument overload, built from the message text
     * alone.
     */
    public static void reportSQLiteException(String exception, Uri uri, String exceptionType) {
        String errorCode = "";
        Pattern pat = Pattern.compile("Sqlite code\\s(\\d+)\\s");
        Matcher match = pat.matcher(exception);
        if (match.find()) {
            errorCode = match.group(1);
        }
        if (uri != null) {
            List<String> pathSegment = uri.getPathSegments();
            if (pathSegment != null && pathSegment.size() > 1) {
                String tableOrAlbum = pathSegment.get(1);
            }
        }
        String columnName = "";
        Pattern patColumn = Pattern.compile("column:\\s(\\w+)\\s");
        Matcher matchColumn = patColumn.matcher(exception);
        if (matchColumn.find()) {
            columnName = matchColumn.group(1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("exceptionType", exceptionType);
            jsonObject.put("tableName", exception);
            jsonObject.put("columnName", columnName);
            reportFault(jsonObject.toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "cannot report big data");
        }
    }

    public static void reportFault(String bigDataInfo) {
        if (!isSupportBigData) {
            return;
        }
        // A null or empty string yields a bare event carrying only the id; otherwise HiView.byJson
        // fills the event's fields from the JSON text.
        HiEvent hiEvent =
                TextUtils.isEmpty(bigDataInfo)
                        ? new HiEvent(918027005)
                        : HiView.byJson(918027005, bigDataInfo);
        HiView.report(hiEvent);
    }

    /**
     * Same fields as reportSQLiteException, with exceptionType fixed to "QUERY" and tableName
     * taken from the message's FROM clause.
     */
    public static void reportQuerySQLiteException(String exception) {
        String errorCode = "";
        Pattern pat = Pattern.compile("Sqlite code\\s(\\d+)\\s");
        Matcher match = pat.matcher(exception);
        if (match.find()) {
            errorCode = match.group(1);
        }
        String tableName = "";
        // Like the other patterns, this needs trailing whitespace: "FROM images WHERE" gives
        // "images", but a table name that ends the message leaves tableName empty.
        Pattern patTable = Pattern.compile("FROM\\s(\\w+)\\s");
        Matcher matchTable = patTable.matcher(exception);
        if (matchTable.find()) {
            tableName = matchTable.group(1);
        }
        String columnName = "";
        Pattern patColumn = Pattern.compile("column:\\s(\\w+)\\s");
        Matcher matchColumn = patColumn.matcher(exception);
        if (matchColumn.find()) {
            columnName = matchColumn.group(1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("exceptionType", "QUERY");
            jsonObject.put("tableName", tableName);
            jsonObject.put("columnName", columnName);
            reportFault(jsonObject.toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "cannot report big data");
        }
    }
}
