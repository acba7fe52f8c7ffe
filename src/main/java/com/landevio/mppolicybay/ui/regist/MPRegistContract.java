/*
 * Pairs the registration screen's callbacks with the presenter commands that trigger them.
 * MPRegistActivity implements View, and MPRegistPresenter receives userRegist calls.
 */
package com.landevio.mppolicybay.ui.regist;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;

public interface MPRegistContract {
    interface View extends IView {
        /*
         * 注册
         */
        void registSuccess();

        void registing();
        void registFailed(String errMsg);
    }

    interface Presenter extends IPresenter<View> {
        void userRegist(String num, String psw, String confirmpsw);
        void creatFaceLib(String facelibname, String policy);
    }
}
