/*
 * Hands out one EventDiaryDao, created on the first call. EventDiaryDao has no fields, so every
 * caller gets the same behaviour.
 */
package com.jalbebex.findmyheadset.database.dao;

/**
 * Created lazily; every caller shares this one EventDiaryDao instance.
 */
public class DaoFactory {

    private static EventDiaryDao sEventDiaryDao;

    public static EventDiaryDao getEventDiaryDao() {
        if (sEventDiaryDao == null) {
            sEventDiaryDao = new EventDiaryDao();
        }
        return sEventDiaryDao;
    }
}
