/*
 * Pairs the bank card screen's view callbacks with presenter operations on stored card image
 * records. The presenter reports upload results through onUploadSuccess and onFail and asks for a
 * refresh with onUpdate, while the view calls the presenter to list, add, update and select cards.
 */
package com.landevio.mppolicybay.ui.regist;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.model.MPBankCardInfo;

import java.util.List;

public interface MPBankcardContract {
    public interface View extends IView {
        void onUpdate();
        void onFail(String msg);
        void onUploadSuccess(String msg);
    }

    public interface Presenter extends IPresenter<MPBankcardContract.View> {
        List<MPImageInfo> getImages(String argType);
        List<MPImageInfo> getImages(String argType, String argFlowId);
        void updateImageStatus(MPImageInfo argInfo);
        void addImage(String dataType, String filepath,String bankcardName,String banknum,String bindNum);
        List<MPBankCardInfo> getSelectBankList();
        List<MPBankCardInfo> getUnselectBank();
        void selectBankcard(MPBankCardInfo image);
    }
}
