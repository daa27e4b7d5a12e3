// Stand-in for Minecraft (the host): TextureContents, the image loaded for a texture.
package net.minecraft;

public record class_10539(class_1011 image) {
}
