/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.inter;

import com.transsion.pay.paysdk.manager.entity.CountryCurrencyData;
import com.transsion.pay.paysdk.manager.entity.SupportPayInfoEntity;

import java.util.List;

public interface InitResultCallBack {
    void onSuccess(List<SupportPayInfoEntity> list, boolean isSubscribed, CountryCurrencyData countryCurrencyData);

    void onFail(int code);
}
