/*
 * An empty contract that pairs a View interface with a Presenter typed to that View; it adds no
 * methods.
 */
package com.landevio.mppolicybay.ui.guide;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;

public interface MPInsuranceBillTypeContract {
    interface View extends IView {

    }

    interface Presenter extends IPresenter<View> {

    }
}
