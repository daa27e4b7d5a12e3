package com.talmevan.hispanoutils.client.animation;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Manager centralizado de animaciones
 * Singleton para acceso global
 */
@Environment(EnvType.CLIENT)
public class AnimationManager {
    public static final AnimationManager INSTANCE = new AnimationManager();

    /**
     * Concurrent maps let the manager be modified while a tick or render is iterating.
     */
    private final Map<String, Animation> animations = new ConcurrentHashMap<>();
    private final Map<String, GifRenderer> gifRenderers = new ConcurrentHashMap<>();
    private long lastTickTime = 0;

    private AnimationManager() {
    }

    /**
     * Actualiza todas las animaciones
     */
    public void tick(class_9779 counter) {
        long currentTime = System.currentTimeMillis();
        // lastTickTime is written but never read when animations advance; each animation keeps its
        // own clock.
        if (lastTickTime == 0) {
            lastTickTime = currentTime;
        }

        // Ticks and prunes in one pass, so a finished non-looping animation is dropped the same
        // tick it ends.
        animations.values().removeIf(anim -> {
            anim.tick(currentTime);
            // Remover animaciones terminadas y no loopeables
            return anim.isFinished() && !anim.isLoop();
        });

        lastTickTime = currentTime;
    }

    /**
     * Renderiza todas las animaciones visibles
     */
    public void render(class_332 context) {
        // Ordenar por zIndex
        List<Animation> sortedAnimations = new ArrayList<>(animations.values());
        // The sort is ascending, so higher zIndex is drawn later and ends up on top. Ties keep the
        // map's iteration order, which is not fixed.
        sortedAnimations.sort(Comparator.comparingInt(Animation::getZIndex));

        for (Animation anim : sortedAnimations) {
            if (anim.isVisible()) {
                anim.render(context);
            }
        }
    }

    /**
     * Añade una animación al manager
     */
    public void addAnimation(Animation animation) {
        if (animation != null && animation.getId() != null) {
            // Putting the same id again replaces the earlier animation without any notice.
            animations.put(animation.getId(), animation);
        }
    }

    /**
     * Remueve una animación por ID
     */
    public void removeAnimation(String id) {
        // A GifRenderer stored under the same id is closed with it.
        animations.remove(id);
        GifRenderer renderer = gifRenderers.remove(id);
        if (renderer != null) renderer.close();
    }

    /**
     * Obtiene una animación por ID
     */
    public Animation getAnimation(String id) {
        return animations.get(id);
    }

    /**
     * Remueve todas las animaciones
     */
    public void clearAll() {
        // Cerrar todos los renderizadores de GIF
        for (GifRenderer renderer : gifRenderers.values()) {
            renderer.close();
        }
        gifRenderers.clear();
        animations.clear();
    }

    /**
     * Crea una animación desde un spritesheet
     * @param id ID único para la animación
     * @param spriteSheetPath Ruta a la textura del spritesheet (ej: "textures/sprites/explosion.png")
     * @param frameWidth Ancho de cada frame en píxeles
     * @param frameHeight Alto de cada frame en píxeles
     * @param fps Velocidad de la animación en frames por segundo
     * @param loop Si la animación debe repetirse
     * @return La animación creada, o null si hay error
     */
    public Animation createSpriteSheetAnimation(String id, String spriteSheetPath, int frameWidth, int frameHeight, int fps, boolean loop) {
        Animation anim = SpriteSheetAnimation.create(id, spriteSheetPath, frameWidth, frameHeight, fps, loop);
        if (anim != null) {
            addAnimation(anim);
        }
        return anim;
    }

