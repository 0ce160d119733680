package com.dormenix.doorscontroller.dao.dbmanager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dormenix.doorscontroller.dao.dao.DaoMaster;
import com.dormenix.doorscontroller.dao.dao.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Thin wrapper over the greenDAO session that DatabaseImpl works through. A where string is a
 * SQL condition on the entity's table whose ? placeholders take args in order.
 */
public class DaoApi {

    public static final String DB_NAME = "edus_gate.db";

    private DaoSession daoSession;

    /**
     * Opens (and on first use creates) the database. The session keeps no identity cache, so
     * entities read after the raw deletes and updates below always show what is stored.
     */
    public void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return daoSession.getDatabase().rawQuery(sql, args);
    }

    public <T> List<T> queryAll(Class<T> entityClass) {
        return daoSession.loadAll(entityClass);
    }

    public <T> List<T> query(Class<T> entityClass, String where, Object... args) {
        return where(entityClass, where, args).list();
    }

    public long insert(Object entity) {
        return daoSession.insert(entity);
    }

    public long insertOrReplace(Object entity) {
        return daoSession.insertOrReplace(entity);
    }

    public void update(Object entity) {
        daoSession.update(entity);
    }

    public <T> void queryDelete(Class<T> entityClass, String where, Object... args) {
        where(entityClass, where, args).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public long queryCount(Class<?> entityClass) {
        return daoSession.getDao(entityClass).count();
    }

    /** One page of size rows, page counted from 0, in the order the table gives them. */
    public <T> List<T> queryPage(Class<T> entityClass, int page, int size, String where, Object... args) {
        return where(entityClass, where, args).offset(page * size).limit(size).list();
    }

    /** One page of size rows, page counted from 0, ordered by orderBy descending. */
    public <T> List<T> queryPage(Class<T> entityClass, int page, int size, String where, Property orderBy) {
        return where(entityClass, where).orderDesc(orderBy).offset(page * size).limit(size).list();
    }

    public <T> List<T> queryPageOrderDesc(Class<T> entityClass, int page, int size, Property orderBy) {
        return queryPage(entityClass, page, size, null, orderBy);
    }

    @SuppressWarnings("unchecked")
    public <T> void deleteInTx(List<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        AbstractDao<T, ?> dao = (AbstractDao<T, ?>) daoSession.getDao(entities.get(0).getClass());
        dao.deleteInTx(entities);
    }

    public <V> V callInTx(Callable<V> callable) throws Exception {
        return daoSession.callInTx(callable);
    }

    public <T> void deleteAll(Class<T> entityClass) {
        daoSession.deleteAll(entityClass);
    }

    private <T> QueryBuilder<T> where(Class<T> entityClass, String where, Object... args) {
        QueryBuilder<T> builder = daoSession.queryBuilder(entityClass);
        if (!TextUtils.isEmpty(where)) {
            builder.where(new WhereCondition.StringCondition(where, args));
        }
        return builder;
    }
}
