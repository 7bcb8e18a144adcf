/*
 * A process-wide singleton that holds one instance of each of the four DAOs, keyed by class simple
 * name. It also hands out new DatabaseHelper objects, which the DAOs open and close around each
 * operation.
 */
package com.ss.android.eyeu.common.database;

import com.ss.android.eyeu.common.database.table.BaseDao;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.database.table.EmojiCloudFileDao;
import com.ss.android.eyeu.common.database.table.MusicCloudFileDao;
import com.ss.android.eyeu.common.database.table.StickerHistoryDao;
import com.ss.android.eyeu.common.main.EyeUApplication;

import java.util.HashMap;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static final Object LOCK = new Object();
    private HashMap<String, BaseDao> daoMap = null;

    private DatabaseManager() {
        this.daoMap = new HashMap();
        this.daoMap.put(CloudFileDao.class.getSimpleName(), new CloudFileDao());
        this.daoMap.put(StickerHistoryDao.class.getSimpleName(), new StickerHistoryDao());
        this.daoMap.put(MusicCloudFileDao.class.getSimpleName(), new MusicCloudFileDao());
        this.daoMap.put(EmojiCloudFileDao.class.getSimpleName(), new EmojiCloudFileDao());
    }

    /**
     * Looks the DAO up by simple name and attaches this manager before returning it; an
     * unregistered class gives null. The cast is unchecked.
     */
    public <T extends BaseDao> T getDao(Class<T> clazz) {
        BaseDao dao = null;
        if(this.daoMap != null && !this.daoMap.isEmpty()) {
            dao = this.daoMap.get(clazz.getSimpleName());
            if(dao != null) {
                dao.setManager(this);
            }
        }

        return (T) dao;
    }

    public static DatabaseManager getInstance() {
        // Creation is lazy and happens under LOCK, so concurrent first calls share one instance.
        synchronized(LOCK) {
            if(instance == null) {
                instance = new DatabaseManager();
            }

            return instance;
        }
    }

    /**
     * Builds a new helper on each call, using the application instance; callers release it with
     * closeHelper.
     */
    public DatabaseHelper createHelper() {
        return new DatabaseHelper(EyeUApplication.getInstance());
    }

    public void closeHelper(DatabaseHelper helper) {
        if(helper != null) {
            helper.close();
        }

    }
}
