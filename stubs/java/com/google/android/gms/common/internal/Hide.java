// Stand-in for the annotation of the old play-services-basement that the com/google files name;
// the basement this app takes (15.0.1) no longer has it.
package com.google.android.gms.common.internal;

public @interface Hide {}
