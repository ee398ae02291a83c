/*
 * Call object that completes its task with the Intent from client.zzj for a leaderboard id and
 * time span.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzah extends com.google.android.gms.games.internal.api.zzac<Intent> {
    private String zzhsx;
    private int zzhsy;

    zzah(j leaderboardsClient, String leaderboardId,
         int timeSpan) {
        super();
        this.zzhsx = leaderboardId;
        this.zzhsy = timeSpan;
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Intent> taskSource) {
        // The time span is passed through unchanged and the third argument is fixed at -1. zzai is
        // the variant that sets all three.
        taskSource.setResult(client.zzj(zzhsx, zzhsy, -1));
    }
}
