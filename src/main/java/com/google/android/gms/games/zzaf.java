/*
 * Converter that turns an e_2.c_2 holder into a j.a_2 pairing a frozen leaderboard with the
 * holder's P() value.
 */
package com.google.android.gms.games;

import android.support.annotation.Nullable;

import com.google.android.gms.games.leaderboard.Leaderboard;

final class zzaf implements com.google.android.gms.common.internal.zzbo {
    @Override
    public final Object zzb(@Nullable com.google.android.gms.common.api.i result) {
        com.google.android.gms.games.leaderboard.e_2.c_2 holder = (com.google.android.gms.games.leaderboard.e_2.c_2) result;
        Leaderboard leaderboard = null;
        Object leaderboardResult = null;
        if (holder != null) {
            if (holder.K() != null) {
                leaderboard = holder.K().freeze();
                leaderboardResult = leaderboard;
            }
            // This runs for every non-null holder, so a holder whose K() is null still yields a
            // j.a_2 with a null leaderboard. Only a null holder returns null.
            leaderboardResult = new j.a_2(leaderboard, holder.P());
        }
        return leaderboardResult;
    }
}
