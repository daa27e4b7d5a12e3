/*
 * Animation variant whose drawn image comes from a GifRenderer instead of the inherited frame
 * list. It keeps the base class's position, size, alpha, rotation and z-order. Only rendering is
 * overridden, and it asks the renderer for its current frame texture on every draw.
 */
package com.talmevan.hispanoutils.client.animation;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Animación que usa un GifRenderer para mostrar GIFs
 */
@Environment(EnvType.CLIENT)
class GifAnimation extends Animation {
    private final GifRenderer gifRenderer;

    public GifAnimation(String id, GifRenderer gifRenderer, List<class_2960> frames, int frameWidth, int frameHeight, int fps, boolean loop) {
        super(id, frames, frameWidth, frameHeight, fps, loop);
        this.gifRenderer = gifRenderer;
    }

    @Override
    public void render(class_332 context) {
        // Unlike the base render, finished and the frame list are not checked, so a finished GIF
        // still draws for as long as it stays registered.
        if (!visible || alpha <= 0.0f) {
            return;
        }

        // Obtener el frame actualmente cargado del GifRenderer
        class_2960 currentFrame = gifRenderer.getCurrentFrameIdentifier();
        // Nothing is drawn while the renderer has no frame texture to offer.
        if (currentFrame == null) {
            return;
        }

        // Renderizar con transformaciones
        context.method_51448().pushMatrix();

        if (rotation != 0.0f) {
            // Rotar desde el centro
            float centerX = x + displayWidth / 2.0f;
            float centerY = y + displayHeight / 2.0f;
            context.method_51448().translate(centerX, centerY);
            context.method_51448().rotate((float) Math.toRadians(rotation));
            context.method_51448().translate(-centerX, -centerY);
        }

        // Calcular color con alpha
        int alphaInt = ((int) (alpha * 255)) & 0xFF;
        // Alpha 0.5 gives 127, so color is 0x7FFFFFFF, a white tint at about half opacity.
        int color = (alphaInt << 24) | 0xFFFFFF;

        // Renderizar la textura con tamaño específico
        context.method_25291(class_10799.field_56883,
                currentFrame,
                x, y,
                0.0f, 0.0f,
                displayWidth, displayHeight,
                frameWidth, frameHeight,
                color);

        context.method_51448().popMatrix();
    }
}
