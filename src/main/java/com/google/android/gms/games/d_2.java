/*
 * Wrapper whose methods each build a helper object bound to this instance and submit it through an
 * inherited method. Result-bearing calls go through zza, with results typed Bundle, String,
 * Integer or Intent. The two Void operations, one taking a gravity flag and one taking a View, go
 * through zzb instead. Each call builds a fresh helper, so the calls keep no state between them.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.view.View;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.tasks.Task;

public class d_2 extends com.google.android.gms.games.internal.api.zzp {
    @Hide
    d_2(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    d_2(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Bundle> a() {
        return zza(new zzs(this));
    }

    public Task<Void> a(int gravityFlag) {
        return zzb(new zzn(this, gravityFlag));
    }

    public Task<Void> a(@NonNull View view) {
        return zzb(new zzo(this, view));
    }

    public Task<String> b() {
        return zza(new zzq(this));
    }

    /**
     * The annotation is only checked by lint; nothing in this method checks GET_ACCOUNTS at run
     * time.
     */
    @RequiresPermission("android.permission.GET_ACCOUNTS")
    public Task<String> c() {
        return zza(new zzp(this));
    }

    @Hide
    @KeepForSdk
    public Task<Integer> d() {
        return zza(new zzt(this));
    }

    public Task<Intent> e() {
        return zza(new zzr(this));
    }
}
