/*
 * Declares data-type calls on an f_2 client: the one taking a DataTypeCreateRequest and the one
 * taking a type name yield a DataTypeResult, while the client-only call yields a Status.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataTypeResult;

public interface b_2 {
    PendingResult<DataTypeResult> a(f_2 client, DataTypeCreateRequest dataTypeCreateRequest);

    PendingResult<Status> a(f_2 client);

    PendingResult<DataTypeResult> a(f_2 client, String dataTypeName);
}
