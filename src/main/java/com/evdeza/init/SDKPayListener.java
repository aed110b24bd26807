/*
 * Payment callbacks: success reports the credited amount, and exit takes no arguments.
 */
package com.evdeza.init;

public interface SDKPayListener {
    //到账金额
    void success(int amount);

    void exit();
}
