/*
 * Sets up the awareness API by registering an Api named ContextManager.API from the zza builder
 * and a client key. It also exposes legacy d_2 and e_2 implementations and offers FenceClient and
 * SnapshotClient factories that take either an Activity or a Context.
 */
package com.google.android.gms.awareness;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.internal.eo;
import com.google.android.gms.internal.zg;
import com.google.android.gms.internal.zzblg;

public final class a_2 {
    @Hide
    private static Api.zzf<zzblg> a = new Api.zzf<>();
    @Deprecated
    public static final d_2 b = new eo();
    @Deprecated
    public static final e_2 c = new zg();
    private static final Api.zza<zzblg, b_2> d = new zza();
    @Deprecated
    public static final Api<b_2> e = new Api<>("ContextManager.API", d, a);

    private a_2() {
    }

    public static FenceClient a(@NonNull Activity activity) {
        // Every factory passes null as the second constructor argument; each Activity and Context
        // overload pair differs only in the first argument.
        return new FenceClient(activity, null);
    }

    public static FenceClient a(@NonNull Context context) {
        return new FenceClient(context, null);
    }

    public static SnapshotClient b(@NonNull Activity activity) {
        return new SnapshotClient(activity, null);
    }

    public static SnapshotClient b(@NonNull Context context) {
        return new SnapshotClient(context, null);
    }
}
