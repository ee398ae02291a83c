/*
 * Games.zzd call that holds only the api client. Its zza casts the given client to GamesClientImpl
 * and calls zzg, passing itself.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.internal.GamesClientImpl;

final class d0 extends Games.zzd {
    d0(com.google.android.gms.common.api.f_2 apiClient) {
        super(apiClient);
    }

    @Override // com.google.android.gms.games.Games.zzd
    protected final void zza(Api.b_2 client) {
        ((GamesClientImpl) client).zzg(this);
    }
}
