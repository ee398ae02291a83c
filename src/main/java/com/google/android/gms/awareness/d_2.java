/*
 * Legacy fence interface in which each call takes an f_2 client. One method queries fences with a
 * FenceQueryRequest and yields a pending fence c_2 result, and the other applies a fence e_2
 * update and yields a pending Status; a_2.b holds an eo instance of it.
 */
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f_2;

@Deprecated
public interface d_2 {
    @Deprecated
    PendingResult<com.google.android.gms.awareness.fence.c_2> a(f_2 googleApiClient, FenceQueryRequest fenceQueryRequest);

    @Deprecated
    PendingResult<Status> a(f_2 googleApiClient, com.google.android.gms.awareness.fence.e_2 fenceUpdateRequest);
}
