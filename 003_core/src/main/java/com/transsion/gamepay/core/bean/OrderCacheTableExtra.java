/*
 * Mutable holder of a rightsIssued flag, false until set, and a nullable supplementDbId.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.Keep;

@Keep
public class OrderCacheTableExtra {

    public boolean rightsIssued;

    public Long supplementDbId;

    public OrderCacheTableExtra(Long supplementDbId) {
        this.supplementDbId = supplementDbId;
    }
}
