// Stand-in for Minecraft's client (the host, not rebuilt): MinecraftClient with its integrated
// server, a 1920x1080 window at GUI scale 2, textures, resources and key bindings. start() is the
// way in for the launcher and the tests: it creates the server and the client and joins the local
// player, who owns the integrated server and is its operator (level 4); join() adds other
// players, who are on the server and in the client's lists only.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.server.MinecraftServer;

public class class_310 extends class_4093 {
    private static class_310 instance;

    public final MinecraftServer server;
    public final File field_1697;
    public class_742 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    private class_634 connection;
    private final class_1041 window = new class_1041(1920, 1080, 2);
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300();
    private final class_1071 skinProvider = new class_1071();
    private final ApiServices apiServices = new ApiServices((id, secure) -> null);
    /** Frames are drawn right at a tick, so no part of the next tick has passed. */
    private final class_9779 tickCounter = ignoreFreeze -> 0f;

    private class_310(MinecraftServer server, File runDirectory) {
        this.server = server;
        this.field_1697 = runDirectory;
        runDirectory.mkdirs();
        RenderSystem.initRenderThread();
        instance = this;
    }

    public static class_310 start(String localPlayerName, File runDirectory) {
        class_310 client = new class_310(new MinecraftServer(), runDirectory);
        client.join(localPlayerName);
        return client;
    }

    /** A player joins the server; the first to join is the local player of this client. */
    public class_3222 join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        boolean local = field_1687 == null;
        class_3222 serverPlayer = new class_3222(server.world, profile, local ? this : null);
        serverPlayer.permissionLevel = local ? 4 : 0;
        server.method_3760().method_14571().add(serverPlayer);
        class_742 clientPlayer = new class_742(profile);
        if (local) {
            connection = new class_634(serverPlayer);
            field_1687 = new class_638();
            field_1724 = clientPlayer;
        }
        connection.playerList.add(new class_640(profile));
        field_1687.players.add(clientPlayer);
        return serverPlayer;
    }

    /** One game tick: the queued tasks of the server and the client, then the client's tick. */
    public void tick() {
        server.runTasks();
        runTasks();
        if (field_1724 != null) {
            field_1724.field_6012++;
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame of the HUD into an image of the scaled window. */
    public BufferedImage renderHud() {
        BufferedImage frame = new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB);
        HudRenderCallback.EVENT.invoker().onHudRender(new class_332(frame), tickCounter);
        return frame;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_1493() {
        // Always false here, unlike Minecraft, which reports whether the game is paused.
        return false;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : connection;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1071 method_1582() {
        return skinProvider;
    }

    public ApiServices method_73361() {
        return apiServices;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    /** Whether an entity is drawn with an outline; a target of the mod's EntityRendererMixin. */
    public boolean method_27022(class_1297 entity) {
        // Always false here, unlike Minecraft, which outlines glowing entities.
        return false;
    }

    /** The game's online services; the sign-in service is not rebuilt and finds no profile. */
    public record ApiServices(MinecraftSessionService comp_837) {
    }
}
