/*
 * Converter that casts the result to b_2.a_2 and returns its F() value. A null result yields null
 * rather than throwing.
 */
package com.google.android.gms.games;

final class zzaa implements com.google.android.gms.common.internal.zzbo {
    @Override
    public final Object zzb(com.google.android.gms.common.api.i result) {
        com.google.android.gms.games.multiplayer.b_2.a_2 invBufferResult = (com.google.android.gms.games.multiplayer.b_2.a_2) result;
        if (invBufferResult == null) {
            return null;
        } else {
            return invBufferResult.F();
        }
    }
}
