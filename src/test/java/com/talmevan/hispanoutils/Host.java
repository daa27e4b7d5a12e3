package com.talmevan.hispanoutils;

import com.talmevan.hispanoutils.client.HispanoutilsClient;
import com.talmevan.hispanoutils.client.TransitionTest;
import com.talmevan.hispanoutils.client.equipos.TeamGlowManager;
import com.talmevan.hispanoutils.client.equipos.TeamInterface;

import java.awt.image.BufferedImage;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Boots the mod once per test JVM as the launcher does, with Jugador1 (local) to Jugador5 online,
 * and drives it as the host would.
 */
public final class Host {
    /**
     * One client for every test in the JVM, built on first use and never rebuilt.
     */
    private static class_310 client;

    private Host() {}

    public static synchronized class_310 client() {
        // The method is synchronized, so concurrent first calls still boot only once.
        if (client == null) {
            client = Launcher.boot();
            // Starts at 2 because Jugador1 is the local player that boot already made.
            for (int i = 2; i <= 5; i++) {
                client.join("Jugador" + i);
            }
        }
        return client;
    }

    /** Nothing pending or running: no transition, animation, team data, HUD or glow. */
    public static void reset() {
        // One tick first, so that anything already sent is handled before the state below is
        // cleared.
        tick(1);
        TransitionTest.stopTransition();
        HispanoutilsClient.ANIMATION_MANAGER.clearAll();
        TeamInterface.INSTANCE.deactivateHUD();
        TeamGlowManager.INSTANCE.setActive(false);
    }

    public static class_3222 player(String name) {
        // Throws when no online player has that name.
        return client().server.method_3760().method_14571().stream()
                .filter(p -> p.method_5477().getString().equals(name)).findFirst().orElseThrow();
    }

    /** The server sends a payload to the local player. */
    public static void send(class_8710 payload) {
        ServerPlayNetworking.send(player("Jugador1"), payload);
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client().tick();
        }
    }

    public static BufferedImage frame() {
        return client().renderHud();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns the checked interruption into an unchecked failure of the calling test.
            throw new IllegalStateException(e);
        }
    }
}
