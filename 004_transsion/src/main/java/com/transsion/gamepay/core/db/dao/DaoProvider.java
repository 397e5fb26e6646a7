package com.transsion.gamepay.core.db.dao;

/**
 * Hands out the DAOs for the base config, game config and order tables.
 */
public interface DaoProvider {
    BaseConfigDao getBaseConfigDao();
    GameConfigDao getGameConfigDao();
    OrderDao getOrderDao();
}
