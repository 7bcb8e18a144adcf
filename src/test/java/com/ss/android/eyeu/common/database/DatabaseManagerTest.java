/*
 * Checks the sticker table through CloudFileDao. Saving two stickers and reading them back gives
 * the entry with pos 2 before the one with pos 1. Saving "cat" again with a new md5 leaves two
 * rows and changes that row's md5, so a save with the same path replaces the row instead of adding
 * one.
 */
package com.ss.android.eyeu.common.database;

import static org.junit.Assert.assertEquals;

import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.model.CloudFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private static CloudFile sticker(String name, int pos, String md5) {
        CloudFile f = new CloudFile();
        f.path = "fx_sticker/" + name;
        f.md5 = md5;
        f.url = "http://app-api.example/" + name + ".zip";
        f.type = "fx_sticker";
        f.pos = pos;
        f.tag = "hot";
        f.icon = name + ".png";
        f.content = name;
        // Fills the remaining text fields with empty strings, so the expected and stored records
        // differ only in the fields set above.
        f.action_type = f.sticker_icon = f.bg_icon = f.down_grade_url = f.down_grade_md5 = "";
        return f;
    }

    @Test
    public void cloudFilesAreSavedReadBackAndUpdatedInPlace() {
        CloudFileDao dao = DatabaseManager.getInstance().getDao(CloudFileDao.class);
        dao.save(Arrays.asList(sticker("cat", 1, "a1"), sticker("dog", 2, "b1")));
        List<CloudFile> stored = dao.getStickers();
        assertEquals(Arrays.asList(sticker("dog", 2, "b1"), sticker("cat", 1, "a1")), stored);

        dao.save(Arrays.asList(sticker("cat", 1, "a2")));
        stored = dao.getStickers();
        assertEquals(2, stored.size());
        assertEquals("a2", stored.get(1).md5);
    }
}
