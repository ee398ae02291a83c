/*
 * Defines a zzm subclass built from an API client, a Context and sign-in options. Its zza casts
 * the client to zze, treats the object from zzalw as an o, and calls b with a new f_2 callback
 * wrapping this instance plus the stored options.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;

final class zzg extends zzm {
    final Context val$context;
    final GoogleSignInOptions zzenq;

    zzg(com.google.android.gms.common.api.f_2 apiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(apiClient);
        this.val$context = context;
        this.zzenq = googleSignInOptions;
    }

    @Override
    protected final com.google.android.gms.common.api.i zzb(Status status) {
        // The result built from a bare Status is a d_2 whose first argument is null.
        return new com.google.android.gms.auth.api.signin.d_2(null, status);
    }

    @Override
    protected final void zza(Api.b_2 client) {
        ((o) ((zze) client).zzalw()).b(new f_2(this), this.zzenq);
    }
}
