// Stand-in for Minecraft (the host): NativeImage, the pixels of an image, read from and written
// to PNG with ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    final BufferedImage image;

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public class_1011(int width, int height, boolean useStb) {
        this(class_1012.field_4997, width, height, useStb);
    }

    /**
     * The format and useStb arguments are ignored; every image here holds ARGB pixels.
     */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) {
            throw new IOException("Could not load image: not a supported image");
        }
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(read, 0, 0, null);
        return new class_1011(argb);
    }

    public int method_4307() {
        return image.getWidth();
    }

    public int method_4323() {
        return image.getHeight();
    }

    public void method_61941(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }

    public void method_4325(File file) throws IOException {
        ImageIO.write(image, "png", file);
    }

    /** The pixels live on the Java heap here, so there is no native memory to free. */
    @Override
    public void close() {
    }

    public enum class_1012 {
        field_4997
    }
}
