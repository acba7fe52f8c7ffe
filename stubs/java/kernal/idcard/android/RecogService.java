/*
 * Stand-in for the vendor ID-document SDK's recognition service (kernal.idcard.android.RecogService),
 * which can't be had here. Only what ThirdPartyDrivingLicenceAlgorithm calls. The engine is never
 * authorised (see AuthService), so it loads no image and every recognition result carries the
 * authorisation refusal.
 */
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    public static boolean isRecogByPath;
    public static int nMainID;
    public static int nTypeInitIDCard;
    public static boolean isOnlyReadSDAuthmodeLSC;

    private final recogBinder binder = new recogBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class recogBinder extends Binder {
        public void SetROI(int left, int top, int right, int bottom) {
        }

        public void SetRotateType(int rotateType) {
        }

        public void SetVideoStreamCropTypeEx(int cropType) {
        }

        /** An unauthorised engine loads nothing: the refusal code. */
        public int LoadBufferImageEx(byte[] nv21, int width, int height, int bitCount, int mode) {
            return AuthService.LICENCE_REFUSED;
        }

        public int ConfirmSideLineEx(int mode) {
            return AuthService.LICENCE_REFUSED;
        }

        public int CheckPicIsClearEx() {
            return AuthService.LICENCE_REFUSED;
        }

        /** Nothing recognised; the result reports the refused authorisation. */
        public ResultMessage getRecogResult(RecogParameterMessage rpm) {
            ResultMessage result = new ResultMessage();
            result.ReturnAuthority = AuthService.LICENCE_REFUSED;
            result.ReturnInitIDCard = AuthService.LICENCE_REFUSED;
            result.ReturnLoadImageToMemory = AuthService.LICENCE_REFUSED;
            result.ReturnRecogIDCard = AuthService.LICENCE_REFUSED;
            result.GetFieldName = new String[0];
            result.GetRecogResult = new String[0];
            return result;
        }
    }
}
