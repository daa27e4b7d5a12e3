// Stand-in for Minecraft (the host): RenderPipelines; field_56883 is the GUI textured pipeline.
package net.minecraft;

public final class class_10799 {
    public static final Pipeline field_56883 = new Pipeline("gui_textured");

    private class_10799() {}

    public record Pipeline(String name) {
    }
}
