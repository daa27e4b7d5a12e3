// Stand-in for Minecraft (the host): SkinTextures; comp_1626 is the body texture.
package net.minecraft;

public record class_8685(Texture comp_1626) {
    public record Texture(class_2960 comp_3627) {
    }
}
