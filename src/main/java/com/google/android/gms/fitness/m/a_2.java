/*
 * Uninstantiable empty final class: the private constructor blocks instances.
 */
package com.google.android.gms.fitness.m;

public final class a_2 {
    private a_2() {
    }
}
