package com.landevio.mppolicybay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register stores a user and its detail through MPProvider; login reads them back by phone. */
@RunWith(RobolectricTestRunner.class)
public class MPProviderTest {

    @Test
    public void storesUserAndDetailAndReadsThemBackByPhone() {
        Context context = RuntimeEnvironment.getApplication();
        MPUserInfo user = new MPUserInfo();
        user.uid = "u-1";
        user.userName = "13800138000";
        user.psw = "abc12345";
        MPProvider.insertData(context, user);
        MPUserDetail detail = new MPUserDetail();
        detail.phone = "13800138000";
        detail.reqUserId = "req-1";
        MPProvider.insertData(context, detail);

        MPUserInfo read = MPProvider.queryByUserName(context, "13800138000");
        assertEquals("abc12345", read.psw);
        assertEquals("req-1", MPProvider.queryUserDetailByUserName(context, "13800138000").reqUserId);
        assertNull(MPProvider.queryByUserName(context, "13900000000"));
    }
}
