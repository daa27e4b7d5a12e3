// Stand-in for Minecraft (the host): PlayerSkinProvider. The sign-in service is not rebuilt, so
// every profile gets the default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

public class class_1071 {
    /**
     * Ignores both arguments and always gives the default skin, unlike Minecraft, which looks up
     * the profile's own skin.
     */
    public Supplier<class_8685> method_73544(GameProfile profile, boolean requireSecure) {
        return () -> new class_8685(new class_8685.Texture(class_1068.method_4649()));
    }
}
