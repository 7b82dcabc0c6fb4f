/*
 * Static helpers for UserInfo rows that go through DaoHelper's session on every call: save,
 * delete, look up by USERNAME, and list every user with the newest login first.
 */
package com.jalvaza.sdk.db.dao;

import android.text.TextUtils;

import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.autoGen.UserInfoDao;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @ClassName: UserStore
 */
public class UserStore {
    /**
     * @Method: saveUser
     * @Description: 将用户保存至sqlite
     */
    public static void saveUser(UserInfo user) {
        if (user != null) {
            // A null user is ignored; insertOrReplace overwrites a stored user with the same
            // primary key.
            DaoHelper.getDaoSession().getUserInfoDao().insertOrReplace(user);
        }
    }

    /**
     * @Method: saveUsers
     * @Description: 保存多个用户账号
     */
    public static void saveUsers(List<UserInfo> userList) {
        if (userList != null) {
            // The whole list is written in one transaction; a null list is ignored.
            DaoHelper.getDaoSession().getUserInfoDao().insertOrReplaceInTx(userList);
        }
    }

    /**
     * @Method: findByAccount
     * @Description: 根据账号名称来查找对应的用户
     */
    public static List<UserInfo> findByAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            // A null or empty account returns null rather than an empty list, so callers must
            // check for null.
            return null;
        }
        QueryBuilder<UserInfo> qb = DaoHelper.getDaoSession().getUserInfoDao().queryBuilder();

        qb.where(UserInfoDao.Properties.USERNAME.eq(account));
        return qb.list();
    }

    /**
     * @Method: deleteUser
     * @Description: 删除用户
     */
    public static void deleteUser(UserInfo user) {
        // greenDAO removes the row whose key matches this entity's key.
        DaoHelper.getDaoSession().getUserInfoDao().delete(user);
    }

    /**
     * @Method: findAllUsers
     * @Description: 获取所有的用户账号 后登陆的在前
     */
    public static List<UserInfo> findAllUsers() {
        // Descending LAST_LOGIN_TIME puts the most recent login first; for example, times 300, 100
        // and 200 come back as 300, 200, 100.
        return DaoHelper.getDaoSession().queryBuilder(UserInfo.class).orderDesc(UserInfoDao.Properties.LAST_LOGIN_TIME)
                .list();
    }

    /**
     * @Method: hasUser
     * @Description: 数据库中是否有这个用户
     */
    public static boolean hasUser(String username) {
        if (!TextUtils.isEmpty(username)) {
            QueryBuilder<UserInfo> qb = DaoHelper.getDaoSession().getUserInfoDao().queryBuilder();
            qb.where(UserInfoDao.Properties.USERNAME.eq(username));
            // Loads every matching row only to test whether the list is non-empty; a null or empty
            // username short-circuits to false.
            return qb.list().size() > 0;
        }
        return false;
    }

}
