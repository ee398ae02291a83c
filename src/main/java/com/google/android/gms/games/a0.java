/*
 * Games.zzb subclass whose zzr ignores its argument and always returns a one-element list holding
 * Games.SCOPE_GAMES.
 */
package com.google.android.gms.games;

import java.util.Collections;
import java.util.List;

final class a0 extends Games.zzb {
    a0() {
    }

    @Override // com.google.android.gms.games.Games.zzb
    public final List zzr(Object obj) {
        return Collections.singletonList(Games.SCOPE_GAMES);
    }
}
