/*
 * Defines the login screen contract: the view shows progress, success and failure, while the
 * presenter runs password login, face login and the face-login pre-check.
 */
package com.landevio.mppolicybay.ui.login;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;

/**
 * 登录
 *
 */

public interface MPLoginContract {

    interface View extends IView {
        void logining();
        void loginSuccess();
        void loginFailed(String msg_err);
    }

    interface Presenter extends IPresenter<View> {
        void accountsLogin(String num, String psw);
        void faceLogin(String num, String faceImgPath);
        boolean checkFaceLib(String num);
    }
}
