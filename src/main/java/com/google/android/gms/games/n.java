/*
 * Deprecated interface of player calls that take an api client. Most return a PendingResult whose
 * a_2 result exposes a PlayerBuffer through v. The rest return a Player, an Intent or a String
 * directly. The constant a holds the same string as o.a.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;

@Deprecated
public interface n {
    public static final String a = "player_search_results";

    @Deprecated
    interface a_2 extends com.google.android.gms.common.api.g, com.google.android.gms.common.api.i {
        PlayerBuffer v();
    }

    Intent a(com.google.android.gms.common.api.f_2 client, Player player);

    /**
     * Some overloads are marked deprecated while same-shaped ones are not: a(client, int) is, but
     * a(client, int, boolean) is not, and b(client, int, boolean) is, but b(client, int) is not.
     */
    @Deprecated
    PendingResult<a_2> a(com.google.android.gms.common.api.f_2 client, int pageSize);

    PendingResult<a_2> a(com.google.android.gms.common.api.f_2 client, int pageSize, boolean forceReload);

    PendingResult<a_2> a(com.google.android.gms.common.api.f_2 client, String playerId);

    PendingResult<a_2> a(com.google.android.gms.common.api.f_2 client, String playerId, boolean forceReload);

    @Deprecated
    PendingResult<a_2> a(com.google.android.gms.common.api.f_2 client, boolean forceReload);

    /**
     * Returns a String synchronously, unlike the PendingResult overloads.
     */
    String a(com.google.android.gms.common.api.f_2 client);

    PendingResult<a_2> b(com.google.android.gms.common.api.f_2 client, int pageSize);

    @Deprecated
    PendingResult<a_2> b(com.google.android.gms.common.api.f_2 client, int pageSize, boolean forceReload);

    Player b(com.google.android.gms.common.api.f_2 client);

    Intent c(com.google.android.gms.common.api.f_2 client);
}
