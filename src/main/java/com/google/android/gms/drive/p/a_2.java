/*
 * A class with no members; its private constructor blocks instantiation.
 */
package com.google.android.gms.drive.p;

public final class a_2 {
    private a_2() {
    }
}
