// Stand-in for Minecraft's DrawContext (the host's renderer, not rebuilt): paints the HUD into a
// BufferedImage of the scaled window through its matrix stack. Fills and textures blend over
// what is there; a texture is drawn as last uploaded and tinted by the colour's alpha (callers
// pass white). The stand-in font draws each character as a 5x7 block.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(BufferedImage target) {
        this.graphics = target.createGraphics();
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    private Graphics2D transformed(int argb) {
        graphics.setTransform(new AffineTransform(matrices.m00(), matrices.m01(), matrices.m10(), matrices.m11(), matrices.m20(), matrices.m21()));
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((argb >>> 24) & 0xFF) / 255f));
        graphics.setColor(new Color(argb | 0xFF000000, true));
        return graphics;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        transformed(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // Ignores the text renderer and the shadow flag, unlike Minecraft, which draws a shadow
        // when the flag is set.
        String string = text.getString();
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != ' ') {
                method_25294(x + i * 6, y, x + i * 6 + 5, y + 7, color);
            }
        }
    }

    /** Draws the part (u1..u2, v1..v2) of the texture, as fractions of its size, over the rectangle. */
    public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        blit(texture, x1, y1, x2, y2, u1, u2, v1, v2, 0xFFFFFFFF);
    }

    private void blit(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2, int color) {
        class_1044 bound = class_310.method_1551().method_1531().method_4619(texture);
        BufferedImage image = bound == null ? null : bound.uploaded();
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        transformed(color).drawImage(image, x1, y1, x2, y2,
                Math.round(u1 * w), Math.round(v1 * h), Math.round(u2 * w), Math.round(v2 * h), null);
    }

    /** Draws the region (u, v, regionWidth x regionHeight) of a textureWidth x textureHeight texture into width x height. */
    public void method_25293(class_10799.Pipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // The pipeline is ignored here, while Minecraft draws with it.
        blit(texture, x, y, x + width, y + height, u / textureWidth, (u + regionWidth) / textureWidth,
                v / textureHeight, (v + regionHeight) / textureHeight, color);
    }

    /** Draws the whole textureWidth x textureHeight texture from (u, v), scaled into width x height. */
    public void method_25291(class_10799.Pipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        method_25293(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, textureWidth, textureHeight, color);
    }

    /** Draws the region (u, v, width x height) of the texture at its own size. */
    public void method_25290(class_10799.Pipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        method_25293(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, 0xFFFFFFFF);
    }
}
