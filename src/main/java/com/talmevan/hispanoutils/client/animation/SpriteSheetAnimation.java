package com.talmevan.hispanoutils.client.animation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Animation built by cutting one image into equal frames, each registered as its own texture.
 */
@Environment(EnvType.CLIENT)
public class SpriteSheetAnimation extends Animation {
    
    /**
     * Crea una animación a partir de un spritesheet
     * @param id ID de la animación
     * @param spriteSheetPath Ruta del spritesheet, en los recursos del mod o en disco
     * @param frameWidth Ancho de cada frame
     * @param frameHeight Alto de cada frame
     * @param fps Fotogramas por segundo
     * @param loop Si la animación debe repetirse
     * @return La animación creada, o null si no se pudieron cargar frames
     */
    public static Animation create(String id, String spriteSheetPath, int frameWidth, int frameHeight, int fps, boolean loop) {
        // An empty list means nothing was loaded; callers get null rather than an animation with
        // no frames.
        List<class_2960> frames = loadSpriteSheet(spriteSheetPath, frameWidth, frameHeight);
        if (frames.isEmpty()) {
            System.err.println("[HispanoUtils] No se pudieron cargar frames del spritesheet: " + spriteSheetPath);
            return null;
        }
        
        return new SpriteSheetAnimation(id, frames, frameWidth, frameHeight, fps, loop);
    }
    
    /**
     * Constructor privado, usar create() en su lugar
     */
    private SpriteSheetAnimation(String id, List<class_2960> frames, int frameWidth, int frameHeight, int fps, boolean loop) {
        super(id, frames, frameWidth, frameHeight, fps, loop);
    }
    
    private static List<class_2960> loadSpriteSheet(String path, int frameWidth, int frameHeight) {
        List<class_2960> frames = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        // Without a client instance no textures can be registered, so an empty list is returned.
        if (mc == null) return frames;
        
        try {
            class_1011 fullImage = null;
            class_2960 baseIdentifier = null;
            
            // Intento cargar desde recursos del juego
            class_2960 resourceId = class_2960.method_60655("hispanoutils", path.startsWith("textures/") ? path : "textures/" + path);
            try {
                Optional<class_3298> resource = mc.method_1478().method_14486(resourceId);
                if (resource.isPresent()) {
                    try (InputStream input = resource.get().method_14482()) {
                        fullImage = class_1011.method_4309(input);
                        baseIdentifier = resourceId;
                    }
                }
            } catch (Exception ignored) {
                // Si falla, seguimos buscando
            }
            
            // Si no se encontró en recursos, intentar carga externa
            if (fullImage == null) {
                // Fallback order: the path as given, then the same path relative to the client's
                // run directory.
                File imageFile = new File(path);
                if (!imageFile.exists()) {
                    imageFile = new File(mc.field_1697, path);
                }
                
                if (imageFile.exists() && imageFile.isFile()) {
                    try (InputStream input = Files.newInputStream(imageFile.toPath())) {
                        fullImage = class_1011.method_4309(input);
                        // External images get an identifier from the absolute value of the path
                        // hash; different paths can share a hash, and a hash of Integer.MIN_VALUE
                        // stays negative.
                        baseIdentifier = class_2960.method_60655("hispanoutils", "spritesheet_" + Math.abs(path.hashCode()));
                    }
                }
            }
            
            if (fullImage == null) {
                System.err.println("[HispanoUtils] No se pudo cargar el spritesheet: " + path);
                return frames;
            }
            
            int imageWidth = fullImage.method_4307();
            int imageHeight = fullImage.method_4323();
            // Integer division drops any partial frame at the right or bottom edge; a sheet
            // smaller than one frame yields no frames, and a frame size of zero throws.
            int cols = imageWidth / frameWidth;
            int rows = imageHeight / frameHeight;
            
            // Convertir a BufferedImage para trabajar con ella más fácilmente
            BufferedImage bufferedFullImage = nativeImageToBufferedImage(fullImage);
            
            // Extraer cada frame del spritesheet
            for (int row = 0; row < rows; row++) {
                // Frames are numbered row by row; with 4 columns, row 1 column 2 is frame 6.
                for (int col = 0; col < cols; col++) {
                    // Extraer el frame del spritesheet
                    int sourceX = col * frameWidth;
                    int sourceY = row * frameHeight;
                    
                    // Recortar el subrectángulo de la imagen completa
                    BufferedImage frameBuffered = bufferedFullImage.getSubimage(sourceX, sourceY, frameWidth, frameHeight);
                    
                    // Convertir de BufferedImage a NativeImage
                    class_1011 frameImage = bufferedImageToNativeImage(frameBuffered);
                    
                    // Frame identifiers reuse the namespace and path of the base identifier and
                    // add the frame number.
                    String frameId = baseIdentifier.method_12832() + "_frame_" + (row * cols + col);
                    class_2960 frameIdentifier = class_2960.method_60655(baseIdentifier.method_12836(), frameId);
                    
                    // Registrar la textura
                    class_1043 texture = new class_1043(() -> frameIdentifier.toString(), frameImage);
                    // Unlike GifRenderer, registration happens immediately on the calling thread.
                    mc.method_1531().method_4616(frameIdentifier, texture);
                    frames.add(frameIdentifier);
                }
            }
            
            // The full image is closed only on success; the frames were copied into separate
            // images first.
            fullImage.close();
        } catch (IOException e) {
            System.err.println("[HispanoUtils] Error cargando spritesheet: " + e.getMessage());
            e.printStackTrace();
        }
        
        return frames;
    }
    
