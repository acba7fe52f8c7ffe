package com.landevio.sdk.ext;

import static com.landevio.sdk.ext.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.ui.regist.MPProtocolActivity;
import com.landevio.sdk.ext.personverify.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Screens with no engine behind them: the agreement screens and the signature pad. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolScreensTest {

    /** Each flag its callers pass shows its own agreement, title and first line of the text. */
    @Test
    public void eachFlagShowsItsAgreement() {
        Object[][] cases = {
                {ProtocolActivity.class, "bank", "银行卡验证服务协议", "银行卡实名验证服务协议"},
                {ProtocolActivity.class, "risk", "微风策服务协议", "微风策服务协议"},
                {MPProtocolActivity.class, "bank", "银行卡验证服务协议", "银行卡实名验证服务协议"},
                {MPProtocolActivity.class, "risk", "微风策服务协议", "微风策服务协议"},
                {MPProtocolActivity.class, "policy", "理赔申请报销服务协议", "理赔申请报销服务协议"},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) c[0], new Intent().putExtra("flag", (String) c[1]));
            assertEquals(c[2], ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
            String text = ((TextView) a.findViewById(R.id.tvProtocolDesc)).getText().toString();
            assertEquals(c[3], text.substring(0, text.indexOf('\n')));
        }
    }

    /**
     * As the claim's sign step starts it: saving before drawing, or after a reset, is refused; a
     * drawn stroke is saved as a JPEG at the given path, which comes back as "signaturePath".
     */
    @Test
    public void signatureIsSavedWhereTheCallerAsked() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill/sign.jpg");
        Activity a = start(MPSignatureActivity.class, new Intent().putExtra("savepath", target.getPath()));
        a.findViewById(R.id.btn_signature_save).performClick();
        assertEquals("请先提交签名", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        View canvas = a.findViewById(R.id.iv_canvas);
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{10, 10}, {60, 40}, {120, 80}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        Runnable draw = () -> {
            for (int i = 0; i < 3; i++) {
                canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], stroke[i][0], stroke[i][1], 0));
            }
        };
        draw.run();
        a.findViewById(R.id.btn_signature_resume).performClick(); // reset: the pad is empty again
        a.findViewById(R.id.btn_signature_save).performClick();
        assertFalse(a.isFinishing());
        draw.run();
        a.findViewById(R.id.btn_signature_save).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(target.getPath(), shadowOf(a).getResultIntent().getStringExtra("signaturePath"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), o);
        assertEquals(canvas.getWidth() - 4, o.outWidth);
        byte[] head = Files.readAllBytes(target.toPath());
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }
}
