/*
 * Creates and upgrades the SQLite file eyeu.db at schema version 7, which holds four tables: cloud
 * file, sticker history, music and emoji. onCreate builds every table directly in its newest
 * shape. onUpgrade walks a stored database forward one version at a time, so older installs end up
 * with the same columns.
 */
package com.ss.android.eyeu.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.database.table.EmojiCloudFileDao;
import com.ss.android.eyeu.common.database.table.MusicCloudFileDao;
import com.ss.android.eyeu.common.database.table.StickerHistoryDao;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Uses IF NOT EXISTS so that a create meeting an existing table is skipped rather than
     * failing.
     */
    private String createTablePrefix = "CREATE TABLE IF NOT EXISTS ";

    public DatabaseHelper(Context context) {
        // Raising 7 triggers onUpgrade on existing installs, and the new version needs a step in
        // migrate or upgraded databases keep their old columns.
        super(context, "eyeu.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A failing statement is logged and swallowed, and the tables after it in this block are
        // then not created.
        try {
            // This table's content column is named "conten", unlike the other three tables, and
            // CloudFileDao reads and writes that name.
            sqLiteDatabase.execSQL(this.createTablePrefix + CloudFileDao.TABLE_NAME + " (path TEXT PRIMARY KEY , md5 TEXT NOT NULL, url TEXT NOT NULL, type TEXT NOT NULL, pos INTEGER NOT NULL, tag TEXT NOT NULL, icon TEXT NOT NULL, conten TEXT NOT NULL, action_type TEXT, fx_icon TEXT, bg_icon TEXT, down_grade_url TEXT, down_grade_md5 TEXT, download_status INTEGER );");
            sqLiteDatabase.execSQL(this.createTablePrefix + StickerHistoryDao.tableName + " (name TEXT PRIMARY KEY , used_num INTEGER, type TEXT, localDir TEXT, localIcon TEXT, icon TEXT, md5 TEXT, actionType TEXT, updateTime INTEGER, fx_icon TEXT, bg_icon TEXT );");
            sqLiteDatabase.execSQL(this.createTablePrefix + MusicCloudFileDao.TABLE_NAME + " (path TEXT PRIMARY KEY , md5 TEXT NOT NULL, url TEXT NOT NULL, type TEXT NOT NULL, pos INTEGER NOT NULL, tag TEXT NOT NULL, icon TEXT NOT NULL, content TEXT NOT NULL, action_type TEXT, fx_icon TEXT, bg_icon TEXT );");
            sqLiteDatabase.execSQL(this.createTablePrefix + EmojiCloudFileDao.TABLE_NAME + " (path TEXT PRIMARY KEY , md5 TEXT NOT NULL, url TEXT NOT NULL, type TEXT NOT NULL, pos INTEGER NOT NULL, tag TEXT NOT NULL, icon TEXT NOT NULL, content TEXT NOT NULL, action_type TEXT, fx_icon TEXT, bg_icon TEXT );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        this.migrate(sqLiteDatabase, oldVersion, newVersion);
    }

    // Applies one version step and recurses until newVersion is reached
    private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block performs one step and recurses with the next version, so the steps chain. For
        // example, 4 to 7 runs the 4, 5 and 6 blocks in order and then stops at 7 == 7. After the
        // recursive call returns, the later blocks test the original oldVersion and do not match,
        // so no step runs twice. An oldVersion outside 2 to 6 matches no block and changes
        // nothing.
        if(oldVersion != newVersion) {
            if(oldVersion == 2) {
                db.execSQL("ALTER TABLE " + CloudFileDao.TABLE_NAME + " ADD COLUMN action_type TEXT;");
                db.execSQL("ALTER TABLE " + CloudFileDao.TABLE_NAME + " ADD COLUMN fx_icon TEXT");
                Log.e("eyeu.db", "onUpgrade from 2 --> 3");
                this.migrate(db, 3, newVersion);
            }

            if(oldVersion == 3) {
                // Creates sticker history without updateTime and bg_icon; the 4 and 5 steps add
                // those columns, reaching the same set onCreate makes.
                db.execSQL(this.createTablePrefix + StickerHistoryDao.tableName + " (name TEXT PRIMARY KEY , used_num INTEGER, type TEXT, localDir TEXT, localIcon TEXT, icon TEXT, md5 TEXT, actionType TEXT, fx_icon TEXT );");
                Log.e("eyeu.db", "onUpgrade from 3 --> 4");
                this.migrate(db, 4, newVersion);
            }

            if(oldVersion == 4) {
                db.execSQL("ALTER TABLE " + StickerHistoryDao.tableName + " ADD COLUMN updateTime INTEGER");
                Log.e("eyeu.db", "onUpgrade from 4 --> 5");
                this.migrate(db, 5, newVersion);
            }

            if(oldVersion == 5) {
                db.execSQL("ALTER TABLE " + CloudFileDao.TABLE_NAME + " ADD COLUMN bg_icon TEXT");
                db.execSQL("ALTER TABLE " + StickerHistoryDao.tableName + " ADD COLUMN bg_icon TEXT");
                Log.e("eyeu.db", "onUpgrade from 5 --> 6");
                this.migrate(db, 6, newVersion);
            }

            if(oldVersion == 6) {
                // All cloud file rows are deleted before the new columns are added, so an upgraded
                // install starts with an empty cloud file table.
                db.execSQL("delete from " + CloudFileDao.TABLE_NAME);
                db.execSQL("ALTER TABLE " + CloudFileDao.TABLE_NAME + " ADD COLUMN download_status INTEGER");
                db.execSQL("ALTER TABLE " + CloudFileDao.TABLE_NAME + " ADD COLUMN down_grade_url TEXT");
                db.execSQL("ALTER TABLE " + CloudFileDao.TABLE_NAME + " ADD COLUMN down_grade_md5 TEXT");
                db.execSQL(this.createTablePrefix + MusicCloudFileDao.TABLE_NAME + " (path TEXT PRIMARY KEY , md5 TEXT NOT NULL, url TEXT NOT NULL, type TEXT NOT NULL, pos INTEGER NOT NULL, tag TEXT NOT NULL, icon TEXT NOT NULL, content TEXT NOT NULL, action_type TEXT, fx_icon TEXT, bg_icon TEXT );");
                db.execSQL(this.createTablePrefix + EmojiCloudFileDao.TABLE_NAME + " (path TEXT PRIMARY KEY , md5 TEXT NOT NULL, url TEXT NOT NULL, type TEXT NOT NULL, pos INTEGER NOT NULL, tag TEXT NOT NULL, icon TEXT NOT NULL, content TEXT NOT NULL, action_type TEXT, fx_icon TEXT, bg_icon TEXT );");
                Log.e("eyeu.db", "onUpgrade from 6 --> 7");
                this.migrate(db, 7, newVersion);
            }
        }

    }
}
