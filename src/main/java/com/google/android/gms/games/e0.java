/*
 * Result that holds only a Status. getCode always returns null, and the Games.zzc call passed to
 * the constructor is not stored.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Status;

final class e0 implements Games.GetServerAuthCodeResult {
    private Status b;

    e0(Games.zzc call, Status status) {
        this.b = status;
    }

    @Override // com.google.android.gms.games.Games.GetServerAuthCodeResult
    public final String getCode() {
        return null;
    }

    @Override // com.google.android.gms.games.Games.GetServerAuthCodeResult
    public final Status getStatus() {
        return this.b;
    }
}
