/*
 * Legacy snapshot interface in which each of eight methods takes an f_2 client and returns a
 * PendingResult of one of seven snapshot result types. The two snapshot a_2 methods differ only in
 * taking BeaconState.TypeFilter values as a Collection or as varargs. The permission annotations
 * show which calls need fine location and which needs activity recognition, while d carries none.
 * a_2.c holds a zg instance.
 */
package com.google.android.gms.awareness;

import android.support.annotation.RequiresPermission;

import com.google.android.gms.awareness.snapshot.g;
import com.google.android.gms.awareness.state.BeaconState;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.f_2;

import java.util.Collection;

@Deprecated
public interface e_2 {
    @Deprecated
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    PendingResult<com.google.android.gms.awareness.snapshot.a_2> a(f_2 googleApiClient, Collection<BeaconState.TypeFilter> filters);

    @Deprecated
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    PendingResult<com.google.android.gms.awareness.snapshot.a_2> a(f_2 googleApiClient, BeaconState.TypeFilter... filters);

    @Deprecated
    @RequiresPermission("com.google.android.gms.permission.ACTIVITY_RECOGNITION")
    PendingResult<com.google.android.gms.awareness.snapshot.b_2> a(f_2 googleApiClient);

    @Deprecated
    PendingResult<com.google.android.gms.awareness.snapshot.c_2> d(f_2 googleApiClient);

    @Deprecated
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    PendingResult<com.google.android.gms.awareness.snapshot.d_2> e(f_2 googleApiClient);

    @Deprecated
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    PendingResult<com.google.android.gms.awareness.snapshot.e_2> c(f_2 googleApiClient);

    @Deprecated
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    PendingResult<com.google.android.gms.awareness.snapshot.f_2> b(f_2 googleApiClient);

    @Deprecated
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    PendingResult<g> f(f_2 googleApiClient);
}
