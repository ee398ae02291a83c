/*
 * Task-returning wrapper over the Games.Achievements calls. Each method gets the client from
 * zzahw() and calls one Games.Achievements method. The void methods drop the outcome, so the
 * caller gets nothing to observe. The Task methods hand the PendingResult to the private helper a
 * or b. The two helpers differ only in whether h.a gets converter b (Void result) or c (Boolean
 * result), always with d. a() instead submits a zza object through the inherited zza.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class a_2 extends com.google.android.gms.games.internal.api.zzp {
    /**
     * Typed from the achievements load result to AchievementBuffer; only a(boolean) uses it,
     * through h.c.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.achievement.a_2.a_3, AchievementBuffer> a = new zzb();
    /**
     * b and c take the same a_2.b_2 result but are typed to Void and Boolean, so the same kind of
     * PendingResult can back either Task type.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.achievement.a_2.b_2, Void> b = new zzc();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.achievement.a_2.b_2, Boolean> c = new zzd();
    /**
     * Passed to h.a by both private helpers, alongside b or c.
     */
    private static final com.google.android.gms.games.internal.o d = new z();

    @Hide
    a_2(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    a_2(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    private static Task<Void> a(@NonNull PendingResult<com.google.android.gms.games.achievement.a_2.b_2> pendingResult) {
        return com.google.android.gms.games.internal.h.a(pendingResult, d, b);
    }

    /**
     * Same as a(PendingResult) except that converter c is used, so the Task yields a Boolean.
     */
    private static Task<Boolean> b(@NonNull PendingResult<com.google.android.gms.games.achievement.a_2.b_2> pendingResult) {
        return com.google.android.gms.games.internal.h.a(pendingResult, d, c);
    }

    public Task<Intent> a() {
        return zza(new zza(this));
    }

    public Task<AnnotatedData<AchievementBuffer>> a(boolean forceReload) {
        return com.google.android.gms.games.internal.h.c(Games.Achievements.a(zzahw(), forceReload), a);
    }

    /**
     * Calls Games.Achievements.b and returns nothing; d(String) takes the Task route and calls
     * Games.Achievements.a instead.
     */
    public void a(@NonNull String id) {
        Games.Achievements.b(zzahw(), id);
    }

    /**
     * numSteps is annotated as non-negative (0 and up); the call's outcome is dropped.
     */
    public void a(@NonNull String id, @IntRange(from = 0) int numSteps) {
        Games.Achievements.a(zzahw(), id, numSteps);
    }

    /**
     * Games.Achievements.c with only an id gives a PendingResult that helper a turns into a
     * Task<Void>.
     */
    public Task<Void> b(@NonNull String id) {
        return a(Games.Achievements.c(zzahw(), id));
    }

    /**
     * Games.Achievements.d with an id and steps gives a PendingResult that helper b turns into a
     * Task<Boolean>.
     */
    public Task<Boolean> b(@NonNull String id, @IntRange(from = 0) int numSteps) {
        return b(Games.Achievements.d(zzahw(), id, numSteps));
    }

    public void c(@NonNull String id) {
        Games.Achievements.d(zzahw(), id);
    }

    /**
     * Calls Games.Achievements.b with steps and drops the outcome; d(String, int) uses
     * Games.Achievements.c with steps and returns a Task<Boolean>.
     */
    public void c(@NonNull String id, @IntRange(from = 0) int numSteps) {
        Games.Achievements.b(zzahw(), id, numSteps);
    }

    public Task<Void> d(@NonNull String id) {
        return a(Games.Achievements.a(zzahw(), id));
    }

    public Task<Boolean> d(@NonNull String id, @IntRange(from = 0) int numSteps) {
        return b(Games.Achievements.c(zzahw(), id, numSteps));
    }
}
