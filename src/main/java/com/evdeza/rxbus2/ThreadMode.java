/*
 * Delivery modes for @Subscribe; MAIN is the only value defined.
 */
package com.evdeza.rxbus2;

public enum ThreadMode {
    //主线程
    MAIN
}
