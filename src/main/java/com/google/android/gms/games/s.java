/*
 * Exposes video capture operations as Tasks. Three methods fetch a pending result from
 * Games.Videos and pass it to h.a with one of the static converters e, f or g. The other methods
 * hand a call object from this package to the inherited zza. Adding and removing a capture-state
 * listener both tag it with s.a_2's simple name.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.internal.c1;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.tasks.Task;

public class s extends com.google.android.gms.games.internal.api.zzp {

    public static final int a = 1;

    public static final int b = 2;

    public static final int c = 3;

    public static final int d = 4;

    /**
     * Converts a b_2.a_2 result into a Boolean, and a(int captureMode) uses it.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.video.b_2.a_2, Boolean> e = new zzda();

    /**
     * Converts a b_2.d_2 result into a video.a_2, and c() uses it.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.video.b_2.d_2, com.google.android.gms.games.video.a_2> f = new zzdb();

    /**
     * Converts a b_2.b_3 result into VideoCapabilities, and a() uses it.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.video.b_2.b_3, VideoCapabilities> g = new zzdc();

    @Hide
    s(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    @Hide
    s(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    public Task<VideoCapabilities> a() {
        return com.google.android.gms.games.internal.h.a(Games.Videos.d(zzahw()), g);
    }

    public Task<Boolean> a(int captureMode) {
        return com.google.android.gms.games.internal.h.a(Games.Videos.a(zzahw(), captureMode), e);
    }

    public Task<Void> a(
            final @NonNull s.a_2 captureStateListener) {
        // The tag string matches the one b(listener) passes to c1.a.
        final zzci listener =
                zza(captureStateListener, s.a_2.class.getSimpleName());
        // The holder goes into zzcy twice, while zzcz gets only its zzakx() key.
        return zza(new zzcy(this, listener, listener),
                new zzcz(this, listener.zzakx()));
    }

    public Task<Intent> b() {
        return zza(new zzcw(this));
    }

    public Task<Boolean> b(
            @NonNull final s.a_2 captureStateListener) {
        // Builds from the listener with the same tag as the add path, and zza turns the result
        // into a Boolean Task.
        return zza(c1.a(captureStateListener, s.a_2.class.getSimpleName()));
    }

    public Task<com.google.android.gms.games.video.a_2> c() {
        return com.google.android.gms.games.internal.h.a(Games.Videos.c(zzahw()), f);
    }

    public Task<Boolean> d() {
        return zza(new zzcx(this));
    }

    public interface a_2 extends com.google.android.gms.games.video.b_2.c_2 {
        @Override
        void d(int newCaptureState);
    }

}
