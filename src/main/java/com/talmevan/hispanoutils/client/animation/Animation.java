package com.talmevan.hispanoutils.client.animation;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Clase base para animaciones
 * Soporta frames desde texturas o GIFs
 */
@Environment(EnvType.CLIENT)
public class Animation {
    protected final String id;
    protected final List<class_2960> frames;
    protected final int frameWidth;
    protected final int frameHeight;
    protected final int fps; // Frames por segundo
    protected final boolean loop;

    protected int currentFrame = 0;
    protected long lastFrameTime = 0;
    protected boolean playing = true;
    protected boolean finished = false;

    // Posición y tamaño
    protected int x;
    protected int y;
    protected int displayWidth;  // Tamaño de renderizado
    protected int displayHeight;

    // Propiedades de renderizado
    protected float alpha = 1.0f;
    protected boolean visible = true;
    protected int zIndex = 0;  // Para ordenamiento (mayor = más al frente)
    protected float rotation = 0.0f; // Rotación en grados

    /**
     * Constructor base
     */
    public Animation(String id, List<class_2960> frames, int frameWidth, int frameHeight, int fps, boolean loop) {
        this.id = id;
        this.frames = new ArrayList<>(frames);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.fps = fps;
        this.loop = loop;
        this.displayWidth = frameWidth;
        this.displayHeight = frameHeight;
    }

    /**
     * Actualiza la animación
     * @param currentTime Tiempo actual en milisegundos
     */
    public void tick(long currentTime) {
        if (!playing || finished || frames.isEmpty()) {
            return;
        }

        // The first tick only records the start time, so frame 0 is shown for a full frame
        // duration.
        if (lastFrameTime == 0) {
            lastFrameTime = currentTime;
            return;
        }

        // Integer division: at 10 fps each frame lasts 100 ms. An fps of 0 throws
        // ArithmeticException and an fps above 1000 gives a duration of 0, which also divides by
        // zero.
        long frameDuration = 1000 / fps; // Duración de cada frame en ms
        long elapsed = currentTime - lastFrameTime;

        if (elapsed >= frameDuration) {
            // Skips frames after a long gap: 350 ms elapsed at 100 ms per frame advances 3 frames.
            // The remainder of 50 ms is dropped because lastFrameTime resets to now.
            int framesToAdvance = (int) (elapsed / frameDuration);
            lastFrameTime = currentTime;

            currentFrame += framesToAdvance;

            if (currentFrame >= frames.size()) {
                if (loop) {
                    currentFrame = currentFrame % frames.size();
                } else {
                    // Non-looping animations hold their last frame and are marked finished, which
                    // stops rendering and lets the manager remove them.
                    currentFrame = frames.size() - 1;
                    finished = true;
                }
            }
        }
    }

    /**
     * Renderiza la animación
     */
    public void render(class_332 context) {
        // Finished animations draw nothing, even though they hold their last frame.
        if (!visible || finished || frames.isEmpty() || alpha <= 0.0f) {
            return;
        }

        class_2960 currentFrameTexture = frames.get(currentFrame);
        if (currentFrameTexture == null) {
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
        int color = (alphaInt << 24) | 0xFFFFFF;

        // Renderizar la textura escalada a displayWidth x displayHeight
        context.method_25291(class_10799.field_56883,
                currentFrameTexture,
                x, y,
                0.0f, 0.0f,
                displayWidth, displayHeight,
                frameWidth, frameHeight,
                color);

        context.method_51448().popMatrix();
    }

    // ============ Getters y Setters ============

    public String getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Establece la posición usando valores normalizados (0-100)
     * @param normalizedX Posición X normalizada (0-100, donde 50 es el centro horizontal)
     * @param normalizedY Posición Y normalizada (0-100, donde 50 es el centro vertical)
     */
    public void setNormalizedPosition(int normalizedX, int normalizedY) {
        // Remembered so setSize can recompute the position when the size changes.
        this.lastNormalizedX = normalizedX;
        this.lastNormalizedY = normalizedY;
        
        class_310 mc = class_310.method_1551();
        // With no window, the 0-100 values are used as raw pixel coordinates.
        if (mc == null || mc.method_22683() == null) {
            // Si no hay ventana, usar valores directamente
            this.x = normalizedX;
            this.y = normalizedY;
            return;
        }

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Convertir de porcentaje (0-100) a píxeles
        int targetX = (int) ((normalizedX / 100.0) * screenWidth);
        int targetY = (int) ((normalizedY / 100.0) * screenHeight);

        // Si es 50/50, centrar la animación (restar la mitad del ancho/alto)
        if (normalizedX == 50 && normalizedY == 50) {
            this.x = targetX - (displayWidth / 2);
            this.y = targetY - (displayHeight / 2);
        } else {
            this.x = targetX;
            this.y = targetY;
        }
    }

    private int lastNormalizedX = -1;
    private int lastNormalizedY = -1;

    public int getWidth() {
        return displayWidth;
    }

    public int getHeight() {
        return displayHeight;
    }

    public void setSize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
        // Re-aplicar la posición normalizada para recalcular el centrado
        if (lastNormalizedX >= 0 && lastNormalizedY >= 0) {
            setNormalizedPosition(lastNormalizedX, lastNormalizedY);
        }
    }

    public void setAlpha(float alpha) {
        // Clamped to the range 0 to 1 so the alpha byte never wraps.
        this.alpha = class_3532.method_15363(alpha, 0.0f, 1.0f);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void play() {
        // Resets lastFrameTime, so the time spent paused is not counted as elapsed on resume.
        this.playing = true;
        this.finished = false;
        this.lastFrameTime = 0;
    }

    public void pause() {
        this.playing = false;
    }

    public void stop() {
        this.playing = false;
        this.currentFrame = 0;
        this.finished = false;
    }

    public void reset() {
        this.currentFrame = 0;
        this.finished = false;
        this.lastFrameTime = 0;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setFrame(int frame) {
        // Clamped to a valid index; with an empty list the upper bound is -1.
        this.currentFrame = class_3532.method_15340(frame, 0, frames.size() - 1);
    }

    public int getFrameCount() {
        return frames.size();
    }

    public boolean isLoop() {
        return loop;
    }
}
