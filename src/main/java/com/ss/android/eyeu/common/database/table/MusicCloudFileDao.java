/*
 * Stores music cloud files in the musicCloudfile table, keyed by path; save merges a list in one
 * transaction, and getMusics reads records of type music with the highest pos first. save and
 * queryByType lock BaseDao.class and open a helper from the manager, which they close before
 * returning. The columns match the emoji table, with "content" and no download fields.
 */
package com.ss.android.eyeu.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.eyeu.common.database.DatabaseHelper;
import com.ss.android.eyeu.model.CloudFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicCloudFileDao extends BaseDao {
    public static String TABLE_NAME = "musicCloudfile";

    public MusicCloudFileDao() {
    }

    // Returns the entries of cloudList that are not already stored
    private List<CloudFile> subtract(List<CloudFile> existCloudList, List<CloudFile> cloudList) {
        // Whether a record is already stored is decided by CloudFile.equals against the loaded
        // list.
        ArrayList newCloudList = new ArrayList(cloudList);
        newCloudList.removeAll(existCloudList);
        return newCloudList;
    }

    public void save(List<CloudFile> musics) {
        // Nothing happens for a null or empty list or while no manager is attached.
        if(this.manager != null && musics != null && !musics.isEmpty()) {
            synchronized(BaseDao.class) {
                DatabaseHelper helper = this.manager.createHelper();
                SQLiteDatabase db = helper.getWritableDatabase();
                // Only rows of type music are compared, and queryByType re-enters the same
                // BaseDao.class monitor without blocking.
                List<CloudFile> musicsList = this.getMusics();
                List<CloudFile> newMusics = this.subtract(musicsList, musics);
                try {
                    db.beginTransaction();
                    Iterator<CloudFile> iterator = newMusics.iterator();

                    // Success is set only once the iterator is exhausted, so an exception on any
                    // record undoes every row written in this call.
                    while(true) {
                        if(!iterator.hasNext()) {
                            db.setTransactionSuccessful();
                            break;
                        }

                        CloudFile music = iterator.next();
                        ContentValues values = new ContentValues();
                        values.put("path", music.path);
                        values.put("md5", music.md5);
                        values.put("url", music.url);
                        values.put("type", music.type);
                        values.put("pos", Integer.valueOf(music.pos));
                        values.put("tag", music.tag);
                        values.put("icon", music.icon);
                        values.put("content", music.content);
                        values.put("action_type", music.action_type);
                        values.put("fx_icon", music.sticker_icon);
                        values.put("bg_icon", music.bg_icon);
                        // The update touches the row with this path if there is one; a return of 0
                        // means there is none, so an insert follows.
                        if(db.update(TABLE_NAME, values, "path=?", new String[]{music.path}) == 0) {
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

    public List<CloudFile> getMusics() {
        return this.queryByType("music");
    }

    /**
     * Returns null without a manager, and otherwise a list that may be empty, ordered by pos from
     * highest to lowest; NULL text columns become "".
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
                    cloudFile.content = this.getString(cursor, "content");
                    cloudFile.action_type = this.getString(cursor, "action_type");
                    // The fx_icon column maps to sticker_icon, mirroring how save writes it.
                    cloudFile.sticker_icon = this.getString(cursor, "fx_icon");
                    cloudFile.bg_icon = this.getString(cursor, "bg_icon");
                    list.add(cloudFile);
                }

                this.closeCursor(cursor);
                this.manager.closeHelper(helper);
            }
        }

        return list;
    }
}
