/*
 * Registers the mod's client-only key binding under its own category, built from the identifier
 * hispanoutils:general, with default key code 342, and keeps the returned binding in a static
 * field for other client code to read; TEAM_GLOW_KEY stays null until register() has run.
 */
package com.talmevan.hispanoutils.client.keybind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class ModKeybinds {

    public static final class_304.class_11900 HISPANOUTILS_CATEGORY = 
        class_304.class_11900.method_74698(class_2960.method_60655("hispanoutils", "general"));

    public static class_304 TEAM_GLOW_KEY;

    public static void register() {
        // The instance returned by Fabric's helper is the one stored, so callers must use this
        // field and not a fresh binding.
        TEAM_GLOW_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.hispanoutils.team_glow",
            class_3675.class_307.field_1668,
            342,
            HISPANOUTILS_CATEGORY
        ));
    }
}
