package com.transsion.gamecore.track;

/**
 * Account creation and login events. Listeners get them when their stored flag contains
 * FLAG_ACCOUNT.
 */
public interface TrackerAccount {
    /**
     * 注册流程开始
     */
    void onCreateAccountStart();

    /**
     * 注册成功
     */
    void onCreateAccountSuccess();

    /**
     * 登录开始
     */
    void onLoginStart();

    /**
     * 结果统计
     * @param success   结果成功失败
     */
    void onLoginResult(boolean success);
}
