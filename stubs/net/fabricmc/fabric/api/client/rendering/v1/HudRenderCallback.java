// Stand-in for Fabric API (the host): called once a frame to draw the HUD.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (context, counter) -> {
        for (HudRenderCallback listener : listeners) {
            listener.onHudRender(context, counter);
        }
    });

    void onHudRender(class_332 context, class_9779 counter);
}
