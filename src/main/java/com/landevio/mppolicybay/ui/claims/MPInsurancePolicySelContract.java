/*
 * Contract between the policy-selection screens and their presenter. The view receives OCR start,
 * success and failure callbacks, and the presenter stores, lists, selects and recognises images
 * grouped by a belong id.
 */
package com.landevio.mppolicybay.ui.claims;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPImageInfo;

import java.util.List;

public interface MPInsurancePolicySelContract {
    interface View extends IView {
        void onPolicyOcrSuccess(String jsonResult);
        void onRecogFailed(String msg);
        void onStartOcr();
    }

    interface Presenter extends IPresenter<View> {
        void recogImage(String imagePath);
        boolean addImage(String belongId, String imagePath);
        void selectOnlyOne(MPImageInfo image);
        void updateImageStatus(MPImageInfo image);

        List<MPImageInfo> getImages(String belongId);
    }
}
