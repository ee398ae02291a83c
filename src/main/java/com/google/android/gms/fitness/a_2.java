/*
 * Declares operations that each take an f_2 client and return a PendingResult, mostly reporting a
 * Status. Two method names are overloaded for a BleDevice and an address string; a client-only
 * call yields a BleDevicesResult.
 */
package com.google.android.gms.fitness;

import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.fitness.data.BleDevice;
import com.google.android.gms.fitness.request.StartBleScanRequest;
import com.google.android.gms.fitness.result.BleDevicesResult;

public interface a_2 {
    PendingResult<Status> a(f_2 client, BleDevice bleDevice);

    PendingResult<Status> a(f_2 client, String address);

    PendingResult<BleDevicesResult> a(f_2 client);

    /**
     * The annotation lets lint flag callers lacking BLUETOOTH_ADMIN; it checks nothing at runtime.
     */
    @RequiresPermission("android.permission.BLUETOOTH_ADMIN")
    PendingResult<Status> a(f_2 client, StartBleScanRequest startBleScanRequest);

    PendingResult<Status> a(f_2 client, com.google.android.gms.fitness.request.a_2 request);

    PendingResult<Status> b(f_2 client, BleDevice bleDevice);

    PendingResult<Status> b(f_2 client, String address);
}
