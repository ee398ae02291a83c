// Stand-in for the VIN-validator set-up of a vendor's VIN-recognition SDK, which no registry serves;
// only the member the app calls. The stand-in's validator (in com.etop.view.VinCameraView) is static
// and needs no set-up, so init does nothing.
package vin.sdk.util;

import android.app.Activity;

public final class VINValidatorPool {

    private VINValidatorPool() {
    }

    public static void init(Activity activity) {
        // nothing to prepare: the check-digit rule is stateless
    }
}
