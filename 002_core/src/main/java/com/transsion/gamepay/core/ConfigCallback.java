/*
 * Listener given to the product-config load, which hands it the resulting ProductConfig list.
 */
package com.transsion.gamepay.core;

import com.transsion.gamepay.core.bean.ProductConfig;

import java.util.List;

public interface ConfigCallback {
    void response(List<ProductConfig> params);
}
