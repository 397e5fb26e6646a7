/*
 * Constant event key strings for deep-link jumps, repeated page loads and clicks reported by
 * injected scripts.
 */
package com.transsion.gamepay.onlinepay.tracking;

public interface TrackingKeys {

    /**
     * 当Webview加载web页面后，拦截URL，跳转到第三方支付页面
     */
    String PAGE_DEEP_LINK = "page_deep_link";

    /**
     * 网页被重复加载的次数
     */
    String OVERRIDE_LOAD_COUNT = "override_load_count";


    /**
     * 跟踪JS脚本在特定网页注入后，用户点击的事件
     */
    String JAVASCRIPT_CLICK = "javascript_click";
}
