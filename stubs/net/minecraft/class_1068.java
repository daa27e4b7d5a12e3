// Stand-in for Minecraft (the host): DefaultSkinHelper; the default skin's texture id.
package net.minecraft;

public final class class_1068 {
    private static final class_2960 DEFAULT = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    private class_1068() {}

    public static class_2960 method_4649() {
        return DEFAULT;
    }
}
