/*
 * Builder registered in a_2 that turns the options object into a zzblg client by casting it to
 * b_2, so options supplied for that Api must be b_2 instances.
 */
package com.google.android.gms.awareness;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.internal.a1;
import com.google.android.gms.internal.zzblg;

final class zza extends Api.zza {
    @Override
    public final Api.c_2 zza(Context context, Looper looper, a1 settings, Object options, f_2.b_2 callbacks, f_2.c_2 listener) {
        // A non-b_2 options object throws ClassCastException at this cast, while null passes the
        // cast unchanged.
        return new zzblg(context, looper, settings, (b_2) options, callbacks, listener);
    }
}
