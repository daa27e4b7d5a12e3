// Stand-in for Minecraft (the host): AbstractTexture; "uploaded" is the copy the renderer draws,
// as last uploaded.
package net.minecraft;

import java.awt.image.BufferedImage;

public abstract class class_1044 implements AutoCloseable {
    protected BufferedImage uploaded;

    protected void upload(class_1011 image) {
        BufferedImage copy = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_ARGB);
        copy.createGraphics().drawImage(image.image, 0, 0, null);
        uploaded = copy;
    }

    public BufferedImage uploaded() {
        return uploaded;
    }

    @Override
    public void close() {
        uploaded = null;
    }
}
