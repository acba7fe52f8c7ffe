/*
 * Stand-in for the vendor ID-document SDK's authorisation service (kernal.idcard.android.AuthService),
 * which can't be had here. Only what ThirdPartyDrivingLicenceAlgorithm calls. The licence check stays
 * in force: getIDCardAuth refuses whatever dev code, file or setting it is given.
 */
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AuthService extends Service {
    /** Code of a refused authorisation; the stand-in never grants one. */
    public static final int LICENCE_REFUSED = -1;

    private final authBinder binder = new authBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class authBinder extends Binder {
        public int getIDCardAuth(AuthParameterMessage apm) {
            return LICENCE_REFUSED;
        }
    }
}
