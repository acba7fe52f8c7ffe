/*
 * Contract between the bill upload screen and its presenter: the view adds nothing to IView, the
 * presenter stores, lists and updates image records.
 */
package com.landevio.mppolicybay.ui.collect;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPImageInfo;

import java.util.List;

public interface MPInsuranceBillUploadContract {
    interface View extends IView {

    }

    interface Presenter extends IPresenter<View> {
        //添加图片记录到数据库中
        boolean addImage(String type, String path);

        //获取某项类型的图片记录
        List<MPImageInfo> getImages(String type);

        //更新图片状态记录
        void updateImageStatus(MPImageInfo info);

        /**
         * Starts recognition for the image at this path; nothing is returned.
         */
        void recogImage(String path);
    }
}
