/*
 * Integer codes that dispatch maps to the four PayCallback methods.
 */
package com.transsion.gamepay.unipin.model;

public interface CallbackType {
    int TYPE_ORDER_CREATED = 1;
    int TYPE_PAYING = 2;
    int TYPE_FAILURE = 3;
    int TYPE_SUCCESS = 4;
}
