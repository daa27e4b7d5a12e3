/*
 * Injects at the head of a method on the entity class so that a player entity reported by the
 * shared TeamGlowManager as a teammate, while its glow is active, gets the manager's team colour
 * as the result; any other entity falls through to the original method unchanged.
 */
package com.talmevan.hispanoutils.client.mixin;

import com.talmevan.hispanoutils.client.equipos.TeamGlowManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the team color value of teammates while the team glow is active.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class EntityMixin {

    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void hispanoutils$getTeamColorValue(CallbackInfoReturnable<Integer> cir) {
        // At runtime the mixin's this is the target entity; the Object cast is needed because the
        // compiler only sees the mixin class.
        class_1297 self = (class_1297) (Object) this;

        if (self instanceof class_1657 player) {
            TeamGlowManager manager = TeamGlowManager.INSTANCE;

            if (manager.isGlowActive() && manager.isTeammate(player)) {
                // Setting the return value skips the rest of the original method, which
                // cancellable = true allows.
                cir.setReturnValue(manager.getTeamColor());
            }
        }
    }
}
