/*
 * Implements OrderDao by forwarding each call to a delegate and absorbing any exception it throws,
 * so order storage errors never reach the caller. A failed write is dropped without notice.
 * getAllIds falls back to an empty list and findById to null. Unlike the config proxies, this one
 * does no seeding or tracking.
 */
package com.transsion.gamepay.core.db.dao.proxy;

import com.transsion.gamepay.core.db.dao.OrderDao;
import com.transsion.gamepay.core.db.table.OrderTable;

import java.util.Collections;
import java.util.List;

public class OrderDaoProxy implements OrderDao{

    private final OrderDao delegate;

    public OrderDaoProxy(OrderDao delegate) {
        this.delegate = delegate;
    }

    @Override
    public void insert(OrderTable orderTable) {
        try {
            delegate.insert(orderTable);
        } catch (Exception e) {}
    }

    @Override
    public List<String> getAllIds() {
        try {
            return delegate.getAllIds();
        } catch (Exception e) {
            // The list from Collections.emptyList is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    @Override
    public OrderTable findById(String id) {
        try {
            return delegate.findById(id);
        } catch (Exception e) {
            // Null covers both a missing order and a failed query.
            return null;
        }
    }

    @Override
    public void updateRetryCount(String id, int retryCount) {
        try {
            delegate.updateRetryCount(id, retryCount);
        } catch (Exception e) {}
    }

    @Override
    public void deleteById(String id) {
        try {
            delegate.deleteById(id);
        } catch (Exception e) {}
    }
}
