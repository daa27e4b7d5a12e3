package com.talmevan.hispanoutils.client.utils;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talmevan.hispanoutils.client.debug.AgentDebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1049;
import net.minecraft.class_10539;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class RenderUtils {
    // Las texturas dinámicas deben subirse a la GPU en el render thread.
    private static final Set<class_2960> DYNAMIC_TEX_GPU_READY = ConcurrentHashMap.newKeySet();

    /**
     * Registration always happens, but the GPU upload runs only on the render thread. Off that
     * thread the id stays out of DYNAMIC_TEX_GPU_READY, so the next cache hit in loadTexture can
     * finish the upload through ensureDynamicTextureUploaded.
     */
    private static void registerDynamicTexture(class_310 mc, class_2960 id, class_1043 texture) {
        mc.method_1531().method_4616(id, texture);
        if (RenderSystem.isOnRenderThread()) {
            texture.method_4524();
            DYNAMIC_TEX_GPU_READY.add(id);
        }
    }

    /**
     * This does nothing off the render thread and leaves the id unmarked, so a later call on the
     * right thread can still upload it. Only class_1043 instances are uploaded and marked. Any
     * other texture type is looked up again on every call and never added to the set.
     */
    private static void ensureDynamicTextureUploaded(class_310 mc, class_2960 id) {
        if (id == null) return;
        if (!RenderSystem.isOnRenderThread()) return;
        if (DYNAMIC_TEX_GPU_READY.contains(id)) return;
        class_1044 t = mc.method_1531().method_4619(id);
        if (t instanceof class_1043 dynamic) {
            dynamic.method_4524();
            DYNAMIC_TEX_GPU_READY.add(id);
        }
    }
    
    /**
     * Convierte un color hexadecimal (con o sin #) a int para Minecraft
     */
    public static int getColor(String hexColor) {
        if (hexColor == null || hexColor.isEmpty()) {
            return 0xFFFFFFFF; // Blanco por defecto
        }
        
        // Remover el # si está presente
        if (hexColor.startsWith("#")) {
            hexColor = hexColor.substring(1);
        }
        
        // Only non-hex digits fall back to white here. An empty string after removing "#" has
        // length 0 and takes the invalid-format throw.
        try {
            // Si es formato RGB (6 caracteres), añadir alpha (FF)
            if (hexColor.length() == 6) {
                hexColor = "FF" + hexColor;
            }
            // Si ya tiene 8 caracteres (ARGB), usar directamente
            else if (hexColor.length() != 8) {
                throw new IllegalArgumentException("Formato de color inválido: " + hexColor);
            }
            
            // Convertir a long y luego a int (para evitar problemas de signo)
            return (int) Long.parseLong(hexColor, 16);
        } catch (NumberFormatException e) {
            System.err.println("Error parseando color: " + hexColor + ", usando blanco");
            return 0xFFFFFFFF; // Blanco por defecto en caso de error
        }
    }
    
    /**
     * Función de easing para transiciones suaves
     */
    public static float easeInOutCubic(float t) {
        // Meant for t in [0,1]. Both branches give 0.5 at t = 0.5, so the curve has no jump. The
        // ends are exactly 0 and 1.
        return t < 0.5f
                ? 4 * t * t * t
                : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
    }
    
    /**
     * Función de easing para transiciones suaves (easeOutBack)
     */
    public static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        
        // Gives 0 at t = 0 (1 - 2.70158 + 1.70158) and 1 at t = 1. In between it goes above 1
        // before settling, so callers must accept values past the target.
        return 1 + c3 * (float) Math.pow(t - 1, 3) + c1 * (float) Math.pow(t - 1, 2);
    }
    
    /**
     * Función de easing para transiciones suaves (easeInBack)
     */
    public static float easeInBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        
        // Gives 0 at t = 0 and 1 at t = 1 (2.70158 - 1.70158). For small t the result is negative,
        // so it briefly moves backwards.
        return c3 * t * t * t - c1 * t * t;
    }
    
    /**
     * Función de easing linear
     */
    public static float easeLinear(float t) {
        return t;
    }
    
    /**
     * Calcula el progreso de una transición basado en tiempo
     */
    public static float getProgress(long currentTick, long startTick, int duration) {
        if (duration <= 0) {
            return 1.0f; // Si no hay duración, mostrar inmediatamente
        }
        
        // For example current 15, start 10 and duration 20 give 0.25. A current tick before the
        // start clamps to 0, and anything past the end clamps to 1.
        float progress = (float) (currentTick - startTick) / duration;
        return Math.max(0, Math.min(1, progress));
    }
    
    /**
     * Obtiene el tiempo interpolado del cliente
     */
    public static double getTickDelta(class_9779 counter) {
        return counter.method_60637(false);
    }
    
    /**
     * Obtiene el tamaño de la ventana escalado para el renderizado
     */
    public static int[] getScaledWindowSize() {
        class_310 client = class_310.method_1551();
        if (client.method_22683() == null) {
            // Valores por defecto si la ventana no está disponible
            return new int[]{1920, 1080};
        }
        // Integer division truncates. A 1921-wide window at scale 2 reports 960.
        int scaleFactor = client.method_22683().method_4495();
        return new int[]{client.method_22683().method_4480() / scaleFactor, client.method_22683().method_4507() / scaleFactor};
    }
    
    /**
     * Configura el estado de la matriz para las transiciones
     */
    public static void setupTransitionMatrix(class_332 context) {
        context.method_51448().pushMatrix();
    }
    
    /**
     * Restaura el estado de la matriz después de las transiciones
     */
    public static void restoreTransitionMatrix(class_332 context) {
        context.method_51448().popMatrix();
    }
    
    /**
     * Crea un rectángulo con el color especificado
     */
    public static void fillRect(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + height, color);
    }
    
    /**
     * Crea un rectángulo con transparencia basada en el progreso
     */
    public static void fillRectWithAlpha(class_332 context, int x, int y, int width, int height, int baseColor, float alpha) {
        // Alpha is expected in [0,1]. The & 0xFF wraps larger values instead of saturating: 1.5
        // gives 382 & 255 = 126, so it is almost half transparent.
        int alphaInt = (int) (alpha * 255) & 0xFF;
        // The low 24 bits of baseColor are kept and its own alpha is discarded.
        int colorWithAlpha = (baseColor & 0x00FFFFFF) | (alphaInt << 24);
        fillRect(context, x, y, width, height, colorWithAlpha);
    }
    
    // Cache de texturas cargadas
    private static final Map<String, class_2960> textureCache = new ConcurrentHashMap<>();
    // Dimensiones reales (px) de cada textura cargada, para respetar siempre la proporcion
    private static final Map<String, int[]> texturePixelSizeCache = new ConcurrentHashMap<>();
    
    // ID del mod para texturas desde resources
    private static final String MOD_ID = "hispanoutils";

    /**
     * Normaliza rutas guardadas con coma en lugar de punto (p. ej. {@code side,png}).
     * Las comas solo se cambian por puntos cuando el nombre aun no tenia punto: {@code carpeta/a,b.png} no entra aqui
     * porque el nombre contiene punto; {@code carpeta/side,png} pasa a {@code carpeta/side.png}.
     */
    private static String sanitizeTexturePath(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        String s = path.trim();
        // Both separator styles count, so Windows-style names are split the same way as '/' ones.
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        String prefix = slash >= 0 ? s.substring(0, slash + 1) : "";
        String name = slash >= 0 ? s.substring(slash + 1) : s;
        // Only the last segment is touched, and only when it has no dot. "side,png" becomes
        // "side.png", while "a,b.png" and commas in folder names stay as they are.
        if (!name.contains(".")) {
            name = name.replace(',', '.');
        }
        return prefix + name;
    }

    /**
     * Obtiene tamaño de imagen (px) de una textura por ruta (sin cargarla).
     * Devuelve null si no se pudo resolver el tamaño.
     */
    public static int[] getTexturePixelSize(String path) {
        // Keys in both caches are the sanitized path. Callers using "side,png" and "side.png"
        // share one entry.
        path = sanitizeTexturePath(path);
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Only successful lookups are cached. A path that fails is read from disk or resources
        // again on every call.
        if (texturePixelSizeCache.containsKey(path)) {
            return texturePixelSizeCache.get(path);
        }

        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return null;
        }

        // 1) Intentar como recurso interno si no parece una ruta absoluta del sistema
        if (!path.contains(File.separator) || path.startsWith("textures/") || path.startsWith("assets/")) {
            // "logo" becomes "textures/logo.png" and "textures/logo" becomes "textures/logo.png".
            // An "assets/" path still gets "textures/" prepended.
            String resourcePath = path.startsWith("textures/") ? path : "textures/" + path;
            if (!resourcePath.endsWith(".png")) {
                resourcePath = resourcePath + ".png";
            }
            class_2960 identifier = class_2960.method_60655(MOD_ID, resourcePath);
            try {
                Optional<class_3298> resource = mc.method_1478().method_14486(identifier);
                if (resource.isPresent()) {
                    try (InputStream in = resource.get().method_14482()) {
                        class_1011 image = class_1011.method_4309(in);
                        try {
                            int w = image.method_4307();
                            int h = image.method_4323();
                            int[] dims = new int[] { w, h };
                            // The cached array is returned directly, so every caller shares the
                            // same instance.
                            texturePixelSizeCache.put(path, dims);
                            return dims;
                        } finally {
                            image.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Resource errors are only logged. The method then goes on to the file lookups
                // below.
                System.err.println("[HispanoUtils] No se pudo leer tamaño de recurso " + identifier + ": " + e.getMessage());
            }
        }

        // 2) Archivo fisico usando el mismo sistema de resolucion que loadTexture
        File logoFile = new File(path);
        if (!logoFile.exists() || !logoFile.isFile()) {
            File assetsDir = new File("src/client/resources/assets/hispanoutils/textures");
            if (assetsDir.exists()) {
                // Only the file name is kept, so subfolders in path are ignored for both
                // development texture folders.
                String fileName = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
                if (!fileName.endsWith(".png")) {
                    fileName = fileName + ".png";
                }
                logoFile = new File(assetsDir, fileName);
            }
        }
        if (!logoFile.exists() || !logoFile.isFile()) {
            File projectResourcesDir = new File("src/client/resources/textures");
            if (projectResourcesDir.exists()) {
                String fileName = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
                if (!fileName.endsWith(".png")) {
                    fileName = fileName + ".png";
                }
                logoFile = new File(projectResourcesDir, fileName);
            }
        }
        if (!logoFile.exists() || !logoFile.isFile()) {
            // Last fallback: path taken relative to the game directory held in field_1697. The
            // full relative path is kept here.
            File gameDir = mc.field_1697;
            logoFile = new File(gameDir, path);
        }

        if (logoFile.exists() && logoFile.isFile()) {
            try (InputStream input = Files.newInputStream(logoFile.toPath())) {
                class_1011 image = class_1011.method_4309(input);
                try {
                    int w = image.method_4307();
                    int h = image.method_4323();
                    int[] dims = new int[] { w, h };
                    texturePixelSizeCache.put(path, dims);
                    return dims;
                } finally {
                    image.close();
                }
            } catch (IOException e) {
                System.err.println("[HispanoUtils] Error leyendo dimensiones de " + logoFile + ": " + e.getMessage());
                // A read error ends the lookup with null and caches nothing.
                return null;
            }
        }
        return null;
    }

    /**
     * Calcula un rectangulo destino que mete la imagen completa dentro de maxW x maxH,
     * respetando la relacion de aspecto original (contain).
     */
    public static int[] computeContainDimensions(int srcW, int srcH, double maxW, double maxH) {
        // With no usable source size the whole box is filled. Each side is rounded and kept at
        // least 1, and a missing or non-finite bound becomes 1.
        if (srcW <= 0 || srcH <= 0) {
            int dw = Double.isFinite(maxW) && maxW > 0 ? Math.max(1, (int) Math.round(maxW)) : 1;
            int dh = Double.isFinite(maxH) && maxH > 0 ? Math.max(1, (int) Math.round(maxH)) : 1;
            return new int[] { dw, dh };
        }
        // A missing, zero or non-finite bound means that axis does not constrain. For example a
        // 200x100 image with maxW 50 and an infinite maxH gives a scale of 0.25 and 50x25. When
        // both axes are unbounded the scale falls back to 1, so the image keeps its native size.
        double sw = Double.isFinite(maxW) && maxW > 0 ? (maxW / srcW) : Double.POSITIVE_INFINITY;
        double sh = Double.isFinite(maxH) && maxH > 0 ? (maxH / srcH) : Double.POSITIVE_INFINITY;
        double scale = Math.min(sw, sh);
        if (!Double.isFinite(scale) || scale <= 0) {
            scale = 1.0;
        }
        // Each side is at least 1 pixel even when scaling rounds to 0.
        int dw = Math.max(1, (int) Math.round(srcW * scale));
        int dh = Math.max(1, (int) Math.round(srcH * scale));
        return new int[] { dw, dh };
    }

    public static int[] computeContainDimensions(int srcW, int srcH, int maxW, int maxH) {
        return computeContainDimensions(srcW, srcH, (double) maxW, (double) maxH);
    }

    /**
     * Reescala solo si el resultado no entra en la ventana con margen; reduce el destino
     * con la misma relacion de aspecto para no deformar el logo.
     */
    private static int[] fitInsideViewport(int drawW, int drawH, int maxBoxW, int maxBoxH) {
        // Sizes that already fit are returned unchanged. This only shrinks and never enlarges.
        if (drawW <= maxBoxW && drawH <= maxBoxH) {
            return new int[] { drawW, drawH };
        }
        // Uses the tighter axis. For example 1000x500 into 800x600 gives s = 0.8 and 800x400.
        double s = Math.min((double) maxBoxW / drawW, (double) maxBoxH / drawH);
        return new int[] {
            Math.max(1, (int) Math.round(drawW * s)),
            Math.max(1, (int) Math.round(drawH * s))
        };
    }

    /**
     * Lado máximo "natural" del logo cuando solo hay imagen (sin caja explícita). Cuadrado; el contain respeta el PNG.
     */
    public static int defaultLogoBoundingBox() {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_22683() != null) {
            // A quarter of the smaller scaled side, clamped to [96, 220]. A 540-high scaled window
            // gives 135, and a 1080-high one gives 270, which clamps to 220.
            int s = Math.min(mc.method_22683().method_4486(), mc.method_22683().method_4502());
            return Math.clamp(s / 4, 96, 220);
        }
        // Fallback used when the window is not available yet.
        return 128;
    }
    
    /**
     * Carga una textura desde un archivo o recurso y la registra como textura dinámica.
     * Prioriza recursos empaquetados (assets).
     * Soporta tanto rutas absolutas como relativas al directorio del juego (para texturas dinámicas).
     * 
     * @param path Ruta de la textura. 
     *             - Para recursos: "textures/logo.png" o "logo.png" (se buscará como recurso primero)
     *             - Para archivos: ruta absoluta o relativa al directorio del juego (se buscará como archivo después)
     * @return Identificador de la textura registrada, o null si no se encuentra
     */
    public static class_2960 loadTexture(String path) {
        path = sanitizeTexturePath(path);

        if (path == null || path.isEmpty()) {
            return null;
        }
        
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            System.err.println("[HispanoUtils] MinecraftClient es null al cargar textura: " + path);
            return null;
        }
        
        // Verificar si ya está en caché
        if (textureCache.containsKey(path)) {
            // A hit is returned without checking that the resource or file still exists.
            class_2960 cached = textureCache.get(path);
            // Si era textura dinámica, asegurar upload al GPU en render thread
            ensureDynamicTextureUploaded(mc, cached);
            AgentDebugLog.log(
                "H1",
                "RenderUtils.loadTexture",
                "cacheHit",
                AgentDebugLog.kv("path", path) + "," +
                    AgentDebugLog.kv("id", cached.toString())
            );
            return cached;
        }
        
        // Primero intentar cargar como recurso desde el mod
        // Solo buscar como recurso si no parece ser una ruta absoluta del sistema
        if (!path.contains(File.separator) || path.startsWith("textures/") || path.startsWith("assets/")) {
            // Construir el identificador del recurso
            // Si ya tiene el prefijo "textures/", usarlo directamente, sino añadirlo
            String resourcePath = path.startsWith("textures/") ? path : "textures/" + path;
            // Asegurar que tenga extensión .png
            if (!resourcePath.endsWith(".png")) {
                resourcePath = resourcePath + ".png";
            }
            
            class_2960 identifier = class_2960.method_60655(MOD_ID, resourcePath);
            
            try {
                // Si el recurso existe, registrarlo en el TextureManager
                if (mc.method_1478().method_14486(identifier).isPresent()) {
                    // Usar ResourceTexture
                    class_1049 texture = new class_1049(identifier);
                    // The texture is registered under the same id it is read from. Its contents
                    // are then loaded and applied right away, inside this call.
                    mc.method_1531().method_65876(identifier, texture);
                    // Forzar carga y subida del recurso
                    class_10539 contents = texture.method_65809(mc.method_1478());
                    texture.method_65857(contents);
                    
                    textureCache.put(path, identifier);
                    // Fills the size cache so later layout calls find the real PNG size without
                    // another read.
                    if (!texturePixelSizeCache.containsKey(path)) {
                        getTexturePixelSize(path);
                    }
                    AgentDebugLog.log(
                        "H1",
                        "RenderUtils.loadTexture",
                        "resourceReloaded",
                        AgentDebugLog.kv("id", identifier.toString()) + "," +
                            AgentDebugLog.kv("renderThread", RenderSystem.isOnRenderThread())
                    );
                    return identifier;
                }
            } catch (Exception e) {
                // Any failure here falls through to the file lookups below with the same path.
                System.err.println("[HispanoUtils] Error cargando recurso como ResourceTexture " + identifier + ": " + e.getMessage());
                // Continuar con el método de archivo como fallback
            }
        }
        
        // Si no es un recurso o no se encontró, intentar cargar desde archivo
        File logoFile = new File(path);
        
        // Si no es absoluta, intentar en assets/hispanoutils/textures/ del proyecto (desarrollo)
        if (!logoFile.exists() || !logoFile.isFile()) {
            File assetsDir = new File("src/client/resources/assets/hispanoutils/textures");
            if (assetsDir.exists()) {
                // Same name-only lookup as in getTexturePixelSize, so both methods resolve the
                // same file.
                String fileName = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
                // Si no tiene extensión .png, añadirla
                if (!fileName.endsWith(".png")) {
                    fileName = fileName + ".png";
                }
                logoFile = new File(assetsDir, fileName);
            }
        }
        
        // Si no se encontró en assets, intentar en resources/textures/
        if (!logoFile.exists() || !logoFile.isFile()) {
            File projectResourcesDir = new File("src/client/resources/textures");
            if (projectResourcesDir.exists()) {
                String fileName = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
                if (!fileName.endsWith(".png")) {
                    fileName = fileName + ".png";
                }
                logoFile = new File(projectResourcesDir, fileName);
            }
        }
        
        // Si aún no se encontró, intentar como ruta relativa al directorio del juego
        if (!logoFile.exists() || !logoFile.isFile()) {
            File gameDir = mc.field_1697;
            logoFile = new File(gameDir, path);
        }
        
        if (logoFile.exists() && logoFile.isFile()) {
            try (InputStream input = Files.newInputStream(logoFile.toPath())) {
                class_1011 image = class_1011.method_4309(input);
                // Cachear dimensiones reales del PNG (para proporcion exacta)
                int iw = image.method_4307();
                int ih = image.method_4323();
                // Sizes of 0 are not cached, so the layout falls back to the 1x1 source.
                if (iw > 0 && ih > 0) {
                    texturePixelSizeCache.put(path, new int[] { iw, ih });
                }
                // ID estable por ruta absoluta
                String cacheKey = logoFile.getAbsolutePath();
                // The id depends only on the absolute file path. Loading the same file again
                // reuses the same id.
                class_2960 identifier = class_2960.method_60655(MOD_ID, "external_logo_" + Math.abs(cacheKey.hashCode()));
                // The image is handed to the texture and not closed here, unlike in
                // getTexturePixelSize.
                class_1043 texture = new class_1043(() -> identifier.toString(), image);
                registerDynamicTexture(mc, identifier, texture);
                // The cache key is the sanitized path, not the absolute path used for the id.
                textureCache.put(path, identifier);
                AgentDebugLog.log(
                    "H2",
                    "RenderUtils.loadTexture",
                    "nativeExternal",
                    AgentDebugLog.kv("id", identifier.toString()) + "," +
                        AgentDebugLog.kv("renderThread", RenderSystem.isOnRenderThread())
                );
                return identifier;
            } catch (IOException e) {
                System.err.println("[HispanoUtils] Error cargando logo desde archivo: " + logoFile.getAbsolutePath() + " - " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        } else {
            System.err.println("[HispanoUtils] No se encontró el archivo de logo: " + path);
            System.err.println("[HispanoUtils] Intentó buscar en: " + logoFile.getAbsolutePath());
            return null;
        }
    }
    
    @Environment(EnvType.CLIENT)
    public record LogoLayout(int x, int y, int drawW, int drawH, int texW, int texH) {
        /**
         * The 0-sized layouts from computeLogoLayout are what fail this check.
         */
        public boolean isValid() {
            return drawW > 0 && drawH > 0 && texW > 0 && texH > 0;
        }
    }
    
    @Environment(EnvType.CLIENT)
    public interface CellAlphaCalculator {
        float getCellAlpha(int col, int row);
    }

    /**
     * Aplica un % sobre un layout ya calculado (mismo centro). {@code 100%} = sin cambio.
     * El rectangulo resultante entra en la ventana con margen y respeta la proporcion (no fuerza tamano 1:1 por caja fija).
     */
    public static LogoLayout applyLogoPercentScale(LogoLayout layout, float scalePercent) {
        // Invalid layouts and non-positive, NaN or infinite percentages pass through unchanged.
        if (layout == null || !layout.isValid()) {
            return layout;
        }
        if (scalePercent <= 0.0f || Float.isNaN(scalePercent) || Float.isInfinite(scalePercent)) {
            return layout;
        }
        // 100% within a tolerance of 0.01 returns the same instance and skips the window read.
        if (Math.abs(scalePercent - 100.0f) < 0.01f) {
            return layout;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) {
            return layout;
        }
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        int margin = 8;
        int maxBoxW = Math.max(1, screenWidth - margin * 2);
        int maxBoxH = Math.max(1, screenHeight - margin * 2);

        // For example 150% on a 200x100 layout gives 300x150 before fitting into the window.
        double s = scalePercent / 100.0;
        int ndw = Math.max(1, (int) Math.round(layout.drawW() * s));
        int ndh = Math.max(1, (int) Math.round(layout.drawH() * s));
        int[] fitted = fitInsideViewport(ndw, ndh, maxBoxW, maxBoxH);
        ndw = fitted[0];
        ndh = fitted[1];

        // The center is kept. For example x 100 with width 200 gives cx 200, and a new width of
        // 300 moves x to 50.
        int cx = layout.x() + layout.drawW() / 2;
        int cy = layout.y() + layout.drawH() / 2;
        int nx = cx - ndw / 2;
        int ny = cy - ndh / 2;
        // Clamping keeps the box inside an 8px margin. When the box is wider than the space, the
        // upper bound drops to margin, so x is pinned at margin.
        nx = Math.clamp(nx, margin, Math.max(margin, screenWidth - margin - ndw));
        ny = Math.clamp(ny, margin, Math.max(margin, screenHeight - margin - ndh));
        return new LogoLayout(nx, ny, ndw, ndh, layout.texW(), layout.texH());
    }

    public static LogoLayout computeLogoLayout(String logoPath, int maxW, int maxH, boolean limitW, boolean limitH) {
        if (logoPath == null || logoPath.isEmpty()) {
            // Drawing size 0 marks the layout invalid. A tex size of 1 avoids later division by
            // zero.
            return new LogoLayout(0, 0, 0, 0, 1, 1);
        }
        // Called here so that a missing texture gives an invalid layout. It also fills the size
        // cache used below.
        class_2960 logoId = loadTexture(logoPath);
        if (logoId == null) {
            return new LogoLayout(0, 0, 0, 0, 1, 1);
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) {
            return new LogoLayout(0, 0, 0, 0, 1, 1);
        }
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        int margin = 8;

        // An 8px margin on each side. Windows smaller than 16px still get a box of 1.
        int maxBoxW = Math.max(1, screenWidth - margin * 2);
        int maxBoxH = Math.max(1, screenHeight - margin * 2);

        // Regla:
        // - Si hay caja limitada, la usamos para limitar tamaño (nunca estirar).
        // - Dentro del límite, SIEMPRE respetamos la proporción original del PNG (contain).
        double capW;
        double capH;
        // With no limit on either axis, the window box is the only cap. An unlimited axis becomes
        // infinite so contain scales only by the other. Requested sizes are raised to at least 1
        // and never exceed the window box.
        if (!limitW && !limitH) {
            capW = maxBoxW;
            capH = maxBoxH;
        } else if (limitW && !limitH) {
            capW = Math.min(Math.max(1, maxW), maxBoxW);
            capH = Double.POSITIVE_INFINITY;
        } else if (!limitW && limitH) {
            capW = Double.POSITIVE_INFINITY;
            capH = Math.min(Math.max(1, maxH), maxBoxH);
        } else {
            capW = Math.min(Math.max(1, maxW), maxBoxW);
            capH = Math.min(Math.max(1, maxH), maxBoxH);
        }

        int drawW;
        int drawH;
        int texW;
        int texH;

        int[] src = getTexturePixelSize(logoPath);
        if (src != null && src[0] > 0 && src[1] > 0) {
            int[] dim = computeContainDimensions(src[0], src[1], capW, capH);
            // The result is fitted to the window again because an infinite cap can leave one side
            // larger than the window.
            int[] fitted = fitInsideViewport(dim[0], dim[1], maxBoxW, maxBoxH);
            drawW = fitted[0];
            drawH = fitted[1];
            texW = src[0];
            texH = src[1];
        } else {
            // With an unknown size a square source is used, so the logo fills the cap box square
            // and texW/texH equal the drawing size.
            int[] dim = computeContainDimensions(1, 1, capW, capH);
            int[] fitted = fitInsideViewport(dim[0], dim[1], maxBoxW, maxBoxH);
            drawW = fitted[0];
            drawH = fitted[1];
            texW = drawW;
            texH = drawH;
        }

        // Centered in the scaled window. Integer division puts an odd leftover pixel on the right
        // or bottom.
        int x = (screenWidth - drawW) / 2;
        int y = (screenHeight - drawH) / 2;
        return new LogoLayout(x, y, drawW, drawH, texW, texH);
    }
    
    /**
     * Renderiza un logo centrado con alpha en la pantalla.
     *
     * @param maxW Caja máxima ancho (se ignora si limitW = false).
     * @param maxH Caja máxima alto (se ignora si limitH = false).
     * @param limitW Si es false, el logo se centra y no se reescala por este ancho.
     * @param limitH Si es false, el logo se centra y no se reescala por este alto.
     */
    public static void renderLogo(class_332 context, String logoPath, int maxW, int maxH, float alpha) {
        renderLogo(context, logoPath, maxW, maxH, alpha, true, true);
    }

    public static void renderLogo(class_332 context, String logoPath, int maxW, int maxH, float alpha, boolean limitW, boolean limitH) {
        renderLogo(context, logoPath, maxW, maxH, alpha, limitW, limitH, 100.0f);
    }

    /**
     * @param logoScalePercent Factor global sobre el tamano tras limitar por caja (100 = igual).
     */
    public static void renderLogo(class_332 context, String logoPath, int maxW, int maxH, float alpha, boolean limitW, boolean limitH, float logoScalePercent) {
        if (logoPath == null || logoPath.isEmpty()) {
            return;
        }

        // Alpha is clamped to [0,1], and fully transparent draws are skipped before any loading.
        float aClamped = Math.min(1.0f, Math.max(0.0f, alpha));
        if (aClamped <= 0.0f) {
            return;
        }

        LogoLayout layout = computeLogoLayout(logoPath, maxW, maxH, limitW, limitH);
        layout = applyLogoPercentScale(layout, logoScalePercent);
        if (!layout.isValid()) {
            System.err.println("[HispanoUtils] No se pudo calcular layout del logo: " + logoPath);
            return;
        }

        // Hits the cache filled by computeLogoLayout, so on the render thread it can also complete
        // a pending upload.
        class_2960 logoId = loadTexture(logoPath);
        if (logoId == null) {
            System.err.println("[HispanoUtils] No se pudo cargar el logo: " + logoPath);
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) {
            return;
        }
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        int margin = 8;
        int maxBoxW = Math.max(1, screenWidth - margin * 2);
        int maxBoxH = Math.max(1, screenHeight - margin * 2);

        int x = layout.x();
        int y = layout.y();
        int drawW = layout.drawW();
        int drawH = layout.drawH();
        int texW = layout.texW();
        int texH = layout.texH();

        // Aplicar alpha al logo (blanco + alpha)
        int a = ((int) (aClamped * 255.0f)) & 0xFF;
        // White with alpha, so only transparency changes the texture's colors.
        int color = (a << 24) | 0x00FFFFFF;

        // Renderizar la textura completa escalada a drawW x drawH
        context.method_51448().pushMatrix();
        class_1044 bound = mc.method_1531().method_4619(logoId);
        String cls = bound == null ? "null" : bound.getClass().getSimpleName();
        AgentDebugLog.log(
            "H9",
            "RenderUtils.renderLogo",
            "preDrawTexture",
            AgentDebugLog.kv("logoId", logoId.toString()) + "," +
                AgentDebugLog.kv("texClass", cls) + "," +
                AgentDebugLog.kv("renderThread", RenderSystem.isOnRenderThread()) + "," +
                AgentDebugLog.kv("reqW", maxW) + "," +
                AgentDebugLog.kv("reqH", maxH) + "," +
                AgentDebugLog.kv("limitW", limitW) + "," +
                AgentDebugLog.kv("limitH", limitH) + "," +
                AgentDebugLog.kv("maxBoxW", maxBoxW) + "," +
                AgentDebugLog.kv("maxBoxH", maxBoxH) + "," +
                AgentDebugLog.kv("drawW", drawW) + "," +
                AgentDebugLog.kv("drawH", drawH) + "," +
                AgentDebugLog.kv("texW", texW) + "," +
                AgentDebugLog.kv("texH", texH) + "," +
                AgentDebugLog.kv("scaleI", mc.method_22683().method_4495())
        );
        context.method_25291(
            class_10799.field_56883,
            logoId,
            x, y,
            0.0f, 0.0f,                 // u, v
            drawW, drawH,               // ancho/alto en destino (escalados para mantener proporción)
            texW, texH,                 // textureWidth/textureHeight = dimensiones reales de la textura
            color
        );
        context.method_51448().popMatrix();
    }
    
    /**
     * Renderiza el logo con tamaño máximo especificado.
     * Escala proporcionalmente para caber en el área máxima manteniendo la proporción original.
     */
    public static void renderLogoProportional(class_332 context, String logoPath, int maxWidth, int maxHeight, float alpha) {
        renderLogo(context, logoPath, maxWidth, maxHeight, alpha);
    }
    
    /**
     * Renderiza el logo con máscara de visibilidad basada en las celdas de la tabla.
     * El logo se renderiza estirado para ocupar exactamente logoW x logoH, y luego se aplica
     * una máscara basada en la visibilidad de las celdas correspondientes.
     */
    public static void renderLogoWithMask(class_332 context, String logoPath, int logoX, int logoY, int logoW, int logoH,
                                         int screenWidth, int screenHeight, float cellW, float cellH,
                                         CellAlphaCalculator calculator) {
        if (logoPath == null || logoPath.isEmpty()) {
            return;
        }
        
        class_2960 logoId = loadTexture(logoPath);
        if (logoId == null) {
            return;
        }
        
        if (logoW <= 0 || logoH <= 0) {
            return;
        }
        
        // Usar dimensiones reales de la textura si se conocen
        int[] srcPx = getTexturePixelSize(logoPath);
        // Both values come from the cache only when both sides are positive. Otherwise the texture
        // is assumed to match the logo size 1:1.
        int texW = (srcPx != null && srcPx[0] > 0 && srcPx[1] > 0) ? srcPx[0] : logoW;
        int texH = (srcPx != null && srcPx[0] > 0 && srcPx[1] > 0) ? srcPx[1] : logoH;
        
        if (texW <= 0 || texH <= 0) {
            return;
        }
        
        // Escalas para mapear desde el tamaño real de la textura al área del logo
        float uScale = (float) texW / logoW;
        float vScale = (float) texH / logoH;
        
        // Determinar qué celdas se solapan con el logo
        int startCol = Math.max(0, (int) (logoX / cellW));
        int endCol = Math.min((int) ((logoX + logoW) / cellW), (int) ((screenWidth - 1) / cellW));
        int startRow = Math.max(0, (int) (logoY / cellH));
        int endRow = Math.min((int) ((logoY + logoH) / cellH), (int) ((screenHeight - 1) / cellH));
        
        // Renderizar el logo por regiones según el alpha de cada celda
        context.method_51448().pushMatrix();
        
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                // Calcular el área de intersección entre la celda y el logo
                float cellX = col * cellW;
                float cellY = row * cellH;
                float cellX2 = cellX + cellW;
                float cellY2 = cellY + cellH;
                
                int regionX = Math.max(logoX, (int) cellX);
                int regionY = Math.max(logoY, (int) cellY);
                int regionX2 = Math.min(logoX + logoW, (int) cellX2);
                int regionY2 = Math.min(logoY + logoH, (int) cellY2);
                
                // Cells that only touch an edge give an empty region and are skipped.
                if (regionX2 <= regionX || regionY2 <= regionY) {
                    continue;
                }
                
                int regionW = regionX2 - regionX;
                int regionH = regionY2 - regionY;
                
                // Obtener el alpha de esta celda
                float cellAlpha = calculator.getCellAlpha(col, row);
                // Cells at or below 0.01 alpha are not drawn at all.
                if (cellAlpha <= 0.01f) {
                    continue; // Saltar celdas completamente transparentes
                }
                
                // Calcular UV usando las dimensiones reales de la textura
                float u0f = (regionX - logoX) * uScale;
                float v0f = (regionY - logoY) * vScale;
                float u1f = (regionX2 - logoX) * uScale;
                float v1f = (regionY2 - logoY) * vScale;

                // Floor and ceil widen the slice to whole texels. Each slice is at least one texel
                // and never goes past the texture edge. Near the edges it can cover slightly more
                // than the exact region.
                int u0 = Math.max(0, (int) Math.floor(u0f));
                int v0 = Math.max(0, (int) Math.floor(v0f));
                int u1 = Math.min(texW, Math.max(u0 + 1, (int) Math.ceil(u1f)));
                int v1 = Math.min(texH, Math.max(v0 + 1, (int) Math.ceil(v1f)));

                int texSliceW = u1 - u0;
                int texSliceH = v1 - v0;

                // Aplicar el alpha de la celda al logo
                int alphaInt = ((int) (cellAlpha * 255.0f)) & 0xFF;
                int color = (alphaInt << 24) | 0x00FFFFFF; // Blanco con alpha de la celda

                // Renderizar la región del logo con su alpha correspondiente
                // drawTexture con regionWidth/regionHeight permite estirar y extraer regiones
                context.method_25293(
                    class_10799.field_56883,
                    logoId,
                    regionX, regionY,           // Posición en pantalla
                    u0, v0,                    // Coordenadas UV de inicio (píxeles)
                    regionW, regionH,          // Tamaño en pantalla (estirado al tamaño de la región)
                    texSliceW, texSliceH,      // Tamaño de la región en la textura
                    texW, texH,                // Tamaño de la textura
                    color                      // Color con alpha de la celda
                );
            }
        }
        
        context.method_51448().popMatrix();
    }
}
