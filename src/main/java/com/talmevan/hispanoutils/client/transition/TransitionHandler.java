/*
 * Keeps a fixed set of transition instances and at most one active transition, which the caller
 * drives by calling tick each game tick and render each frame. A text line such as "[transition]
 * fade 20" goes through read, then trigger, which splits it into an id and arguments, then
 * startTransition. startTransition ends any running transition first, then looks up the id
 * case-insensitively and starts the match. Instances are created once in the constructor and
 * restarted on every use, so a transition's own state persists between runs unless onStart resets
 * it.
 */
package com.talmevan.hispanoutils.client.transition;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class TransitionHandler {

    /**
     * find returns the first match, so if two ids differ only in case, the one added earlier here
     * wins.
     */
    private final List<Transition> availableTransitions = new ArrayList<>();
    /**
     * The single active transition, or null when nothing is playing.
     */
    private Transition current;

    public TransitionHandler() {
        availableTransitions.add(new CubeTransition());
        availableTransitions.add(new ExampleTransition());
        availableTransitions.add(new CircleTransition());
        availableTransitions.add(new FadeTransition());
        availableTransitions.add(new PixelTransition());
        availableTransitions.add(new DiagonalSweepTransition());
        availableTransitions.add(new RippleTransition());
        availableTransitions.add(new LogoTransition());
    }

    /** @return null si el id no existe. Sin transiciones por defecto. */
    public Transition find(String id) {
        if (id == null) return null;
        for (Transition t : availableTransitions) {
            if (t.getId().equalsIgnoreCase(id)) return t;
        }
        return null;
    }

    public void startTransition(String identifier, String args) {
        // Stopping first means an unknown id still ends the running transition.
        if (current != null) {
            current.onEnd();
            current = null;
        }

        Transition transition = find(identifier);
        if (transition == null) return;
        current = transition;
        // Null args become "", so onStart never receives null.
        current.onStart(args == null ? "" : args);
    }

    public void tick(int currentTick) {
        if (current != null) {
            current.tick(currentTick);
            // The finished check follows the tick directly, so onEnd runs in the same tick the
            // transition completes and render stops drawing it.
            if (current.isFinished()) {
                current.onEnd();
                current = null;
            }
        }
    }

    public void render(class_332 context, class_9779 counter) {
        if (current != null) {
            current.render(context, counter);
        }
    }

    public boolean isRunning() {
        return current != null && !current.isFinished();
    }

    // =========================================================
    // Formato en texto plano:
    // [transition] <id> [args...]
    // =========================================================

    /** Devuelve true si reconoció y procesó la línea como [transition]. */
    public boolean read(String raw) {
        if (raw == null || raw.isBlank()) return false;
        String trimmed = raw.trim();

        if (!trimmed.startsWith("[")) return false;

        int endIndex = trimmed.indexOf(']');
        // Rejects a missing ']' (-1) and the empty tag "[]" (index 1); for example "[]fade"
        // returns false.
        if (endIndex <= 1) return false;

        // Only the tag is lowercased, so "[TRANSITION] Fade" matches while the payload keeps its
        // case.
        String action = trimmed.substring(0, endIndex + 1).toLowerCase(); // "[transition]"
        String payload = trimmed.substring(endIndex + 1).trim(); // "<id> [args...]"

        if (action.equals("[transition]")) {
            trigger(payload);
            return true;
        }

        return false;
    }

    /**
     * payload esperado: "<id> [args...]"
     * (No hay transición por defecto; si no existe <id>, solo detiene la actual)
     */
    public void trigger(String payload) {
        String p = (payload == null) ? "" : payload.trim();
        // An empty payload returns without touching the current transition, unlike an unknown id,
        // which stops it.
        if (p.isEmpty()) return;

        String id;
        String args = null;

        int space = p.indexOf(' ');
        // p is already trimmed, so -1 is the only case here: the whole payload is the id. With
        // "ripple 3 fast", id is "ripple" and args is "3 fast".
        if (space <= 0) {
            id = p;
        } else {
            id = p.substring(0, space).trim();
            args = p.substring(space + 1).trim();
        }

        if (id.isEmpty()) return;
        // No default fallback
        startTransition(id, (args == null || args.isBlank()) ? null : args);
    }
}
