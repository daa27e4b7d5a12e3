// Stand-in for Minecraft (the host): AbstractClientPlayerEntity, a player as the client sees it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(GameProfile profile) {
        super(profile);
    }
}
