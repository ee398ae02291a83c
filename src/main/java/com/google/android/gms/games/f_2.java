/*
 * Deprecated interface for game metadata on an api client. b returns a Game directly, while a
 * returns a PendingResult whose a_2 result exposes a GameBuffer through Q.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.PendingResult;

@Deprecated
public interface f_2 {

    @Deprecated
    interface a_2 extends com.google.android.gms.common.api.g, com.google.android.gms.common.api.i {
        GameBuffer Q();
    }

    Game b(com.google.android.gms.common.api.f_2 client);

    PendingResult<a_2> a(com.google.android.gms.common.api.f_2 client);
}
