/*
 * Converter that casts the result to leaderboard e_2.b_2 and returns a frozen, immutable copy of
 * its v0() score.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

final class zzac implements com.google.android.gms.common.internal.zzbo {
    @Override
    public final Object zzb(com.google.android.gms.common.api.i result) {
        com.google.android.gms.games.leaderboard.e_2.b_2 scoreResult = (com.google.android.gms.games.leaderboard.e_2.b_2) result;
        // A null result or a null score both fall through to return null.
        if (scoreResult != null) {
            Freezable score = scoreResult.v0();
            if (score != null) {
                return (LeaderboardScore) score.freeze();
            }
        }
        return null;
    }
}
