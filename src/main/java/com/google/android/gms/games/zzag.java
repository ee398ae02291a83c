/*
 * Call object that completes its task with the Intent from client.zzj for the stored leaderboard
 * id.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzag extends com.google.android.gms.games.internal.api.zzac<Intent> {
    private String zzhsx;

    zzag(j leaderboardsClient, String leaderboardId) {
        super();
        this.zzhsx = leaderboardId;
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Intent> taskSource) {
        // The last two arguments are fixed at -1. zzah supplies the second itself, and zzai
        // supplies both.
        taskSource.setResult(client.zzj(zzhsx, -1, -1));
    }
}
