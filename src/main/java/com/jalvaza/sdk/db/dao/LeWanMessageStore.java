/*
 * Static helpers over the LE_WAN_MESSAGE table that fetch the DAO from DaoHelper's session on
 * every call. They query by read state or by id, and save messages with insert-or-replace, so a
 * repeated id overwrites the stored row.
 */
package com.jalvaza.sdk.db.dao;

import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.autoGen.LeWanMessageDao;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @ClassName: LeWanMessageStore
 * @Description: lewan_message表
 */
public class LeWanMessageStore {

    /**
     * @Method: countUnread
     * @Description: 未读消息条数
     */
    public static int countUnread() {
        QueryBuilder<LeWanMessage> qb = DaoHelper.getDaoSession().getLeWanMessageDao().queryBuilder();
        // Unread rows have IS_READ equal to 0; every matching row is loaded and only the size of
        // the list is used.
        qb.where(LeWanMessageDao.Properties.IS_READ.eq(0));
        List<LeWanMessage> list = qb.list();
        return list != null ? list.size() : 0;
    }

    /**
     * @Method: findById
     * @Description: 根据消息id来查找对应的消息内容
     */
    public static LeWanMessage findById(String id) {
        QueryBuilder<LeWanMessage> qb = DaoHelper.getDaoSession().getLeWanMessageDao().queryBuilder();

        qb.where(LeWanMessageDao.Properties.ID.eq(id));
        List<LeWanMessage> list = qb.list();
        // ID is the primary key, so at most one row can match; an empty result gives null.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public static List<LeWanMessage> findByReadState(int readState) {
        QueryBuilder<LeWanMessage> qb = DaoHelper.getDaoSession().getLeWanMessageDao().queryBuilder();

        qb.where(LeWanMessageDao.Properties.IS_READ.eq(readState));
        return qb.list();
    }

    /**
     * @Method: saveMessage
     * @Description: 保存一条信息
     */
    public static void saveMessage(LeWanMessage message) {
        if (message != null) {
            // A null message is ignored; insertOrReplace overwrites any row with the same id.
            DaoHelper.getDaoSession().getLeWanMessageDao().insertOrReplace(message);
        }
    }

    /**
     * @Method: saveMessages
     * @Description: 保存多条信息
     */
    public static void saveMessages(List<LeWanMessage> messages) {
        if (messages != null) {
            // The whole list is written in one transaction; a null list is ignored.
            DaoHelper.getDaoSession().getLeWanMessageDao().insertOrReplaceInTx(messages);
        }
    }
}
