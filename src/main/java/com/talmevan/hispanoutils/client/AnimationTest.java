package com.talmevan.hispanoutils.client;

import com.talmevan.hispanoutils.client.animation.Animation;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Clase helper para probar animaciones
 * Útil para on-screen testing
 */
@Environment(EnvType.CLIENT)
public class AnimationTest {

    /**
     * Crea y muestra una animación de ejemplo (galletita)
     * Usa el sistema dinámico de la carpeta assets/hispanoutils/textures/galletita/
     */
    public static void testGalletitaAnimation() {
        // Carga automática desde carpeta
        List<String> imagePaths = HispanoutilsClient.ANIMATION_MANAGER.findNumberedImagesInFolder("galletita");
        
        // An empty list means no numbered frames were found, so nothing is created and no message
        // is printed.
        if (!imagePaths.isEmpty()) {
            // Crear animación desde la carpeta encontrada
            HispanoutilsClient.ANIMATION_MANAGER.createMultiImageAnimation(
                "test_galletita",
                imagePaths,
                200,  // Ancho de renderizado
                200,  // Alto de renderizado
                10,   // FPS
                false // Loop
            );
            
            // Obtener la animación creada y configurar posición
            Animation anim = HispanoutilsClient.ANIMATION_MANAGER.getAnimation("test_galletita");
            // The manager returns null when no frame could be loaded, so the lookup can miss even
            // after creation.
            if (anim != null) {
                anim.setPosition(100, 100);
                anim.setVisible(true);
                anim.play();
            }
        }
    }
    
    /**
     * Método flexible para crear animaciones desde cualquier carpeta
     * 
     * @param folderName Nombre de la carpeta en assets/hispanoutils/textures/
     * @param id ID único para la animación
     * @param x Posición X
     * @param y Posición Y
     * @param width Ancho de renderizado
     * @param height Alto de renderizado
     * @param fps Frames por segundo
     * @param loop Si debe repetirse
     */
    public static void createAnimationFromFolder(String folderName, String id, int x, int y, int width, int height, int fps, boolean loop) {
        List<String> imagePaths = HispanoutilsClient.ANIMATION_MANAGER.findNumberedImagesInFolder(folderName);
        
        // Bail out early, because an empty path list would only make the manager log and return
        // null.
        if (imagePaths.isEmpty()) {
            System.err.println("[HispanoUtils] No se encontraron imágenes en la carpeta: " + folderName);
            return;
        }
        
        // Reusing an id replaces any existing animation under that id in the manager.
        Animation anim = HispanoutilsClient.ANIMATION_MANAGER.createMultiImageAnimation(
            id,
            imagePaths,
            width,
            height,
            fps,
            loop
        );
        
        if (anim != null) {
            anim.setPosition(x, y);
            anim.setVisible(true);
            anim.play();
            // The frame count printed is the number of paths found, which can exceed the frames
            // actually loaded if some textures fail.
            System.out.println("[HispanoUtils] Animación '" + id + "' creada desde carpeta '" + folderName + "' con " + imagePaths.size() + " frames");
        }
    }
    
    /**
     * Ejemplo de uso del método flexible con la carpeta galletita
     */
    public static void testGalletitaCustom() {
        // Renders at 300x300 with 12 fps; at 12 fps each frame lasts 1000/12 = 83 ms.
        createAnimationFromFolder("galletita", "galletita_anim", 100, 100, 300, 300, 12, false);
    }

    /**
     * Crea una animación manualmente con lista de imágenes
     * Útil cuando tienes archivos individuales específicos
     */
    public static void testMultiImageAnimation() {
        // These paths are fixed; any missing file is skipped, and if all are missing no animation
        // is created.
        List<String> imagePaths = Arrays.asList(
            "textures/galletita/muerte_000.png",
            "textures/galletita/muerte_001.png",
            "textures/galletita/muerte_002.png"
        );

        Animation anim = HispanoutilsClient.ANIMATION_MANAGER.createMultiImageAnimation(
            "test_multi",
            imagePaths,
            200,  // Ancho de renderizado
            200,  // Alto de renderizado
            10,   // FPS
            false // Loop
        );

        if (anim != null) {
            anim.setPosition(200, 200);
            anim.setVisible(true);
            anim.play();
        }
    }

    /**
     * Remueve una animación
     */
    public static void removeAnimation(String id) {
        HispanoutilsClient.ANIMATION_MANAGER.removeAnimation(id);
    }

    /**
     * Remueve todas las animaciones
     */
    public static void clearAllAnimations() {
        HispanoutilsClient.ANIMATION_MANAGER.clearAll();
    }

    /**
     * Obtiene una animación por ID
     */
    public static Animation getAnimation(String id) {
        return HispanoutilsClient.ANIMATION_MANAGER.getAnimation(id);
    }

    /**
     * Cuenta las animaciones activas
     */
    public static int getActiveAnimationCount() {
        return HispanoutilsClient.ANIMATION_MANAGER.getActiveAnimationCount();
    }
}
