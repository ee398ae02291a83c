/*
 * Holds a version, a type and a Bundle, and writes them to a Parcel as fields 1, 2 and 3. These
 * are the same ids that zzn matches in createFromParcel, so the writer and reader must change
 * together.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.internal.nm;
import com.google.android.gms.internal.zzbgl;

@Hide
public final class zzo extends zzbgl {
    public static final Parcelable.Creator<zzo> CREATOR = new zzn();
    private int b;
    private int C0;
    private Bundle D0;

    zzo(int version, int type, Bundle bundle) {
        this.b = version;
        this.C0 = type;
        this.D0 = bundle;
    }

    public zzo(com.google.android.gms.auth.api.signin.c_2 source) {
        // This constructor always records version 1 and takes the type from the source's b() and
        // the bundle from its toBundle().
        this(1, source.b(), source.toBundle());
    }

    public final int getType() {
        return this.C0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = nm.a(parcel);
        nm.b(parcel, 1, this.b);
        nm.b(parcel, 2, this.C0);
        nm.a(parcel, 3, this.D0, false);
        nm.c(parcel, a);
    }
}
