package com.talmevan.hispanoutils.client;

import com.talmevan.hispanoutils.client.animation.AnimationManager;
import com.talmevan.hispanoutils.client.equipos.TeamGlowManager;
import com.talmevan.hispanoutils.client.equipos.TeamInterface;
import com.talmevan.hispanoutils.client.keybind.ModKeybinds;
import com.talmevan.hispanoutils.client.networking.AnimationPacketHandler;
import com.talmevan.hispanoutils.client.networking.TeamPacketHandler;
import com.talmevan.hispanoutils.client.networking.TransitionPacketHandler;
import com.talmevan.hispanoutils.client.transition.TransitionHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public class HispanoutilsClient implements ClientModInitializer {

    // Instancias globales para que se puedan acceder desde cualquier parte
    public static final TransitionHandler TRANSITION_HANDLER = new TransitionHandler();
    /**
     * Same singleton as AnimationManager.INSTANCE, exposed here for short access.
     */
    public static final AnimationManager ANIMATION_MANAGER = AnimationManager.INSTANCE;
    /**
     * Counts only unpaused client ticks; it is the time base passed to the transition handler.
     */
    private int globalTick = 0;

    @Override
    public void onInitializeClient() {

        // Registrar resource pack
        FabricLoader.getInstance().getModContainer("hispanoutils").ifPresent(modContainer -> {
            // Built-in pack enabled by default so the mod's bundled resources load without user
            // action.
            ResourceManagerHelper.registerBuiltinResourcePack(class_2960.method_60655("hispanoutils", "output"), modContainer, class_2561.method_43470("HispanoUtils Resources"), ResourcePackActivationType.DEFAULT_ENABLED);
        });

        ModKeybinds.register();
        TransitionPacketHandler.register();
        TeamPacketHandler.register();
        AnimationPacketHandler.register();

        // Actualización por tick del cliente (se omite si el juego está en pausa)
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Returning while paused also freezes globalTick, so transitions resume where they
            // stopped.
            if (client == null || client.method_1493()) return;
            
            // Handle team glow toggle keybind
            while (ModKeybinds.TEAM_GLOW_KEY.method_1436()) {
                // Drained in a loop so each queued key press toggles once, even when several
                // arrive within one tick.
                TeamGlowManager.INSTANCE.toggle();
            }
            
            // Update transitions
            TRANSITION_HANDLER.tick(globalTick);
            
            // Update animations (solo si hay un mundo cargado)
            if (client.field_1687 != null) {
                // Animations advance only while a world is loaded; they use wall-clock time, not
                // globalTick.
                ANIMATION_MANAGER.tick(client.method_61966());
            }
            
            // Incremented after the tick so transitions see 0 on the first unpaused tick.
            globalTick++;
        });

        // Register HUD render callback for team interface and animations
        HudRenderCallback.EVENT.register((context, counter) -> {
            // Render team interface notifications
            TeamInterface.INSTANCE.render(context, counter.method_60637(false));
            
            // Render animations
            ANIMATION_MANAGER.render(context);
            
            // Render transitions (por encima de las animaciones)
            TRANSITION_HANDLER.render(context, counter);
        });
    }
    
}