    /**
     * Crea una animación desde un archivo GIF
     * @param id ID único para la animación
     * @param gifPath Ruta al archivo GIF (puede ser relativa al juego o absoluta)
     * @param fps Velocidad de la animación en frames por segundo
     * @param loop Si la animación debe repetirse
     * @return La animación creada, o null si hay error
     */
    public Animation createGifAnimation(String id, String gifPath, int fps, boolean loop) {
        try {
            // Resolver ruta del archivo
            File gifFile = new File(gifPath);
            // First tries the path as given, absolute or relative to the working directory, then
            // relative to the game directory.
            if (!gifFile.exists()) {
                // Intentar como ruta relativa al juego
                gifFile = new File(class_310.method_1551().field_1697, gifPath);
            }

            if (!gifFile.exists() || !gifFile.isFile()) {
                System.err.println("[HispanoUtils] Archivo GIF no encontrado: " + gifPath);
                return null;
            }

            // Crear renderizador de GIF
            GifRenderer gifRenderer = new GifRenderer(id, gifFile);
            // Stored before validation, so a renderer remains in the map even when this method
            // later returns null. One stored earlier under the same id is closed.
            GifRenderer previous = gifRenderers.put(id, gifRenderer);
            if (previous != null) previous.close();

            // Obtener el primer frame como identificador inicial
            class_2960 firstFrame = gifRenderer.getFirstFrameIdentifier();
            if (firstFrame == null) {
                System.err.println("[HispanoUtils] No se pudo obtener el primer frame del GIF");
                return null;
            }

            // Crear una lista con el primer frame (el frame mostrado lo aporta el GifRenderer)
            List<class_2960> frames = new ArrayList<>();
            frames.add(firstFrame);

            // Crear la animación
            Animation anim = new GifAnimation(id, gifRenderer, frames, 100, 100, fps, loop);
            addAnimation(anim);
            return anim;

        } catch (Exception e) {
            System.err.println("[HispanoUtils] Error creando animación GIF: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Crea una animación desde una lista de imágenes individuales
     * @param id ID único para la animación
     * @param imagePaths Lista de rutas a las imágenes (ej: ["textures/anim/frame1.png", "textures/anim/frame2.png"])
     * @param frameWidth Ancho de cada frame en píxeles
     * @param frameHeight Alto de cada frame en píxeles
     * @param fps Velocidad de la animación en frames por segundo
     * @param loop Si la animación debe repetirse
     * @return La animación creada, o null si hay error
     */
    public Animation createMultiImageAnimation(String id, List<String> imagePaths, int frameWidth, int frameHeight, int fps, boolean loop) {
        List<class_2960> frames = new ArrayList<>();

        // Cargar todas las imágenes
        for (String path : imagePaths) {
            // Paths that fail to load are skipped, so the animation may have fewer frames than
            // paths.
            class_2960 texture = RenderUtils.loadTexture(path);
            if (texture != null) {
                frames.add(texture);
            }
        }

        if (frames.isEmpty()) {
            System.err.println("[HispanoUtils] No se pudieron cargar frames para la animación: " + id);
            return null;
        }

        // Crear la animación usando la clase base
        Animation anim = new Animation(id, frames, frameWidth, frameHeight, fps, loop);
        addAnimation(anim);
        return anim;
    }

    /**
     * Busca todas las imágenes numeradas en una carpeta de recursos
     * Busca archivos que terminen en _XXX.png donde XXX sea un número
     * Ejemplo: buscar "galletita" en assets/hispanoutils/textures/galletita/ encontrará
     * galletita_000.png, galletita_001.png, etc.
     *
     * @param folderName Nombre de la carpeta en assets/hispanoutils/textures/ (ej: "galletita", "sprites/explosion")
     * @return Lista de rutas relativas ordenadas numéricamente (ej: ["textures/galletita/galletita_000.png", "textures/galletita/galletita_001.png"])
     */
    public List<String> findNumberedImagesInFolder(String folderName) {
        List<String> imagePaths = new ArrayList<>();
        class_310 mc = class_310.method_1551();

        if (mc == null) {
            System.err.println("[HispanoUtils] MinecraftClient es null al buscar imágenes en carpeta: " + folderName);
            return imagePaths;
        }

        class_3300 resourceManager = mc.method_1478();
        if (resourceManager == null) {
            System.err.println("[HispanoUtils] ResourceManager es null");
            return imagePaths;
        }

        // Patrón para detectar imágenes numeradas: cualquier archivo que termine en _XXX.png
        // donde XXX sea uno o más dígitos (con o sin ceros a la izquierda)
        Pattern numberPattern = Pattern.compile(".*_(\\d+)\\.png$");

        // Buscar todos los recursos .png en la carpeta
        // Formato: assets/hispanoutils/textures/{folderName}/*.png
        try {
            String texturesPath = "textures/" + folderName + "/";
            String searchPath = "textures/" + folderName;

            Map<class_2960, class_3298> resources;

            // Scans every namespace's resources under this path, keeping only .png files from the
            // hispanoutils namespace.
            resources = resourceManager.method_14488(searchPath, resourcePath -> {
                String path = resourcePath.method_12832();
                // Filtrar solo archivos .png del namespace del mod
                return path.endsWith(".png") &&
                        resourcePath.method_12836().equals("hispanoutils");
            });

            // A TreeMap sorts by frame number, so name_2 comes before name_10, unlike a string
            // sort.
            Map<Integer, String> numberedImages = new TreeMap<>();

            // Procesar cada recurso encontrado
            for (Map.Entry<class_2960, class_3298> resourceEntry : resources.entrySet()) {
                class_2960 resourceId = resourceEntry.getKey();
                String path = resourceId.method_12832();

                // Extraer el nombre del archivo (última parte del path)
                String fileName = path.substring(path.lastIndexOf('/') + 1);

                // Verificar si el nombre del archivo coincide con el patrón numerado (_XXX.png)
                Matcher matcher = numberPattern.matcher(fileName);
                // The pattern is greedy, so for a_1_002.png the number taken is 002.
                if (matcher.matches()) {
                    try {
                        // Extraer el número (primer grupo capturado)
                        int frameNumber = Integer.parseInt(matcher.group(1));

                        // Construir la ruta relativa desde textures/ (no desde assets/)
                        // La ruta debe ser: textures/galletita/galletita_000.png
                        String fullPath = texturesPath + fileName;
                        numberedImages.put(frameNumber, fullPath);
                    } catch (NumberFormatException e) {
                        // Ignorar imágenes con números inválidos
                    }
                }
            }

            // Añadir las rutas ordenadas por número
            imagePaths.addAll(numberedImages.values());

        } catch (Exception e) {
            System.err.println("[HispanoUtils] Error buscando imágenes en carpeta '" + folderName + "': " + e.getMessage());
            e.printStackTrace();
        }

        return imagePaths;
    }

    /**
     * Cuenta las animaciones activas
     */
    public int getActiveAnimationCount() {
        return animations.size();
    }

    /**
     * Obtiene un renderizador de GIF por ID
     */
    public GifRenderer getGifRenderer(String id) {
        return gifRenderers.get(id);
    }
}
