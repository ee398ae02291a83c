/*
 * A zzm subclass whose zza casts the client to zze and calls c on the o object from zzalw, passing
 * an h callback bound to this instance and the client's zzaco value.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;

final class zzk extends zzm {
    zzk(com.google.android.gms.common.api.f_2 apiClient) {
        super(apiClient);
    }

    @Override
    protected final com.google.android.gms.common.api.i zzb(Status status) {
        // The Status itself is returned as the result, so no wrapper object is built.
        return status;
    }

    @Override
    protected final void zza(Api.b_2 client) {
        zze signInClient = (zze) client;
        ((o) signInClient.zzalw()).c(new h(this), signInClient.zzaco());
    }
}
