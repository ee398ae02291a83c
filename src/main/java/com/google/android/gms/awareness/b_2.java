/*
 * Immutable option set for the awareness API, made of a module id, a version, two nullable tags,
 * an integer flags value and a nullable Account. Both public factories fix the version at 1, set
 * both tags to null and flags to -1, so they vary only the module id and the account. equals and
 * hashCode both cover all six fields.
 */
package com.google.android.gms.awareness;

import android.accounts.Account;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.common.internal.g0;
import com.google.android.gms.common.internal.n0;

import java.util.Arrays;

@Hide
public class b_2 implements Api.a_2.f_2 {
    /**
     * Equals the -1 flags value that both factories pass in.
     */
    public static final int H0 = -1;
    private final String b;
    private final int C0;
    private final String D0;
    private final String E0;
    private final int F0;
    private final Account G0;

    protected b_2(String moduleId, int version, String primaryTag, String secondaryTag, int flags, @Nullable Account account) {
        n0.a((Object) moduleId, "moduleId must not be null");
        this.b = moduleId;
        this.C0 = version;
        this.D0 = primaryTag;
        this.E0 = secondaryTag;
        this.F0 = flags;
        this.G0 = account;
    }

    @Nullable
    @Hide
    public final Account a() {
        return this.G0;
    }

    @Hide
    public final String b() {
        return this.b;
    }

    @Hide
    public final int c() {
        return this.C0;
    }

    @Nullable
    @Hide
    public final String d() {
        return this.D0;
    }

    @Nullable
    @Hide
    public final String e() {
        return this.E0;
    }

    @Hide
    public final int f() {
        return this.F0;
    }

    @Deprecated
    public static b_2 a(String moduleId) {
        n0.b(moduleId);
        // Same result as the two-argument factory called with a null account.
        return new b_2(moduleId, 1, null, null, -1, null);
    }

    public static b_2 a(String moduleId, @Nullable Account account) {
        n0.b(moduleId);
        return new b_2(moduleId, 1, null, null, -1, account);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // The other object must be exactly of class b_2, so an instance of any subclass passed
        // here is never equal.
        if (b_2.class != other.getClass()) {
            return false;
        }
        b_2 options = (b_2) other;
        // Returns true only when both int fields match and g0.a holds for each of the four object
        // fields.
        return (this.C0 != options.C0 || this.F0 != options.F0 || !g0.a(this.b, options.b) || !g0.a(this.D0, options.D0) || !g0.a(this.E0, options.E0)) ? false : g0.a(this.G0, options.G0);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals checks, in a fixed order, so a change to one
        // method needs the matching change to the other.
        Object[] values = new Object[6];
        values[0] = this.b;
        values[1] = Integer.valueOf(this.C0);
        values[2] = this.D0;
        values[3] = this.E0;
        values[4] = Integer.valueOf(this.F0);
        values[5] = this.G0;
        return Arrays.hashCode(values);
    }
}
