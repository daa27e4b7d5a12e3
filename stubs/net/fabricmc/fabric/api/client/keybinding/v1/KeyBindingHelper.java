// Stand-in for Fabric API (the host): adds a mod's key binding to the game's.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // This stub does not check for a binding registered twice, unlike Fabric API, which
        // throws.
        class_304.ALL.add(keyBinding);
        return keyBinding;
    }
}
