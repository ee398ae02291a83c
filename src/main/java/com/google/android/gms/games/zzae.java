/*
 * Converter that casts the result to leaderboard e_2.d_2 and returns its J() value. A null result
 * yields null.
 */
package com.google.android.gms.games;

final class zzae implements com.google.android.gms.common.internal.zzbo {
    @Override
    public final Object zzb(com.google.android.gms.common.api.i result) {
        com.google.android.gms.games.leaderboard.e_2.d_2 leaderboardBufferResult = (com.google.android.gms.games.leaderboard.e_2.d_2) result;
        if (leaderboardBufferResult == null) {
            return null;
        } else {
            return leaderboardBufferResult.J();
        }
    }
}
