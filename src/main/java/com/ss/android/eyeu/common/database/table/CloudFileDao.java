/*
 * Stores cloud file records in the cloudfile table, keyed by path. save merges a list in one
 * transaction, updateDownloadStatus and getDownloadStatus track one record's download state, and
 * getStickers reads records of type fx_sticker. The database operations lock BaseDao.class, the
 * same lock the other DAOs use. Each one opens a new helper from the manager and closes it before
 * returning.
 */
package com.ss.android.eyeu.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.common.database.DatabaseHelper;
import com.ss.android.eyeu.model.CloudFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudFileDao extends BaseDao {
    public static String TABLE_NAME = "cloudfile";

    public CloudFileDao() {
    }

    // Returns the entries of cloudList that are not already stored
    private List<CloudFile> subtract(List<CloudFile> existCloudList, List<CloudFile> cloudList) {
        // removeAll relies on CloudFile.equals, so a record counts as already stored only when
        // equals matches a loaded one.
        ArrayList newCloudList = new ArrayList(cloudList);
        newCloudList.removeAll(existCloudList);
        return newCloudList;
    }

    public void save(List<CloudFile> stickers) {
        if(this.manager != null && stickers != null && !stickers.isEmpty()) {
            synchronized(BaseDao.class) {
                DatabaseHelper helper = this.manager.createHelper();
                SQLiteDatabase db = helper.getWritableDatabase();
                // Only fx_sticker rows are loaded for comparison, so an input record of another
                // type is never removed by subtract. The lock taken again in queryByType is the
                // same monitor, which Java re-enters without blocking.
                List<CloudFile> stickersList = this.getStickers();
                List<CloudFile> newStickers = this.subtract(stickersList, stickers);
                try {
                    db.beginTransaction();
                    Iterator<CloudFile> iterator = newStickers.iterator();

                    // setTransactionSuccessful runs only after the last record, so an exception on
                    // any record rolls back every row written in this call.
                    while(true) {
                        if(!iterator.hasNext()) {
                            db.setTransactionSuccessful();
                            break;
                        }

                        CloudFile sticker = iterator.next();
                        ContentValues values = new ContentValues();
                        values.put("path", sticker.path);
                        values.put("md5", sticker.md5);
                        values.put("url", sticker.url);
                        values.put("type", sticker.type);
                        values.put("pos", Integer.valueOf(sticker.pos));
                        values.put("tag", sticker.tag);
                        values.put("icon", sticker.icon);
                        values.put("conten", sticker.content);
                        values.put("action_type", sticker.action_type);
                        values.put("fx_icon", sticker.sticker_icon);
                        values.put("bg_icon", sticker.bg_icon);
                        values.put("down_grade_url", sticker.down_grade_url);
                        values.put("down_grade_md5", sticker.down_grade_md5);
                        // This is an upsert by path: update returns the number of rows changed,
                        // and 0 means no row has this path yet, so the record is inserted.
                        // download_status is not written, so an existing row keeps its status.
                        if(db.update(TABLE_NAME, values, "path=?", new String[]{sticker.path}) == 0) {
                            db.insert(TABLE_NAME, null, values);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // endTransaction commits or rolls back, and it runs before the helper is
                    // closed.
                    db.endTransaction();
                    this.manager.closeHelper(helper);
                }

            }
        }
    }

    public void updateDownloadStatus(Sticker sticker) {
        if(this.manager != null && sticker != null && sticker.cloudFile != null) {
            synchronized(BaseDao.class) {
                DatabaseHelper helper = this.manager.createHelper();
                SQLiteDatabase db = helper.getWritableDatabase();

                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    // Only the status column changes, and a path with no row updates nothing.
                    values.put("download_status", Integer.valueOf(sticker.getStatus()));
                    db.update(TABLE_NAME, values, "path=?", new String[]{sticker.cloudFile.path});
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                    this.manager.closeHelper(helper);
                }

            }
        }
    }

    public int getDownloadStatus(Sticker sticker) {
        // There are three outcomes: the stored status when exactly one row matches, NOT_DOWNLOADED
        // when no row matches or a precondition fails, and -1 when the query throws.
        int downloadStatus = Sticker.NOT_DOWNLOADED;
        if(this.manager != null && sticker != null && sticker.cloudFile != null) {
            synchronized(BaseDao.class) {
                DatabaseHelper helper = this.manager.createHelper();
                SQLiteDatabase db = helper.getWritableDatabase();

                try {
                    Cursor cursor = db.query(TABLE_NAME, new String[]{"path", "download_status"}, "path=?", new String[]{sticker.cloudFile.path}, null, null, null);
                    cursor.moveToFirst();
                    // Because path is the primary key, the count is 0 or 1.
                    if(cursor != null && cursor.getCount() == 1) {
                        downloadStatus = this.getInt(cursor, "download_status");
                    }

                    this.closeCursor(cursor);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    downloadStatus = -1;
                } finally {
                    this.manager.closeHelper(helper);
                }

                return downloadStatus;
            }
        } else {
            return downloadStatus;
        }
    }

    public List<CloudFile> getStickers() {
        return this.queryByType("fx_sticker");
    }

    /**
     * Returns null when no manager is set, and otherwise a possibly empty list ordered by pos,
     * highest first. Text columns that are NULL come back as "".
     */
    private List<CloudFile> queryByType(String type) {
        ArrayList list = null;
        if(this.manager != null) {
            synchronized(BaseDao.class) {
                DatabaseHelper helper = this.manager.createHelper();
                SQLiteDatabase db = helper.getWritableDatabase();
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type = \'" + type + "\' order by pos desc", null);
                list = new ArrayList();

                while(cursor.moveToNext()) {
                    CloudFile cloudFile = new CloudFile();
                    cloudFile.path = this.getString(cursor, "path");
                    cloudFile.md5 = this.getString(cursor, "md5");
                    cloudFile.url = this.getString(cursor, "url");
                    cloudFile.type = this.getString(cursor, "type");
                    cloudFile.pos = this.getInt(cursor, "pos");
                    cloudFile.tag = this.getString(cursor, "tag");
                    cloudFile.icon = this.getString(cursor, "icon");
                    cloudFile.content = this.getString(cursor, "conten");
                    cloudFile.action_type = this.getString(cursor, "action_type");
                    cloudFile.sticker_icon = this.getString(cursor, "fx_icon");
                    cloudFile.bg_icon = this.getString(cursor, "bg_icon");
                    cloudFile.down_grade_url = this.getString(cursor, "down_grade_url");
                    cloudFile.down_grade_md5 = this.getString(cursor, "down_grade_md5");
                    // download_status, down_grade_url and down_grade_md5 are read only here,
                    // because the music and emoji tables have no such columns.
                    cloudFile.setDownloadStatus(this.getInt(cursor, "download_status"));
                    list.add(cloudFile);
                }

                this.closeCursor(cursor);
                this.manager.closeHelper(helper);
            }
        }

        return list;
    }
}
