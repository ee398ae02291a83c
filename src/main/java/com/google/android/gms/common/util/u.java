/*
 * Turns a set of Scope objects into a string array, one entry per scope from its o1() result, in
 * the set's iteration order; an empty set gives an empty array.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.n0;

import java.util.Set;

public final class u {
    public static String[] a(Set<Scope> scopes) {
        n0.a(scopes, "scopes can't be null.");
        Scope[] scopesArray = scopes.toArray(new Scope[scopes.size()]);
        n0.a(scopesArray, "scopes can't be null.");
        String[] scopeStrings = new String[scopesArray.length];
        for (int i = 0; i < scopesArray.length; i++) {
            scopeStrings[i] = scopesArray[i].o1();
        }
        return scopeStrings;
    }
}
