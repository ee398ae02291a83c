/*
 * Status filter that accepts a status when t1() is true or its status code equals 4004.
 */
package com.google.android.gms.games;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;

final class w implements com.google.android.gms.games.internal.o {
    @Override
    public final boolean a(@NonNull Status status) {
        return status.t1() || status.getStatusCode() == 4004;
    }

}
