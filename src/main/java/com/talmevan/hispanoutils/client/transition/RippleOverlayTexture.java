/*
 * Keeps one resizable image and its texture in static fields shared by all callers under a fixed
 * identifier. ensure must run first to create or resize them. uploadAndDraw then pushes the image
 * contents and draws the whole image stretched over a rectangle. release closes both and
 * unregisters the identifier, so a later ensure starts fresh.
 */
package com.talmevan.hispanoutils.client.transition;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class RippleOverlayTexture {
    public static final class_2960 ID = class_2960.method_60655("hispanoutils", "dynamic/ripple_overlay");
    private static final String TEX_NAME = "hispanoutils/ripple_dynamic";

    /**
     * CPU-side image that ensure reallocates on every size change; getImage exposes it.
     */
    private static class_1011 image;
    /**
     * Created on the first ensure and reused across resizes until release.
     */
    private static class_1043 gpu;
    private static int allocW = 0, allocH = 0;
    private static boolean registered = false;

    private RippleOverlayTexture() {}

    /** Garantiza que exista y tenga el tamaño target. (Re)crea si cambió. */
    public static void ensure(class_310 mc, int targetW, int targetH) {
        if (mc == null || targetW <= 0 || targetH <= 0) return;
        // For an unchanged size ensure returns at once, so it can be called every frame.
        if (image != null && allocW == targetW && allocH == targetH) return;

        // Reasignar
        if (image != null) {
            // The old image is closed before its replacement is allocated.
            image.close();
            image = null;
        }
        image = new class_1011(class_1011.class_1012.field_4997, targetW, targetH, false);

        if (gpu == null) {
            gpu = new class_1043(() -> TEX_NAME, image);
            // Registered under ID only when first created; later sizes swap the image inside the
            // same texture object.
            mc.method_1531().method_4616(ID, gpu);
            registered = true;
        } else {
            // Reusar instancia existente, pero actualizar la NativeImage subyacente
            gpu.method_4526(image);
        }

        allocW = targetW;
        allocH = targetH;
    }

    public static class_1011 getImage() { return image; }
    public static int getAllocW() { return allocW; }
    public static int getAllocH() { return allocH; }

    /** Sube la NativeImage a GPU y la dibuja sobre el rect (destW, destH). */
    public static void uploadAndDraw(class_332 context, int destW, int destH) {
        if (gpu == null || image == null) return;
        if (allocW <= 0 || allocH <= 0) return;
        // Off the render thread nothing is uploaded or drawn. UVs 0 to 1 stretch the whole
        // allocated image onto destW×destH, whatever its own size.
        if (!RenderSystem.isOnRenderThread()) return;

        // Subir la imagen
        gpu.method_4524();

        // Dibujar mapeando UVs del tamaño interno al destino
        // Parámetros: x1,y1,x2,y2, u1,u2,v1,v2 (u,v normalizados)
        context.method_70845(ID, 0, 0, destW, destH, 0f, 1f, 0f, 1f);
    }

    /** Libera todo. */
    public static void release(class_310 mc) {
        if (image != null) {
            image.close();
            image = null;
        }
        allocW = 0;
        allocH = 0;

        // The identifier is unregistered only if this class registered it, and the texture is
        // closed after that.
        if (mc != null && registered && gpu != null) {
            mc.method_1531().method_4615(ID);
        }
        registered = false;

        if (gpu != null) {
            gpu.close();
            gpu = null;
        }
    }
}
