/*
 * Rebuilds a SignInConfiguration from a Parcel by reading headers until the end position taken
 * from lm.a. It keeps field id 2 as a string and field id 5 as GoogleSignInOptions, read through
 * that class's CREATOR. Every other id, including 1, 3 and 4, falls to the default branch, and a
 * field that never appears leaves its value null.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.internal.lm;

@Hide
public final class zzy implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = lm.a(parcel);
        String str = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 2:
                    str = lm.w(parcel, header);
                    break;
                case 5:
                    googleSignInOptions = lm.a(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    lm.h(parcel, header);
                    break;
            }
        }
        lm.g(parcel, end);
        // Arguments are passed in field-id order: the string from id 2, then the options from id
        // 5.
        return new SignInConfiguration(str, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInConfiguration[i];
    }
}
