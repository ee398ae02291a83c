/*
 * Games.zzb subclass whose zzr ignores its argument and always returns a one-element list holding
 * Games.zzhrt.
 */
package com.google.android.gms.games;

import java.util.Collections;
import java.util.List;

final class b0 extends Games.zzb {
    b0() {
    }

    @Override // com.google.android.gms.games.Games.zzb
    public final List zzr(Object obj) {
        return Collections.singletonList(Games.zzhrt);
    }
}
