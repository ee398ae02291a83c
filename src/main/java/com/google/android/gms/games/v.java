/*
 * Callback that forwards a status code and room id into the TaskCompletionSource it holds. The
 * joinRoomCall argument is not stored.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.internal.p1;
import com.google.android.gms.tasks.TaskCompletionSource;

final class v extends com.google.android.gms.games.internal.a_2 {
    private TaskCompletionSource b;

    v(zzbg joinRoomCall, TaskCompletionSource source) {
        b = source;
    }

    @Override
    public final void a(int statusCode, String roomId) {
        // The status code goes through e_2.b and then e_2.a before p1.a receives it with the room
        // id and source.
        p1.a(e_2.a(e_2.b(statusCode)), roomId, b);
    }
}
