package com.hihonor.medialibrary.feature.classify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.ArraySet;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.medialibrary.common.datamodel.table.ImageCollection;
import com.hihonor.medialibrary.common.service.MediaLibraryJobService;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * taskType 0 converts pending image_collection rows into image_classify_info. Any other value
 * disconnects a VisionClient. Both args are cast according to taskType.
 */
public final class ClassifyDataManagerTask implements Runnable {
    public final int taskType;
    public final Object firstArg;
    public final Object secondArg;

    public ClassifyDataManagerTask(Object obj, Object obj2, int i) {
        this.taskType = i;
        this.firstArg = obj;
        this.secondArg = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) this.firstArg;
                Context context = (Context) this.secondArg;
                // If either argument is null, the task does nothing.
                if (sQLiteDatabase != null && context != null) {
                    String str = ClassifyDataManager.TAG;
                    GalleryLog.d(str, "insertImageClassifyInfo begin");
                    long currentTimeMillis = System.currentTimeMillis();
                    insert:
                    try (Cursor query = sQLiteDatabase.query("image_collection", new String[]{"hash", "category_id", "sub_label", "prob", "update_flag"}, "update_flag=?", new String[]{"-2"}, null, null, null)) {
                        if (query != null && query.getCount() != 0) {
                            MultiDetectLabelTree instance = MultiDetectLabelTree.getInstance(context.getApplicationContext());
                            while (query.moveToNext()) {
                                try {
                                    // Each image gets its own transaction, so a failure rolls back
                                    // that image alone and the loop moves on.
                                    sQLiteDatabase.beginTransaction();
                                    ContentValues contentValues = new ContentValues();
                                    ImageCollection imageCollection = new ImageCollection(query);
                                    String str2 = imageCollection.mHash;
                                    int i = imageCollection.mCategoryId;
                                    // mSubLabel is comma separated. For example, "3,12" yields the
                                    // entries 3 and 12.
                                    List asList = Arrays.asList(imageCollection.mSubLabel.split(","));
                                    ArrayList arrayList = new ArrayList();
                                    ArraySet arraySet = new ArraySet();
                                    // arrayList holds categories already written for this image.
                                    // arraySet collects branch labels once each.
                                    for (int i2 = 0; i2 < asList.size(); i2++) {
                                        ContentValues contentValues2 = new ContentValues();
                                        // Only non-empty plain digit strings are parsed, so a
                                        // token like "-1" or "" is skipped here. A digit string
                                        // too large for an int makes parseInt throw, and the
                                        // catch below rolls back the whole image.
                                        if (Pattern.compile("[0-9]+").matcher((CharSequence) asList.get(i2)).matches()) {
                                            int parseInt = Integer.parseInt((String) asList.get(i2));
                                            if (parseInt == -1) {
                                                continue;
                                            } else {
                                                int convertToNewId = ClassifyDataManager.convertToNewId(parseInt);
                                                int categoryLabel = instance.getCategoryLabel(convertToNewId);
                                                // -1 means the label has no category. The
                                                // transaction ends without being marked successful,
                                                // so this image's inserts are discarded.
                                                if (categoryLabel == -1) {
                                                    sQLiteDatabase.endTransaction();
                                                    GalleryLog.e(str, "getCategoryLabel error!");
                                                    // Stops the whole conversion; the transaction and cursor are released on the way out.
                                                    break insert;
                                                } else {
                                                    // Confidence and branches are recorded only when the
                                                    // new category maps back to the image's old
                                                    // category_id.
                                                    boolean isCategoryValueMatch = ClassifyDataManager.isCategoryValueMatch(i, categoryLabel);
                                                    GalleryLog.d(str, "isValueMatch: " + isCategoryValueMatch + ", hash: " + str2 + ", old: " + i + ", new: " + categoryLabel);
                                                    if (isCategoryValueMatch) {
                                                        contentValues2.put("category_confidence", Float.valueOf(imageCollection.mProb));
                                                        // put overwrites earlier values, so gallery_media
                                                        // receives the last distinct matching category.
                                                        if (!arrayList.contains(Integer.valueOf(categoryLabel))) {
                                                            contentValues.put("category_id", Integer.valueOf(categoryLabel));
                                                            // When the sub label is not itself the category, an
                                                            // extra row is added for the category.
                                                            if (categoryLabel != convertToNewId) {
                                                                ClassifyDataManager.addExtraClassifyInfo(categoryLabel, sQLiteDatabase, str2);
                                                            }
                                                            arrayList.add(Integer.valueOf(categoryLabel));
                                                            GalleryLog.d(str, "update gallery_media category id to " + categoryLabel);
                                                        }
                                                        arraySet.addAll(instance.getBranches(convertToNewId));
                                                    }
                                                    contentValues2.put("sub_label", Integer.valueOf(convertToNewId));
                                                    contentValues2.put("category_id", Integer.valueOf(categoryLabel));
                                                    contentValues2.put("hash", str2);
                                                    sQLiteDatabase.insert("image_classify_info", null, contentValues2);
                                                }
                                            }
                                        }
                                    }
                                    // Adds one row per distinct branch label, with its own
                                    // category.
                                    if (!arraySet.isEmpty()) {
                                        Iterator it = arraySet.iterator();
                                        while (it.hasNext()) {
                                            int intValue = ((Integer) it.next()).intValue();
                                            ContentValues contentValues3 = new ContentValues();
                                            contentValues3.put("hash", str2);
                                            contentValues3.put("sub_label", Integer.valueOf(intValue));
                                            contentValues3.put("category_id", Integer.valueOf(instance.getCategoryLabel(intValue)));
                                            sQLiteDatabase.insert("image_classify_info", null, contentValues3);
                                        }
                                    }
                                    // gallery_media is left untouched when no sub label matched.
                                    if (!contentValues.isEmpty()) {
                                        sQLiteDatabase.update("gallery_media", contentValues, "hash=?", new String[]{str2});
                                    }
                                    // This must run before setTransactionSuccessful, so the flag
                                    // change commits or rolls back together with the inserts.
                                    ClassifyDataManager.updateImageCollectionVersion(sQLiteDatabase, imageCollection);
                                    sQLiteDatabase.setTransactionSuccessful();
                                } catch (Exception e) {
                                    GalleryLog.e(ClassifyDataManager.TAG, "update single imageClassify info fail: " + e.getMessage());
                                } finally {
                                    // The check is needed because the -1 path may already have
                                    // ended the transaction.
                                    if (sQLiteDatabase.inTransaction()) {
                                        sQLiteDatabase.endTransaction();
                                    }
                                }
                            }
                            GalleryLog.d(str, "convert data to image_classify_info cost: " + (System.currentTimeMillis() - currentTimeMillis) + ", cursor number: " + query.getCount());
                        }
                    } catch (SQLiteException e) {
                        GalleryLog.e(ClassifyDataManager.TAG, "updateImageClassifyInfo fail");
                    } catch (IllegalStateException e2) {
                        GalleryLog.e(ClassifyDataManager.TAG, "updateImageClassifyInfo error: Illegal state, " + e2.getMessage());
                    }
                }
                break;
            default:
                VisionManagerPlugin visionManagerPlugin = (VisionManagerPlugin) this.firstArg;
                VisionClient visionClient = (VisionClient) this.secondArg;
                try {
                    // The membership check, the removal and the disconnect all happen under the
                    // write lock as one step.
                    visionManagerPlugin.bindWriteLock.lock();
                    if (!visionManagerPlugin.connectedClients.contains(visionClient)) {
                        RunLog.i("VisionManagerPlugin", String.format(Locale.ENGLISH, "connected ClientList not contains client is %s.", visionManagerPlugin.getStringOfConnectedClientList()));
                    } else {
                        visionManagerPlugin.connectedClients.remove(visionClient);
                        // The service stays bound while any client remains. Only removing the last
                        // client disconnects it.
                        if (!visionManagerPlugin.connectedClients.isEmpty()) {
                            RunLog.i("VisionManagerPlugin", "still have " + visionManagerPlugin.connectedClients.size() + " client, can not disconnect, List are " + visionManagerPlugin.getStringOfConnectedClientList());
                        } else {
                            RunLog.i("VisionManagerPlugin", "no client is using, now begin to disconnect service.");
                            // Unbinding is attempted only if a bind was started or succeeded. A
                            // NoSuchElementException is logged and teardown continues.
                            if (visionManagerPlugin.context != null && (visionManagerPlugin.isBinding || visionManagerPlugin.isConnectSuccess)) {
                                RunLog.i("VisionManagerPlugin", "unbindService");
                                try {
                                    visionManagerPlugin.context.unbindService(visionManagerPlugin.mServiceConnection);
                                } catch (NoSuchElementException e3) {
                                    RunLog.w("VisionManagerPlugin", "unbindService::NoSuchElementException::" + e3.getMessage());
                                }
                            }
                            // This state is reset even when unbind was skipped.
                            visionManagerPlugin.unlinkToDeath();
                            visionManagerPlugin.updateBindStatus(false);
                            visionManagerPlugin.isSuccess = false;
                            RunLog.i("VisionManagerPlugin", "disconnect service successfully.");
                        }
                    }
                    // Returning here means only the type-0 path reaches the MediaLibraryJobService
                    // line below.
                    return;
                } finally {
                    visionManagerPlugin.bindWriteLock.unlock();
                }
        }
        // Makes sure MediaLibraryJobService is initialized.
        int jobServiceInit = MediaLibraryJobService.sClassInit;
    }
}
