/*
 * Pairs the user-center view, which accepts avatar updates and a success signal, with a presenter
 * answering verification and completeness queries.
 */
package com.landevio.mppolicybay.ui.user;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;

public interface MPUserCenterContract {
    interface View extends IView {
        void success();
        void updateAvatar(String avatar);
    }

    interface Presenter extends IPresenter<View> {
        boolean getUserVerifyStatus();
        boolean getUserComplete();
    }
}
