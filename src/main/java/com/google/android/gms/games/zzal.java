/*
 * Converter that casts the result to leaderboard e_2.a_2 and returns its C() value. A null result
 * yields null rather than throwing.
 */
package com.google.android.gms.games;

final class zzal implements com.google.android.gms.common.internal.zzbo {
    @Override
    public final Object zzb(com.google.android.gms.common.api.i result) {
        com.google.android.gms.games.leaderboard.e_2.a_2 leaderboardEntryResult = (com.google.android.gms.games.leaderboard.e_2.a_2) result;
        if (leaderboardEntryResult == null) {
            return null;
        } else {
            return leaderboardEntryResult.C();
        }
    }
}
