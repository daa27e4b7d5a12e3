// Stand-in for Minecraft (the host): Window, a framebuffer and its GUI scale.
package net.minecraft;

public class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final int scaleFactor;

    public class_1041(int framebufferWidth, int framebufferHeight, int scaleFactor) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public int method_4480() {
        return framebufferWidth;
    }

    public int method_4507() {
        return framebufferHeight;
    }

    public int method_4495() {
        return scaleFactor;
    }

    /**
     * This uses integer division, so 1001 at scale 2 gives 500. Minecraft's Window rounds a
     * remainder up, giving 501.
     */
    public int method_4486() {
        return framebufferWidth / scaleFactor;
    }

    public int method_4502() {
        return framebufferHeight / scaleFactor;
    }
}
