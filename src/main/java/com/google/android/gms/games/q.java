/*
 * Exposes real-time multiplayer operations as Tasks. Each method builds a call object from this
 * package and hands it to the inherited zza or zzb, so the class keeps no fields of its own.
 * Creating or joining a room wraps the config's k() value in a holder tagged with l's simple name.
 * Creation passes that holder to one call object and only its zzakx() key to a second. Joining
 * chains three steps with continueWithTask. Message sends take a room id plus no recipient, one
 * recipient or a list of recipients.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.internal.c1;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class q extends com.google.android.gms.games.internal.api.zzp {
    @Hide
    q(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    @Hide
    q(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    public Task<Intent> a(
            @IntRange(from = 1) int minPlayers, @IntRange(from = 1) int maxPlayers) {
        // Defaults allowAutomatching to true. The @IntRange bounds are lint hints only, and
        // nothing here checks them at runtime.
        return a(minPlayers, maxPlayers, true);
    }

    public Task<Intent> a(
            @IntRange(from = 1) int minPlayers,
            @IntRange(from = 1) int maxPlayers,
            boolean allowAutomatching) {
        return zza(new zzbi(this, minPlayers, maxPlayers, allowAutomatching));
    }

    public Task<Intent> a(
            @NonNull Room room, @IntRange(from = 0) int minParticipantsToStart) {
        return zza(new zzba(this, room, minParticipantsToStart));
    }

    public Task<Void> a(@NonNull final com.google.android.gms.games.multiplayer.realtime.d_2 roomConfig) {
        // The tag is l's simple name, the same tag the join path and b(config) use for their
        // holders.
        final zzci roomHolder =
                zza(roomConfig.k(), com.google.android.gms.games.multiplayer.realtime.l.class.getSimpleName());
        // The holder goes into zzbj twice, while zzbk receives only its zzakx() key.
        return zza(
                new zzbj(this, roomHolder, roomHolder, roomConfig),
                new zzbk(this, roomHolder.zzakx()));
    }

    public Task<Void> a(
            @NonNull final com.google.android.gms.games.multiplayer.realtime.d_2 roomConfig,
            @NonNull final String invitationId) {
        final zzci roomHolder = zza(roomConfig.k(), com.google.android.gms.games.multiplayer.realtime.l.class.getSimpleName());
        // zzbg runs first with only the invitation id, then zzbq gets the holder, then zzbn gets
        // the holder, id and config. continueWithTask starts each stage after the previous Task
        // finishes, whether it succeeded or failed.
        return zza(new zzbg(this, invitationId)).continueWithTask(new zzbq(this, roomHolder))
                .continueWithTask(new zzbn(this, roomHolder, invitationId, roomConfig));
    }

    public Task<Void> a(@NonNull String invitationId) {
        return zzb(new zzbe(this, invitationId));
    }

    public Task<Void> a(
            @NonNull final byte[] messageData,
            @NonNull final String roomId) {
        return zzb(new zzbd(this, messageData, roomId));
    }

    public Task<Void> a(
            @NonNull final byte[] messageData,
            @NonNull final String roomId,
            @NonNull final String recipientParticipantId) {
        return zzb(new zzbb(this, messageData, roomId, recipientParticipantId));
    }

    public Task<Integer> a(
            @NonNull final byte[] messageData,
            @NonNull final String roomId,
            @NonNull final String recipientParticipantId,
            final @Nullable q.a_2 reliableMessageSentCallback) {
        // listener stays null when no callback is given, and zzbr is still built and submitted
        // with that null.
        zzci listener = null;
        if (reliableMessageSentCallback != null) {
            // The callback is wrapped by c1.b against the main Looper and tagged with a_2's simple
            // name.
            listener = c1.b(reliableMessageSentCallback, Looper.getMainLooper(), q.a_2.class.getSimpleName());
        }
        return zzb(new zzbr(this, listener, messageData, roomId, recipientParticipantId));
    }

    public Task<Void> a(
            @NonNull final byte[] messageData,
            @NonNull final String roomId,
            @NonNull final List<String> recipientParticipantIds) {
        // The recipient list is passed to zzbc before the message bytes and room id, unlike the
        // other send overloads.
        return zzb(new zzbc(this, recipientParticipantIds, messageData, roomId));
    }

    public Task<Void> b(@NonNull final com.google.android.gms.games.multiplayer.realtime.d_2 roomConfig) {
        final zzci roomHolder = zza(roomConfig.k(), com.google.android.gms.games.multiplayer.realtime.l.class.getSimpleName());
        // Same shape as a(config), but with zzbl and zzbm as the call objects.
        return zza(
                new zzbl(this, roomHolder, roomHolder, roomConfig),
                new zzbm(this, roomHolder.zzakx()));
    }

    public Task<Void> b(@NonNull final String invitationId) {
        return zzb(new zzbf(this, invitationId));
    }

    /**
     * Redeclares the inherited three-argument callback a(statusCode, requestCode, roomId) as the
     * callback type for the reliable-send overload.
     */
    public interface a_2 extends com.google.android.gms.games.multiplayer.realtime.c_2.a_2 {
        @Override
        void a(int statusCode, int requestCode, String roomId);
    }

}
