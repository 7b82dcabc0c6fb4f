package com.jalvaza.sdk.db.autoGen;

import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @ClassName: DaoSession
 * @Description: 数据库会话，持有 UserInfoDao 和 LeWanMessageDao（手写，代替 greenDAO 生成的 DaoSession）
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig leWanMessageDaoConfig;

    private final UserInfoDao userInfoDao;
    private final LeWanMessageDao leWanMessageDao;

    public DaoSession(Database db, IdentityScopeType type) {
        super(db);

        // DaoConfig reads the table name and the columns from each DAO's Properties class.
        userInfoDaoConfig = new DaoConfig(db, UserInfoDao.class);
        // initIdentityScope must run before the DAO is built, because the DAO takes its cache from
        // the config.
        userInfoDaoConfig.initIdentityScope(type);

        leWanMessageDaoConfig = new DaoConfig(db, LeWanMessageDao.class);
        leWanMessageDaoConfig.initIdentityScope(type);

        // Each DAO has its own config, so the two tables keep separate caches.
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        leWanMessageDao = new LeWanMessageDao(leWanMessageDaoConfig, this);

        // Registered per entity class, so queryBuilder(UserInfo.class) finds its DAO.
        registerDao(UserInfo.class, userInfoDao);
        registerDao(LeWanMessage.class, leWanMessageDao);
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public LeWanMessageDao getLeWanMessageDao() {
        return leWanMessageDao;
    }
}