    /**
     * Convierte un NativeImage a BufferedImage utilizando reflexión
     */
    private static BufferedImage nativeImageToBufferedImage(class_1011 nativeImage) {
        int width = nativeImage.method_4307();
        int height = nativeImage.method_4323();
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        
        try {
            // Utilizamos reflexión para acceder al método getColor
            Method getColorMethod = class_1011.class.getDeclaredMethod("getColor", int.class, int.class);
            getColorMethod.setAccessible(true);
            
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = (Integer) getColorMethod.invoke(nativeImage, x, y);
                    bufferedImage.setRGB(x, y, argb);
                }
            }
        } catch (Exception e) {
            System.err.println("[HispanoUtils] Error usando reflexión para getColor: " + e.getMessage());
            
            // Método alternativo: escribir la imagen a un archivo temporal y luego leerla como BufferedImage
            try {
                File tempFile = File.createTempFile("nativeimg_", ".png");
                // deleteOnExit covers the case where an exception skips the delete below.
                tempFile.deleteOnExit();
                nativeImage.method_4325(tempFile);
                // If the read fails, the blank or partly filled ARGB image created above is
                // returned.
                bufferedImage = ImageIO.read(tempFile);
                tempFile.delete();
            } catch (Exception ex) {
                System.err.println("[HispanoUtils] Error alternativo también falló: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        
        return bufferedImage;
    }
    
    /**
     * Convierte un BufferedImage a NativeImage
     */
    private static class_1011 bufferedImageToNativeImage(BufferedImage bufferedImage) {
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        boolean hasAlpha = bufferedImage.getColorModel().hasAlpha();
        
        class_1011 nativeImage = new class_1011(width, height, hasAlpha);
        int[] pixels = bufferedImage.getRGB(0, 0, width, height, null, 0, width);
        
        try {
            // Same conversion as in GifRenderer: reflective setColor first, PNG round trip if it
            // fails.
            Method setColorMethod = class_1011.class.getDeclaredMethod("setColor", int.class, int.class, int.class);
            setColorMethod.setAccessible(true);
            
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = pixels[y * width + x];
                    setColorMethod.invoke(nativeImage, x, y, argb);
                }
            }
        } catch (Exception e) {
            System.err.println("[HispanoUtils] Error usando reflexión para setColor, usando método alternativo: " + e.getMessage());
            
            // Método alternativo: Escribir la imagen como bytes y luego cargarla con NativeImage.read
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(bufferedImage, "PNG", baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                // If this also fails, the partly filled image from the constructor is returned;
                // otherwise that image is closed and the decoded one takes its place.
                class_1011 decoded = class_1011.method_4309(bais);
                nativeImage.close();
                nativeImage = decoded;
            } catch (Exception ex) {
                System.err.println("[HispanoUtils] Error alternativo también falló: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        
        return nativeImage;
    }
}
