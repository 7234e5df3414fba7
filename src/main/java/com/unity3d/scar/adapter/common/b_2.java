/*
 * Immutable holder of a placement id, game id and message, set once in the constructor; the static
 * f builds one from the same arguments.
 */
package com.unity3d.scar.adapter.common;

/**
 * An ad adapter error for a placement of a game.
 */
public class b_2 {
    public final String placementId;
    public final String gameId;
    public final String message;

    public b_2(String placementId, String gameId, String message) {
        this.placementId = placementId;
        this.gameId = gameId;
        this.message = message;
    }

    public static b_2 f(String placementId, String gameId, String message) {
        return new b_2(placementId, gameId, message);
    }
}
