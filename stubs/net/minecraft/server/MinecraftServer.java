// Stand-in for Minecraft's integrated server (the host): its world, its players and its task
// queue.
package net.minecraft.server;

import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_4093;

public class MinecraftServer extends class_4093 {
    public final class_3218 world = new class_3218(this);
    private final class_3324 playerManager = new class_3324();

    public class_3324 method_3760() {
        return playerManager;
    }
}
