/*
 * Call object that completes its task with the Intent from client.zzj, passing the leaderboard id,
 * time span and collection exactly as given.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzai extends com.google.android.gms.games.internal.api.zzac<Intent> {
    private String zzhsx;
    private int zzhsy;
    private int zzhsz;

    zzai(j leaderboardsClient, String leaderboardId,
         int timeSpan, int leaderboardCollection) {
        super();
        this.zzhsx = leaderboardId;
        this.zzhsy = timeSpan;
        this.zzhsz = leaderboardCollection;
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Intent> taskSource) {
        taskSource.setResult(client.zzj(zzhsx, zzhsy, zzhsz));
    }
}
