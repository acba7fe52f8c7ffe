/*
 * Pairs the claim detail view, which adds nothing to IView, with a presenter exposing lookups
 * keyed by flow id string: bank cards, images by type, and images by type plus a status string.
 */
package com.landevio.mppolicybay.ui.claims;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.model.MPBankCardInfo;

import java.util.List;

public interface MPInsuranceClaimDetailContract {
    interface View extends IView {
    }

    interface Presenter extends IPresenter<View> {
        List<MPBankCardInfo> getSelectBankList(String flowid);
        List<MPImageInfo> getImages(String imageTypeId,String flowid);
        List<MPImageInfo> getImagesByStatus(String imageTypeId,String flowid,String status);
    }
}
