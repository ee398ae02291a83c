/*
 * Call object that passes a leaderboard id, score and score tag to client.zza.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzak extends com.google.android.gms.games.internal.api.zzac<Void> {
    private String zzhsx;
    private long zzhta;
    private String zzhtb;

    zzak(j leaderboardsClient, String leaderboardId, long score,
         String scoreTag) {
        super();
        this.zzhsx = leaderboardId;
        this.zzhta = score;
        this.zzhtb = scoreTag;
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Void> taskSource) {
        // The first argument is null, as in zzaj, and the tag goes last.
        client.zza(null, zzhsx, zzhta, zzhtb);
    }
}
