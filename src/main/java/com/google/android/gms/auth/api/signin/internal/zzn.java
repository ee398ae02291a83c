/*
 * Rebuilds a zzo from a Parcel by reading headers until the end position taken from lm.a and
 * matching each header's field id to the version, type or bundle slot. It then constructs zzo from
 * whatever was found, so fields never seen keep their defaults of 0, 0 and null.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.internal.lm;

@Hide
public final class zzn implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = lm.a(parcel);
        int version = 0;
        int type = 0;
        Bundle bundle = null;
        // Ids other than 1, 2 and 3 fall to the default branch instead of ending the loop.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    version = lm.m(parcel, header);
                    break;
                case 2:
                    type = lm.m(parcel, header);
                    break;
                case 3:
                    bundle = lm.y(parcel, header);
                    break;
                default:
                    lm.h(parcel, header);
                    break;
            }
        }
        lm.g(parcel, end);
        return new zzo(version, type, bundle);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a typed zzo array of the requested length, as Parcelable.Creator requires.
        return new zzo[i];
    }
}
