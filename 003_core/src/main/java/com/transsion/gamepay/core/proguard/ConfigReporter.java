package com.transsion.gamepay.core.proguard;

/** 配置读取上报能力。 */
public interface ConfigReporter extends BaseConfigReporter, GameConfigReporter {
}
