package com.transsion.gamepay.ipay;

/**
 * The leading digit groups the codes: 2 init, 4 pay parameters, 5 permissions and SIM, 6 order
 * handling, 7 SMS sending, 8 unsupported types or channels, 9 UI state.
 */
public interface ResponseCodes {

    // 初始化相关异常码
    int ERROR_INIT_PARAMS_ILLEGAL = 2004; // 初始化参数有不合法

    // 支付参数相关异常码
    int ERROR_NOT_FOUND_PRODUCT_CONFIG = 4001; // 未找到产品配置
    int ERROR_INCORRECT_PRODUCT_CONFIG = 4002; // 产品配置错误
    int ERROR_INCORRECT_PRODUCT_AMOUNT = 4003; // 订单金额与sdk内定义不符
    int ERROR_TOO_LARGE_AMOUNT = 4004; // 金额太大
    int ERROR_PAY_PARAMS_ILLEGAL = 4005; // 支付参数非法!
    
    // 前置权限相关异常信息
    int ERROR_SEND_MSG_PERMISSION_DENIED = 5001; // 发送短信权限未开启
    int ERROR_READ_PHONE_PERMISSION_DENIED = 5002; // 读取手机权限未开启
    int ERROR_SIM_MCC_OR_MNC_MISS = 5003; // Sim卡没有MCC或MNC信息
    int ERROR_SMI_CARD_MISS = 5004; // 未插Sim卡或无被选号码对应的Sim卡
    int ERROR_CARD_NUM_NOT_EXIST = 5005; // 无有效的Sim卡信息

    // 订单处理类的异常信息
    int ERROR_PAY_EXPIRE = 6001; // 时间过期，请重新下单后发送短信付款
    int ERROR_PAY_FAILURE = 6002; // 支付失败
    int ERROR_PAY_CANCELED = 6003; // 支付canceled
    int ERROR_PAY_FREQUENTLY = 6004; // 支付频繁
    int ERROR_PAY_REPEAT = 6007; // 重复支付
    int ERROR_CUR_EXIST_PAYMENT = 6009; // 存在活跃订单
    
    // sdk发短信异常信息
    int ERROR_SEND_MSG_TIME_OUT = 7001; // 发送短信超时
    int ERROR_SYSTEM_SEND_MSG_EXCEPTION = 7002; // SDK系统异常
    
    // 系统异常
    int ERROR_UNSUPPORTED_PAY_TYPE = 8000; // 不支持的支付类型
    int ERROR_NO_SUPPORTED_PAY_CHANNEL = 8001; // 不支持的支付通道
    
    int ERROR_ACTIVITY_DESTROY = 9000; // 界面已销毁!
}
