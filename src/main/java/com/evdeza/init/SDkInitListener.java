package com.evdeza.init;

/**
 * Handed in by the game to SDKManager.initialize.
 */
public interface SDkInitListener {
    void LoginSuccess(String userid, String sign, String timestamp);

    //initialize(..., false) 时通知可以调用 login
    void initSuccess();

    void ExitGame();
}
