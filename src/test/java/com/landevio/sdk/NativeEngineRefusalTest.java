package com.landevio.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.landevio.sdk.mpbankcarddetect.IMPBankCardDetectListener;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpdocumentqualitydetect.IMPDocumentQualListener;
import com.landevio.sdk.mpdocumentqualitydetect.MPDocumentQualInitParam;
import com.landevio.sdk.mpfacecapture.IMPMultiFaceDetectListener;
import com.landevio.sdk.mpfacecapture.MPMultiFaceDetectInitParam;
import com.landevio.sdk.mpidcardocr.IMPIDCardOCRListener;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRInitParam;
import com.landevio.sdk.mpidcardqualitydetect.IMPIDCardQualListener;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualInitParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each native-backed algorithm, started through the agent as a screen starts it, loads its stand-in
 * library and ends init with the licence refusal (-4); the bank-card engine, which checks no
 * licence, ends with its stand-in engine failing to start (-5).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeEngineRefusalTest {

    static class Listener implements IMPBankCardDetectListener, IMPIDCardQualListener, IMPIDCardOCRListener,
            IMPDocumentQualListener, IMPMultiFaceDetectListener {
        final MPAlgorithmInitParam param;

        Listener(MPAlgorithmInitParam param) {
            this.param = param;
        }

        @Override
        public MPAlgorithmInitParam onAlgorithmInit() {
            return param;
        }

        @Override
        public int onAlgorithmFinished(MPAlgorithmResult result) {
            return 0;
        }
    }

    @Test
    public void nativeAlgorithmsLoadTheirLibraryAndEndInitWithTheRefusal() {
        Context ctx = RuntimeEnvironment.getApplication();
        MPBankCardDetectInitParam bank = new MPBankCardDetectInitParam();
        bank.flag = IMPAlgorithm.FLAG_ALG_LOCAL;
        Object[][] cases = {
                {IMPAlgorithm.ALGORITHM_TYPE_ID_CARD_QUALITY_DETECT, new MPIDCardQualInitParam(), -4},
                {IMPAlgorithm.ALGORITHM_TYPE_ID_CARD_OCR, new MPIDCardOCRInitParam(), -4},
                {IMPAlgorithm.ALGORITHM_TYPE_DOCUMENT_QUAL, new MPDocumentQualInitParam(), -4},
                {IMPAlgorithm.ALGORITHM_TYPE_MULTI_FACE_DETECT, new MPMultiFaceDetectInitParam(), -4},
                {IMPAlgorithm.ALGORITHM_TYPE_BANK_CARD_DETECT, bank, -5},
        };
        for (Object[] c : cases) {
            MPAlgorithmInitParam param = (MPAlgorithmInitParam) c[1];
            param.context = ctx;
            MPAlgorithmAgent agent = new MPAlgorithmAgent(ctx, (Integer) c[0]);
            assertEquals("type " + c[0], c[2], agent.initAlgorithm(new Listener(param)));
            agent.releaseAlgorithm();
        }
    }
}
