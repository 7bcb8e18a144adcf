/*
 * Keeps a usage history of stickers in the stickerHistory table, one row per sticker name, so
 * sticker lists can be ranked by how often they are used. recordUsage raises the count and
 * timestamp of a row matched by name, or inserts a full row with a count of one; getHistory reads
 * every row back as a Sticker, most used first. Each call opens its own helper from manager and
 * closes it before returning.
 */
package com.ss.android.eyeu.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.common.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerHistoryDao extends BaseDao {
    public static String tableName = "stickerHistory";

    /**
     * 将已使用的贴纸记录下来，以后贴纸列表需要按照使用次数排序
     *
     * @param sticker 贴纸数据
     */
    public void recordUsage(Sticker sticker) {
        // Without a manager there is no helper to open, and without a sticker there is nothing to
        // record, so the call returns without touching the table.
        if (null == manager || null == sticker) return;
        DatabaseHelper helper = manager.createHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select * from " + tableName + " where name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sticker.name)});
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (null != cursor && cursor.getCount() > 0) {
                // 如果已经存在，更新已用次数、使用时间即可
                cursor.moveToFirst();
                // Example: a row with used_num 3 becomes 4. Only used_num and updateTime change;
                // the other columns keep the values from the first insert.
                values.put("used_num", 1 + getInt(cursor, "used_num"));
                values.put("updateTime", System.currentTimeMillis());
                db.update(tableName, values, "name=?", new String[]{sticker.name});
            } else {
                // 如果不存在，新插入一条数据
                values.put("name", sticker.name);
                values.put("type", sticker.type);
                values.put("localDir", sticker.localDir);
                values.put("localIcon", sticker.localIcon);
                values.put("icon", sticker.icon);
                values.put("md5", sticker.md5);
                values.put("fx_icon", sticker.fx_icon);
                values.put("bg_icon", sticker.bg_icon);
                values.put("actionType", sticker.actionType);
                values.put("used_num", 1);
                values.put("updateTime", System.currentTimeMillis());
                db.insert(tableName, null, values);
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls the write
            // back and the error is only printed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            db.endTransaction();
            manager.closeHelper(helper);
        }
    }

    /**
     * 获取历史使用贴纸，按照使用次数、使用时间排序
     *
     * @return 历史使用贴纸
     */
    public List<Sticker> getHistory() {
        // Stays null when there is no manager, so callers must tell null (no database access)
        // apart from an empty list (no history yet).
        List<Sticker> r = null;
        if (null != manager) {
            r = new ArrayList<>();
            DatabaseHelper helper = manager.createHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            // Example: A used 5 times, B used 3 times yesterday, C used 3 times today gives A, C,
            // B; updateTime only breaks ties in used_num.
            String query = "select * from " + tableName + " order by used_num desc, updateTime desc";
            Cursor cursor = db.rawQuery(query, null);
            Sticker sticker;
            while (cursor.moveToNext()) {
                sticker = new Sticker();
                sticker.name = getString(cursor, "name");
                sticker.type = getString(cursor, "type");
                sticker.localDir = getString(cursor, "localDir");
                sticker.localIcon = getString(cursor, "localIcon");
                sticker.icon = getString(cursor, "icon");
                sticker.md5 = getString(cursor, "md5");
                sticker.fx_icon = getString(cursor, "fx_icon");
                sticker.bg_icon = getString(cursor, "bg_icon");
                sticker.actionType = getString(cursor, "actionType");
                // used_num and updateTime only drive the ordering and are not copied into the
                // Sticker.
                r.add(sticker);
            }
            closeCursor(cursor);
            manager.closeHelper(helper);
        }
        return r;
    }
}
