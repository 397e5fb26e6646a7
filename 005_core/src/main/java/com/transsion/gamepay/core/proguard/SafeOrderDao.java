/*
 * Forwards every call unchanged to the delegate. On any Exception, writes return quietly and reads
 * return a default value, so callers see no exception and cannot tell a failure from an absence of
 * data.
 */
package com.transsion.gamepay.core.proguard;

import java.util.Collections;
import java.util.List;

/**
 * 包装 OrderDao 以捕获数据库异常
 */
public class SafeOrderDao implements OrderDao {
    private final OrderDao delegate;

    public SafeOrderDao(OrderDao delegate) {
        this.delegate = delegate;
    }

    @Override
    public void insert(OrderTable orderTable) {
        try {
            delegate.insert(orderTable);
        } catch (Exception e) {
            // 插入失败
        }
    }

    @Override
    public List<String> selectAllIds() {
        try {
            // A failure returns an immutable empty list, indistinguishable from an empty table.
            return delegate.selectAllIds();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public OrderTable findById(String orderId) {
        try {
            // Returns null on failure, so callers must null-check the result.
            return delegate.findById(orderId);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void updateRetryCount(String orderId, int retryCount) {
        try {
            delegate.updateRetryCount(orderId, retryCount);
        } catch (Exception e) {
            // 更新失败
        }
    }

    @Override
    public void deleteById(String orderId) {
        try {
            delegate.deleteById(orderId);
        } catch (Exception e) {
            // 删除失败
        }
    }
}
