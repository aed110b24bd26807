/*
 * Callbacks for a sent verification code and for a finished registration.
 */
package com.evdeza.view;

import com.evdeza.bean.UserInfor;

public interface RegisterView extends BaseView {
    /** nLimitTime：再次获取验证码需等待的秒数 */
    void getCodeSuccess(int nLimitTime);

    void regSuccess(UserInfor userInfor);
}
