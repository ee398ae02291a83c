/*
 * Call object that passes a leaderboard id and score to client.zza.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzaj extends com.google.android.gms.games.internal.api.zzac<Void> {
    private String zzhsx;
    private long zzhta;

    zzaj(j leaderboardsClient, String leaderboardId, long score) {
        super();
        this.zzhsx = leaderboardId;
        this.zzhta = score;
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Void> taskSource) {
        // null fills the first and last arguments. zzak differs only in passing a score tag as the
        // last argument.
        client.zza(null, zzhsx, zzhta, null);
    }
}
