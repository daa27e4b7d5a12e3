// Stand-in for Minecraft (the host): ServerPlayerEntity. It keeps every payload sent to it;
// a player whose client runs here also has that client. Its permission level is 0 unless the
// server makes it an operator.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 extends class_1657 {
    private final class_3218 world;
    public final class_310 client;
    public final List<class_8710> sent = new CopyOnWriteArrayList<>();
    public int permissionLevel;

    public class_3222(class_3218 world, GameProfile profile, class_310 client) {
        super(profile);
        this.world = world;
        this.client = client;
    }

    public class_3218 method_51469() {
        return world;
    }

    /** Whether the player has at least this permission level. */
    public boolean method_64475(int level) {
        return permissionLevel >= level;
    }
}
