package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.c1;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class r extends com.google.android.gms.games.internal.api.zzp {
    private static final com.google.android.gms.games.internal.zzn<TurnBasedMatch> a = new zzcv();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.e_3, com.google.android.gms.games.multiplayer.turnbased.a_2> b = new zzce();
    private static final com.google.android.gms.games.internal.zzo<com.google.android.gms.games.multiplayer.turnbased.e_2.e_3> c = new zzcf();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.d_2, TurnBasedMatch> d = new zzcg();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.a_2, String> e = new zzch();
    private static final com.google.android.gms.games.internal.o f = new x();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.c_2, Void> g = new zzcj();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.c_2, TurnBasedMatch> h_2 = new zzck();
    private static final com.google.android.gms.games.internal.o i = new y();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.f_2, TurnBasedMatch> j = new zzcm();
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.turnbased.e_2.b_2, TurnBasedMatch> k = new zzcn();

    @Hide
    r(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    @Hide
    r(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    private static Task<Void> a(@NonNull final PendingResult<com.google.android.gms.games.multiplayer.turnbased.e_2.c_2> pendingResult) {
        return com.google.android.gms.games.internal.h.a(pendingResult, f, g, h_2, a);
    }

    private static Task<TurnBasedMatch> b(@NonNull final PendingResult<com.google.android.gms.games.multiplayer.turnbased.e_2.f_2> pendingResult) {
        com.google.android.gms.games.internal.o statusFilter = r.i;
        com.google.android.gms.common.internal.zzbo converter = r.j;
        return com.google.android.gms.games.internal.h.a(pendingResult, statusFilter, converter, converter, a);
    }

    public Task<Intent> a() {
        return zza(new zzcd(this));
    }

    public Task<Intent> a(
            @IntRange(from = 1) int minPlayers, @IntRange(from = 1) int maxPlayers) {
        return a(minPlayers, maxPlayers, true);
    }

    public Task<Intent> a(
            @IntRange(from = 1) int minPlayers,
            @IntRange(from = 1) int maxPlayers, boolean allowAutomatching) {
        return zza(new zzcq(this, minPlayers, maxPlayers, allowAutomatching));
    }

    public Task<AnnotatedData<com.google.android.gms.games.multiplayer.turnbased.a_2>> a(int invitationSortOrder, @NonNull int[] matchTurnStatuses) {
        return com.google.android.gms.games.internal.h.a(Games.TurnBasedMultiplayer.a(zzahw(), invitationSortOrder, matchTurnStatuses), b, c);
    }

    public Task<TurnBasedMatch> a(@NonNull final com.google.android.gms.games.multiplayer.turnbased.c_2 matchConfig) {
        return com.google.android.gms.games.internal.h.a(Games.TurnBasedMultiplayer.a(zzahw(), matchConfig), k);
    }

    public Task<Void> a(@NonNull final com.google.android.gms.games.multiplayer.turnbased.d_2 matchListener) {
        zzci listenerHolder = zza(matchListener, com.google.android.gms.games.multiplayer.turnbased.d_2.class.getSimpleName());
        return zza(new zzco(this, listenerHolder, listenerHolder), new zzcp(this, listenerHolder.zzakx()));
    }

    public Task<TurnBasedMatch> a(@NonNull final String matchId) {
        return com.google.android.gms.games.internal.h.a(Games.TurnBasedMultiplayer.e(zzahw(), matchId), k);
    }

    public Task<Void> a(
            @NonNull final String matchId, @Nullable final String playerId) {
        return a(Games.TurnBasedMultiplayer.a(zzahw(), matchId, playerId));
    }

    public Task<TurnBasedMatch> a(
            @NonNull final String matchId,
            @Nullable final byte[] messageData,
            @Nullable final String pendingParticipantId) {
        return b(Games.TurnBasedMultiplayer.a(zzahw(), matchId, messageData, pendingParticipantId));
    }

    public Task<TurnBasedMatch> a(
            @NonNull final String matchId,
            @Nullable final byte[] messageData,
            @Nullable final String pendingParticipantId,
            @Nullable final List<ParticipantResult> results) {
        return b(Games.TurnBasedMultiplayer.a(zzahw(), matchId, messageData, pendingParticipantId, results));
    }

    public Task<TurnBasedMatch> a(
            @NonNull final String matchId,
            @Nullable final byte[] messageData,
            @Nullable final String pendingParticipantId,
            @Nullable final ParticipantResult... results) {
        return b(Games.TurnBasedMultiplayer.a(zzahw(), matchId, messageData, pendingParticipantId, results));
    }

    public Task<TurnBasedMatch> a(
            @NonNull final String matchId, @Nullable final byte[] messageData, @Nullable final List<ParticipantResult> results) {
        return b(Games.TurnBasedMultiplayer.a(zzahw(), matchId, messageData, results));
    }

    public Task<TurnBasedMatch> a(
            @NonNull final String matchId,
            @Nullable final byte[] messageData,
            @Nullable final ParticipantResult... results) {
        return b(Games.TurnBasedMultiplayer.a(zzahw(), matchId, messageData, results));
    }

    public Task<AnnotatedData<com.google.android.gms.games.multiplayer.turnbased.a_2>> a(@NonNull int[] matchTurnStatuses) {
        return com.google.android.gms.games.internal.h.a(Games.TurnBasedMultiplayer.a(zzahw(), matchTurnStatuses), b, c);
    }

    public Task<Integer> b() {
        return zza(new zzct(this));
    }

    public Task<Boolean> b(@NonNull final com.google.android.gms.games.multiplayer.turnbased.d_2 callback) {
        return zza(c1.a(callback, com.google.android.gms.games.multiplayer.turnbased.d_2.class.getSimpleName()));
    }

    public Task<String> b(@NonNull String clientId) {
        return com.google.android.gms.games.internal.h.a(Games.TurnBasedMultiplayer.h(zzahw(), clientId), e);
    }

    public Task<Void> c(@NonNull final String invitationid) {
        return zzb(new zzcr(this, invitationid));
    }

    public Task<Void> d(@NonNull final String invitationid) {
        return zzb(new zzcs(this, invitationid));
    }

    public Task<Void> e(@NonNull final String matchId) {
        return zzb(new zzcu(this, matchId));
    }

    public Task<TurnBasedMatch> f(@NonNull final String inviteId) {
        return b(Games.TurnBasedMultiplayer.i(zzahw(), inviteId));
    }

    public Task<Void> g(@NonNull final String matchId) {
        return a(Games.TurnBasedMultiplayer.f(zzahw(), matchId));
    }

    public Task<AnnotatedData<TurnBasedMatch>> h(@NonNull final String matchId) {
        return com.google.android.gms.games.internal.h.b(Games.TurnBasedMultiplayer.d(zzahw(), matchId), d);
    }

    public Task<TurnBasedMatch> i(@NonNull final String matchId) {
        return com.google.android.gms.games.internal.h.a(Games.TurnBasedMultiplayer.c(zzahw(), matchId), k);
    }

    /**
     * A result that carries a {@link TurnBasedMatch} along with its {@link Status}.
     */
    public static class a_2 extends com.google.android.gms.common.api.a_2 {
        protected final TurnBasedMatch C0;

        a_2(@NonNull Status status, @NonNull TurnBasedMatch match) {
            super(status);
            this.C0 = match;
        }

        public TurnBasedMatch e() {
            return C0;
        }
    }


}
