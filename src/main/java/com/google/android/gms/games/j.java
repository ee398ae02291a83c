/*
 * Leaderboard wrapper. Intent calls submit zzab, zzag, zzah or zzai through zza. Score submission
 * either submits zzaj or zzak through zzb with no result, or returns a Task by passing a
 * Games.Leaderboards pending result to h.a with e and f. Data loads pass Games.Leaderboards
 * pending results to h.a, h.b or h.c with one of the static fields. The nested a_2 pairs a
 * nullable Leaderboard with a score buffer, and every method returning AnnotatedData<j.a_2> builds
 * it through g.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

public class j extends com.google.android.gms.games.internal.api.zzp {
    /**
     * a and b take the same e_2.a_2 result. a yields a LeaderboardBuffer for a(boolean); b yields
     * a single Leaderboard for a(String, boolean), where it is paired with c.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.leaderboard.e_2.a_2, LeaderboardBuffer> a = new zzal();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.leaderboard.e_2.a_2, Leaderboard> b = new zzam();
    private static final com.google.android.gms.games.internal.zzo<com.google.android.gms.games.leaderboard.e_2.a_2> c = new zzan();
    /**
     * Typed from e_2.b_2 to one LeaderboardScore; only b(String, int, int) uses it, through h.b.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.leaderboard.e_2.b_2, LeaderboardScore> d = new zzac();
    /**
     * e and f are always passed together to h.a, by both Task-returning score submissions; f
     * yields a leaderboard f_2.
     */
    private static final com.google.android.gms.games.internal.o e = new u();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.leaderboard.e_2.d_2, com.google.android.gms.games.leaderboard.f_2> f = new zzae();
    /**
     * Typed from e_2.c_2 to the nested a_2; all five loaders returning AnnotatedData<j.a_2> use it
     * through h.c.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.leaderboard.e_2.c_2, j.a_2> g = new zzaf();

    @Hide
    j(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    j(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Intent> a() {
        return zza(new zzab(this));
    }

    /**
     * Takes an existing LeaderboardScoreBuffer instead of a leaderboard id; maxResults is
     * annotated to range from 1 to 25.
     */
    public Task<AnnotatedData<j.a_2>> a(@NonNull LeaderboardScoreBuffer scoreBuffer, @IntRange(from = 1, to = 25) int maxResults, int leaderboardCollection) {
        return com.google.android.gms.games.internal.h.c(Games.Leaderboards.a(zzahw(), scoreBuffer, maxResults, leaderboardCollection), g);
    }

    public Task<Intent> a(@NonNull String id) {
        return zza(new zzag(this, id));
    }

    /**
     * Each added argument selects its own helper object: zzag takes just the id, zzah adds span
     * and zzai adds the collection.
     */
    public Task<Intent> a(@NonNull String leaderboardId, int span) {
        return zza(new zzah(this, leaderboardId, span));
    }

    public Task<Intent> a(@NonNull String leaderboardId, int span, int leaderboardCollection) {
        return zza(new zzai(this, leaderboardId, span, leaderboardCollection));
    }

    /**
     * The a and b overloads with the same arguments differ only in calling Games.Leaderboards.a or
     * Games.Leaderboards.b. The forceReload variants pass the flag straight through.
     */
    public Task<AnnotatedData<j.a_2>> a(@NonNull String leaderboardId, int span, int leaderboardCollection, @IntRange(from = 1, to = 25) int maxResults) {
        return com.google.android.gms.games.internal.h.c(Games.Leaderboards.a(zzahw(), leaderboardId, span, leaderboardCollection, maxResults), g);
    }

    public Task<AnnotatedData<j.a_2>> a(@NonNull String leaderboardId, int span, int leaderboardCollection, @IntRange(from = 1, to = 25) int maxResults, boolean forceReload) {
        return com.google.android.gms.games.internal.h.c(Games.Leaderboards.a(zzahw(), leaderboardId, span, leaderboardCollection, maxResults, forceReload), g);
    }

    /**
     * Single-leaderboard load: h.a gets converter b and zzo c, while the whole-list loader
     * a(boolean) uses h.c with converter a.
     */
    public Task<AnnotatedData<Leaderboard>> a(@NonNull String id, boolean forceUpdate) {
        return com.google.android.gms.games.internal.h.a(Games.Leaderboards.a(zzahw(), id, forceUpdate), b, c);
    }

    public Task<AnnotatedData<LeaderboardBuffer>> a(boolean forceReload) {
        return com.google.android.gms.games.internal.h.c(Games.Leaderboards.a(zzahw(), forceReload), a);
    }

    /**
     * Unlike b(String, long), which returns a Task built from Games.Leaderboards.a, this submits
     * zzaj through zzb and returns nothing.
     */
    public void a(@NonNull String id, long score) {
        zzb(new zzaj(this, id, score));
    }

    /**
     * Same as a(String, long) but carries scoreTag, through zzak.
     */
    public void a(@NonNull String id, long score, @NonNull String scoreTag) {
        zzb(new zzak(this, id, score, scoreTag));
    }

    /**
     * Goes through h.b with converter d and yields one LeaderboardScore, not a buffer; it reuses
     * the three-argument Games.Leaderboards.a overload.
     */
    public Task<AnnotatedData<LeaderboardScore>> b(@NonNull String leaderboardId, int span, int leaderboardCollection) {
        return com.google.android.gms.games.internal.h.b(Games.Leaderboards.a(zzahw(), leaderboardId, span, leaderboardCollection), d);
    }

    public Task<AnnotatedData<j.a_2>> b(@NonNull String leaderboardId, int span, int leaderboardCollection, @IntRange(from = 1, to = 25) int maxResults) {
        return com.google.android.gms.games.internal.h.c(Games.Leaderboards.b(zzahw(), leaderboardId, span, leaderboardCollection, maxResults), g);
    }

    public Task<AnnotatedData<j.a_2>> b(@NonNull String leaderboardId, int span, int leaderboardCollection, @IntRange(from = 1, to = 25) int maxResults, boolean forceReload) {
        return com.google.android.gms.games.internal.h.c(Games.Leaderboards.b(zzahw(), leaderboardId, span, leaderboardCollection, maxResults, forceReload), g);
    }

    public Task<com.google.android.gms.games.leaderboard.f_2> b(@NonNull String leaderboardId, long score) {
        return com.google.android.gms.games.internal.h.a(Games.Leaderboards.a(zzahw(), leaderboardId, score), e, f);
    }

    /**
     * Same as b(String, long) but calls Games.Leaderboards.b with scoreTag; the conversion still
     * goes through e and f.
     */
    public Task<com.google.android.gms.games.leaderboard.f_2> b(@NonNull String leaderboardId, long score, @NonNull String scoreTag) {
        return com.google.android.gms.games.internal.h.a(Games.Leaderboards.b(zzahw(), leaderboardId, score, scoreTag), e, f);
    }

    /**
     * Result pairing a leaderboard with its score buffer; release() frees only the buffer.
     */
    public static class a_2 implements com.google.android.gms.common.api.g {
        private final Leaderboard b;
        private final LeaderboardScoreBuffer C0;

        /**
         * leaderboard may be null, while scoreBuffer is annotated as non-null; both are stored as
         * given.
         */
        a_2(@Nullable Leaderboard leaderboard, @NonNull LeaderboardScoreBuffer scoreBuffer) {
            this.b = leaderboard;
            this.C0 = scoreBuffer;
        }

        @Nullable
        public Leaderboard K() {
            return this.b;
        }

        @NonNull
        public LeaderboardScoreBuffer P() {
            return this.C0;
        }

        /**
         * The Leaderboard is left untouched, and only the score buffer is released; the null check
         * skips release when the buffer was passed as null.
         */
        @Override
        public void release() {
            // The assignment compiles because LeaderboardScoreBuffer is an AbstractDataBuffer.
            AbstractDataBuffer abstractDataBuffer = this.C0;
            if (abstractDataBuffer != null) {
                abstractDataBuffer.release();
            }
        }
    }
}
