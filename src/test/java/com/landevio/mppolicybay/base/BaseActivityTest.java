/*
 * Checks that a bank card screen built from an intent already reflects both an intent extra and
 * the data its presenter loads. The test stores a logged-in phone, a matching user and one card
 * record locally, with DEBUG_NET off. It then starts the screen and inspects the add button and
 * the card list.
 */
package com.landevio.mppolicybay.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.ui.regist.MPBankCardCompleActivity;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** initView runs after the intent is parsed and the presenters are initialised. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void restoreNet() {
        // DEBUG_NET is a static flag, so it is set back after each test to keep later tests in the
        // same process from inheriting false.
        MPCommon.DEBUG_NET = true;
    }

    @Test
    public void initViewSeesIntentArgumentsAndInitialisedPresenter() {
        // The flag is cleared before any data is stored or the screen is built, so the whole test
        // runs with it off.
        MPCommon.DEBUG_NET = false;
        Context ctx = RuntimeEnvironment.getApplication();
        MPPolicyUtil.saveSPBState(ctx, "username", "13800138000");
        MPUserDetail user = new MPUserDetail();
        user.phone = "13800138000";
        MPProvider.insertData(ctx, user);
        MPImageInfo card = new MPImageInfo();
        card.Id = "c-1";
        card.dataType = "5";
        card.status = "1";
        card.ext1 = "6222000011112222";
        // ext4 carries the same phone as the saved username and the inserted user, which is what
        // links the card to that user.
        card.ext4 = "13800138000";
        MPProvider.insertData(ctx, card);

        Intent intent = new Intent(ctx, MPBankCardCompleActivity.class).putExtra("onsubmit", true);
        MPBankCardCompleActivity screen = Robolectric.buildActivity(MPBankCardCompleActivity.class, intent).setup().get();

        // read-only from the intent; the card list needs the user the presenter loads in init
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add1).getVisibility());
        // Exactly one card was inserted, so a count of 1 shows the list was filled from the stored
        // record.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_bank_card_list)).getAdapter().getCount());
    }
}
