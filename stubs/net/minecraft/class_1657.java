// Stand-in for Minecraft (the host): PlayerEntity, an entity with a game profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) {
        super(profile.name());
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }
}
