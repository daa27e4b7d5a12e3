// Stand-in for Minecraft (the host): TextRenderer. The stand-in font gives every character a
// 6 px advance and draws it as a 5x7 block (see class_332).
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        // Every character counts 6 px here, unlike Minecraft, whose font widths vary by character.
        return text.length() * 6;
    }
}
