/*
 * Gives out the three DAOs of the SDK database in two ways: as instance methods, which
 * ConfigDatabase implements, and as static helpers that go through the ConfigDatabase singleton.
 * dao() picks one by class, so generic code such as the seeding tasks can ask for a DAO without
 * naming its type.
 */
package com.transsion.game.datastore;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.db.ConfigDatabase;

/**
 * Hands out the DAOs for the base config, game config and order tables.
 */
public interface DbHelper {
    BaseConfigDao getBaseConfigDao();
    GameConfigDao getGameConfigDao();
    OrderDao getOrderDao();

    static BaseConfigDao baseConfigDao() {
        return ConfigDatabase.getInstance().getBaseConfigDao();
    }

    static GameConfigDao gameConfigDao() {
        return ConfigDatabase.getInstance().getGameConfigDao();
    }

    static OrderDao orderDao() {
        return ConfigDatabase.getInstance().getOrderDao();
    }

    /**
     * The DAO of the given type.
     */
    static Object dao(Class<?> daoClass) {
        if (daoClass == BaseConfigDao.class) {
            return baseConfigDao();
        }
        if (daoClass == GameConfigDao.class) {
            return gameConfigDao();
        }
        if (daoClass == OrderDao.class) {
            return orderDao();
        }
        throw new IllegalArgumentException("no dao " + daoClass);
    }
}
