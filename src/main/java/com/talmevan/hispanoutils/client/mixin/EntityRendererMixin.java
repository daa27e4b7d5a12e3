/*
 * Hooks the outline check on the client class so that teammates reported by the shared
 * TeamGlowManager, while its glow is on, always answer true, working alongside EntityMixin, which
 * supplies the colour for the same players.
 */
package com.talmevan.hispanoutils.client.mixin;

import com.talmevan.hispanoutils.client.equipos.TeamGlowManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the outline render to activate for teammates while the team glow is active.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class EntityRendererMixin {

    @Inject(method = "method_27022", at = @At("HEAD"), cancellable = true)
    private void hispanoutils$hasOutline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Non-player entities and players who are not teammates keep the original method's answer.
        if (entity instanceof class_1657 player) {
            TeamGlowManager manager = TeamGlowManager.INSTANCE;

            if (manager.isGlowActive() && manager.isTeammate(player)) {
                // Returning true at HEAD cancels the original check, so its own conditions are
                // never evaluated for these players.
                cir.setReturnValue(true);
            }
        }
    }
}
