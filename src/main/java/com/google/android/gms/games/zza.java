/*
 * Call object that completes its task with the Intent returned by client.zzatm(). The achievements
 * client argument is ignored.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zza extends com.google.android.gms.games.internal.api.zzac<Intent> {
    zza(a_2 achievementsClient) {
    }

    @Override
    protected final void zza(GamesClientImpl client, TaskCompletionSource<Intent> taskSource) {
        // setResult throws if the task source has already been completed.
        taskSource.setResult(client.zzatm());
    }
}
