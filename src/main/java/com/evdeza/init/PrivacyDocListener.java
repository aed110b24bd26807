/*
 * A callback with one method, for when the user agrees.
 */
package com.evdeza.init;

public interface PrivacyDocListener {

    //用户同意
    void Agreement();

}
