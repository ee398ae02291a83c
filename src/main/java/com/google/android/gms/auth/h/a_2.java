/*
 * Declares a final class whose only constructor is private, so no code outside the class can
 * create one.
 */
package com.google.android.gms.auth.h;

public final class a_2 {
    private a_2() {
    }
}
