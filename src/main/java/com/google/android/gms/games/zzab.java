/*
 * Call object that completes its task with the Intent returned by client.zzatk(). The leaderboards
 * client argument is ignored.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzab extends com.google.android.gms.games.internal.api.zzac<Intent> {
    zzab(j leaderboardsClient) {
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Intent> taskSource) {
        taskSource.setResult(client.zzatk());
    }
}
