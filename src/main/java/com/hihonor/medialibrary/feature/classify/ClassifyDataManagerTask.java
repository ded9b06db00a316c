/*
 * A Runnable whose taskType chooses one of two jobs and decides how its two untyped arguments are
 * cast. Type 0 takes a database and a context. It reads image_collection rows whose update_flag is
 * -2 and, one transaction per image, turns the comma-separated old sub-labels into new ids. It
 * then writes image_classify_info rows for sub-labels, categories and branch labels, and sets the
 * image's category_id in gallery_media. Any other type takes a VisionManagerPlugin and a
 * VisionClient, removes the client from the connected list under the plugin's write lock, and
 * unbinds the service once no client is left.
 */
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

public final class ClassifyDataManagerTask implements Runnable {
    /**
     * Selects the job in run(): 0 for the classify conversion, any other value for the client
     * disconnect.
     */
    public final int taskType;
    /**
     * A SQLiteDatabase for type 0, otherwise a VisionManagerPlugin; a mismatched object fails the
     * cast in run().
     */
    public final Object firstArg;
    /**
     * A Context for type 0, otherwise the VisionClient to remove.
     */
    public final Object secondArg;

    public ClassifyDataManagerTask(Object firstArg, Object secondArg, int taskType) {
        this.taskType = taskType;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                SQLiteDatabase db = (SQLiteDatabase) this.firstArg;
                Context context = (Context) this.secondArg;
                // A null database or context skips the conversion without logging and falls
                // through to the code after the switch.
                if (db != null && context != null) {
                    String tag = ClassifyDataManager.TAG;
                    GalleryLog.d(tag, "insertImageClassifyInfo begin");
                    long startTime = System.currentTimeMillis();
                    insert:
                    try (Cursor cursor = db.query("image_collection", new String[]{"hash", "category_id", "sub_label", "prob", "update_flag"}, "update_flag=?", new String[]{"-2"}, null, null, null)) {
                        if (cursor != null && cursor.getCount() != 0) {
                            // The label tree is loaded only when at least one row needs
                            // converting.
                            MultiDetectLabelTree labelTree = MultiDetectLabelTree.getInstance(context.getApplicationContext());
                            while (cursor.moveToNext()) {
                                try {
                                    // Each image gets its own transaction, so an exception rolls
                                    // back only that image's inserts and updates while the loop
                                    // moves on to the next row.
                                    db.beginTransaction();
                                    ContentValues mediaValues = new ContentValues();
                                    ImageCollection imageCollection = new ImageCollection(cursor);
                                    String hash = imageCollection.mHash;
                                    int oldCategoryId = imageCollection.mCategoryId;
                                    // A stored value like "12,5" yields tokens "12" and "5"; a
                                    // null mSubLabel throws here and is caught as a per-image
                                    // failure.
                                    List<String> subLabels = Arrays.asList(imageCollection.mSubLabel.split(","));
                                    ArrayList<Integer> writtenCategories = new ArrayList<>();
                                    ArraySet branchLabels = new ArraySet();
                                    // writtenCategories holds categories already written for this image.
                                    // branchLabels collects branch labels once each.
                                    for (int index = 0; index < subLabels.size(); index++) {
                                        ContentValues classifyValues = new ContentValues();
                                        // Only non-empty plain digit strings are parsed, so a
                                        // token like "-1" or "" is skipped here. A digit string
                                        // too large for an int makes parseInt throw, and the
                                        // catch below rolls back the whole image.
                                        if (Pattern.compile("[0-9]+").matcher(subLabels.get(index)).matches()) {
                                            int subLabel = Integer.parseInt(subLabels.get(index));
                                            if (subLabel == -1) {
                                                continue;
                                            } else {
                                                int newSubLabel = ClassifyDataManager.convertToNewId(subLabel);
                                                // A result of -1 means the tree has no category for
                                                // this sub-label.
                                                int categoryLabel = labelTree.getCategoryLabel(newSubLabel);
                                                if (categoryLabel == -1) {
                                                    // Ends the transaction without marking it
                                                    // successful, so rows already inserted for this
                                                    // image are rolled back.
                                                    db.endTransaction();
                                                    GalleryLog.e(tag, "getCategoryLabel error!");
                                                    // Stops the whole conversion; the transaction and cursor are released on the way out.
                                                    break insert;
                                                } else {
                                                    // A match makes this sub-label's category the
                                                    // image's main category and attaches the stored
                                                    // confidence.
                                                    boolean isCategoryValueMatch = ClassifyDataManager.isCategoryValueMatch(oldCategoryId, categoryLabel);
                                                    GalleryLog.d(tag, "isValueMatch: " + isCategoryValueMatch + ", hash: " + hash + ", old: " + oldCategoryId + ", new: " + categoryLabel);
                                                    if (isCategoryValueMatch) {
                                                        classifyValues.put("category_confidence", Float.valueOf(imageCollection.mProb));
                                                        // Skips repeats: if sub-labels 12 and 15 both map to
                                                        // a matching category 3, gallery_media and the extra
                                                        // category row are written only once for 3.
                                                        if (!writtenCategories.contains(Integer.valueOf(categoryLabel))) {
                                                            // ContentValues keeps only the last put, so if two
                                                            // different categories match, the later one ends up
                                                            // in gallery_media.
                                                            mediaValues.put("category_id", Integer.valueOf(categoryLabel));
                                                            // When the sub-label is itself a category, the row
                                                            // inserted below already has sub_label equal to
                                                            // category_id, so an extra row would duplicate it.
                                                            if (categoryLabel != newSubLabel) {
                                                                ClassifyDataManager.addExtraClassifyInfo(categoryLabel, db, hash);
                                                            }
                                                            writtenCategories.add(Integer.valueOf(categoryLabel));
                                                            GalleryLog.d(tag, "update gallery_media category id to " + categoryLabel);
                                                        }
                                                        // Branches are gathered only for matching
                                                        // sub-labels, and the set keeps each label once even
                                                        // when several sub-labels share a branch.
                                                        branchLabels.addAll(labelTree.getBranches(newSubLabel));
                                                    }
                                                    // A classify row is inserted for every parsed
                                                    // sub-label, whether or not its category matched.
                                                    classifyValues.put("sub_label", Integer.valueOf(newSubLabel));
                                                    classifyValues.put("category_id", Integer.valueOf(categoryLabel));
                                                    classifyValues.put("hash", hash);
                                                    db.insert("image_classify_info", null, classifyValues);
                                                }
                                            }
                                        }
                                    }
                                    // Branch rows are written after all sub-labels, each with its
                                    // category looked up again from the tree.
                                    if (!branchLabels.isEmpty()) {
                                        Iterator it = branchLabels.iterator();
                                        while (it.hasNext()) {
                                            int branchLabel = ((Integer) it.next()).intValue();
                                            ContentValues branchValues = new ContentValues();
                                            branchValues.put("hash", hash);
                                            branchValues.put("sub_label", Integer.valueOf(branchLabel));
                                            branchValues.put("category_id", Integer.valueOf(labelTree.getCategoryLabel(branchLabel)));
                                            db.insert("image_classify_info", null, branchValues);
                                        }
                                    }
                                    // mediaValues stays empty unless some sub-label matched, and
                                    // then gallery_media is left unchanged.
                                    if (!mediaValues.isEmpty()) {
                                        db.update("gallery_media", mediaValues, "hash=?", new String[]{hash});
                                    }
                                    // Changing the flag takes the row out of the -2 query, so it
                                    // is not converted again on a later run.
                                    ClassifyDataManager.updateImageCollectionVersion(db, imageCollection);
                                    // Marked successful only after every write for this image, so
                                    // endTransaction in finally commits all of them or none.
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    GalleryLog.e(ClassifyDataManager.TAG, "update single imageClassify info fail: " + e.getMessage());
                                } finally {
                                    // The check is needed because the category-lookup failure path
                                    // has already ended the transaction before leaving through
                                    // this finally.
                                    if (db.inTransaction()) {
                                        db.endTransaction();
                                    }
                                }
                            }
                            // Logged only when the loop finishes; leaving through the label skips
                            // it.
                            GalleryLog.d(tag, "convert data to image_classify_info cost: " + (System.currentTimeMillis() - startTime) + ", cursor number: " + cursor.getCount());
                        }
                    } catch (SQLiteException e) {
                        GalleryLog.e(ClassifyDataManager.TAG, "updateImageClassifyInfo fail");
                    } catch (IllegalStateException e) {
                        GalleryLog.e(ClassifyDataManager.TAG, "updateImageClassifyInfo error: Illegal state, " + e.getMessage());
                    }
                }
                break;
            default:
                VisionManagerPlugin visionManagerPlugin = (VisionManagerPlugin) this.firstArg;
                VisionClient visionClient = (VisionClient) this.secondArg;
                try {
                    visionManagerPlugin.bindWriteLock.lock();
                    // A client that is not in the list is only logged; nothing is unbound.
                    if (!visionManagerPlugin.connectedClients.contains(visionClient)) {
                        RunLog.i("VisionManagerPlugin", String.format(Locale.ENGLISH, "connected ClientList not contains client is %s.", visionManagerPlugin.getStringOfConnectedClientList()));
                    } else {
                        visionManagerPlugin.connectedClients.remove(visionClient);
                        // While other clients remain, the service stays bound.
                        if (!visionManagerPlugin.connectedClients.isEmpty()) {
                            RunLog.i("VisionManagerPlugin", "still have " + visionManagerPlugin.connectedClients.size() + " client, can not disconnect, List are " + visionManagerPlugin.getStringOfConnectedClientList());
                        } else {
                            RunLog.i("VisionManagerPlugin", "no client is using, now begin to disconnect service.");
                            // Unbinds only when a context exists and a bind is in progress or
                            // connected; a NoSuchElementException is logged and teardown
                            // continues.
                            if (visionManagerPlugin.context != null && (visionManagerPlugin.isBinding || visionManagerPlugin.isConnectSuccess)) {
                                RunLog.i("VisionManagerPlugin", "unbindService");
                                try {
                                    visionManagerPlugin.context.unbindService(visionManagerPlugin.mServiceConnection);
                                } catch (NoSuchElementException e) {
                                    RunLog.w("VisionManagerPlugin", "unbindService::NoSuchElementException::" + e.getMessage());
                                }
                            }
                            // The death link, bind status and success flag are reset whether or
                            // not unbindService ran.
                            visionManagerPlugin.unlinkToDeath();
                            visionManagerPlugin.updateBindStatus(false);
                            visionManagerPlugin.isSuccess = false;
                            RunLog.i("VisionManagerPlugin", "disconnect service successfully.");
                        }
                    }
                    // Returning here means only type 0 reaches the code after the switch; finally
                    // releases the write lock on every exit from this block.
                    return;
                } finally {
                    visionManagerPlugin.bindWriteLock.unlock();
                }
        }
        // Makes sure MediaLibraryJobService is initialized.
        int jobServiceInit = MediaLibraryJobService.sClassInit;
    }
}
