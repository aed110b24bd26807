/*
 * Callback that hands the logged-in user's data to the screen.
 */
package com.evdeza.view;

import com.evdeza.bean.UserInfor;

public interface LoginView extends BaseView {
    void loginSuccess(UserInfor userInfor);
}
