/*
 * Keeps at most one hit session per player, keyed by UUID. Hitting a different node replaces the
 * session and resets its fields. Callers update progress, per-tick rate and feedback countdown
 * directly on the returned Session.
 */
package com.galbeza.rustnodes.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Consecutive hit sessions per player. */
final class MiningTracker {

    static final class Session {
        final UUID player;
        final BlockKey node;
        long lastHitTick;
        float progress;
        float perTick;
        int feedbackCountdown;

        Session(UUID player, BlockKey node, long tick) {
            this.player = player;
            this.node = node;
            this.lastHitTick = tick;
        }
    }

    private final Map<UUID, Session> sessions = new HashMap<>();

    /**
     * created is an out-parameter of at least one slot; created[0] is true only when the player
     * had no session or the session was for another node.
     */
    Session hit(UUID player, BlockKey node, long tick, boolean[] created) {
        Session session = sessions.get(player);
        created[0] = false;
        if (session == null || !session.node.equals(node)) {
            session = new Session(player, node, tick);
            sessions.put(player, session);
            created[0] = true;
        }
        session.lastHitTick = tick;
        return session;
    }

    boolean isEmpty() {
        return sessions.isEmpty();
    }

    List<Session> active() {
        // Returns a copy, so callers can end sessions while looping over the result.
        return new ArrayList<>(sessions.values());
    }

    void end(Session session) {
        // The two-argument remove only drops the entry if the map still holds this exact session,
        // so ending a stale session never removes a newer one for the same player.
        sessions.remove(session.player, session);
    }

    void removeNode(BlockKey node) {
        sessions.values().removeIf(session -> session.node.equals(node));
    }

    void clear() {
        sessions.clear();
    }
}
