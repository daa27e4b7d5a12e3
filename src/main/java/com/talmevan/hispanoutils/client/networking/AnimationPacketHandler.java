/*
 * Receives animation payloads from the server and turns them into calls on the client's shared
 * animation manager. Each payload carries a type string and a space-separated key=value parameter
 * string; the operation comes from the operation parameter or, failing that, the type itself, and
 * selects creating, changing, playing, pausing, stopping, resetting, removing or clearing
 * animations. All values are read through getParamValue, and the typed parsers fall back to a
 * default when a key is missing or malformed.
 */
package com.talmevan.hispanoutils.client.networking;

import com.talmevan.hispanoutils.client.HispanoutilsClient;
import com.talmevan.hispanoutils.client.animation.Animation;
import com.talmevan.hispanoutils.networking.AnimationPayload;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public class AnimationPacketHandler {

    /**
     * Must be called during client setup for payloads of this ID to be handled; execute hands the
     * work to the client as a task instead of running it inside the receiver callback.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(AnimationPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                handleAnimationPayload(payload);
            });
        });
    }

    private static void handleAnimationPayload(AnimationPayload payload) {
        String animationType = payload.animationType();
        String parameters = payload.parameters();

        // An explicit operation parameter wins; otherwise the payload type is used, e.g. type
        // create_gif with no operation lands on the create branch.
        String operation = getParamValue(parameters, "operation");
        if (operation == null) {
            operation = animationType; 
        }

        switch (operation.toLowerCase()) {
            case "create":
            case "create_gif":
            case "create_spritesheet":
            case "create_multiimage":
                createAnimation(animationType, parameters);
                break;
            case "remove":
            case "delete":
                // Removal needs an id; without one the payload is dropped silently.
                String id = getParamValue(parameters, "id");
                if (id != null) {
                    HispanoutilsClient.ANIMATION_MANAGER.removeAnimation(id);
                }
                break;
            case "update":
                updateAnimation(parameters);
                break;
            case "play":
                playAnimation(parameters);
                break;
            case "pause":
                pauseAnimation(parameters);
                break;
            case "stop":
                stopAnimation(parameters);
                break;
            case "reset":
                resetAnimation(parameters);
                break;
            case "clear":
                HispanoutilsClient.ANIMATION_MANAGER.clearAll();
                break;
            // Any unrecognised operation is treated as a create request, so a payload of type gif
            // with no operation still builds an animation.
            default:
                createAnimation(animationType, parameters);
                break;
        }
    }

    private static void createAnimation(String animationType, String parameters) {
        // The id is required because later update, play and remove payloads look the animation up
        // by it.
        String id = getParamValue(parameters, "id");
        if (id == null) {
            System.err.println("[HispanoUtils] Falta 'id' en par\u00e1metros de animaci\u00f3n");
            return;
        }

        String filePath = getParamValue(parameters, "path");
        String type = getParamValue(parameters, "type");
        // Without an explicit type the payload type is searched in this order: create_gif gives
        // gif, create_spritesheet gives spritesheet, create_multiimage gives multiimage, and
        // anything else, including plain create, falls back to gif.
        if (type == null) {
            if (animationType.contains("gif")) {
                type = "gif";
            } else if (animationType.contains("spritesheet")) {
                type = "spritesheet";
            } else if (animationType.contains("multi")) {
                type = "multiimage";
            } else {
                type = "gif"; 
            }
        }

        // Defaults when a key is absent or invalid: position 0,0, size 200x200, 10 fps, looping,
        // fully opaque, no rotation, z-index 0.
        int x = parseIntParam(parameters, "x", 0);
        int y = parseIntParam(parameters, "y", 0);
        int width = parseIntParam(parameters, "width", 200);
        int height = parseIntParam(parameters, "height", 200);
        int fps = parseIntParam(parameters, "fps", 10);
        boolean loop = parseBooleanParam(parameters, "loop", true);
        float alpha = parseFloatParam(parameters, "alpha", 1.0f);
        float rotation = parseFloatParam(parameters, "rotation", 0.0f);
        int zIndex = parseIntParam(parameters, "zIndex", 0);

        Animation animation = null;

        // Matching ignores case and also accepts multi as a short form of multiimage.
        switch (type.toLowerCase()) {
            case "gif":
                if (filePath == null) {
                    System.err.println("[HispanoUtils] Falta 'path' para animaci\u00f3n GIF");
                    return;
                }
                animation = HispanoutilsClient.ANIMATION_MANAGER
                    .createGifAnimation(id, filePath, fps, loop);
                break;

            case "spritesheet":
                if (filePath == null) {
                    System.err.println("[HispanoUtils] Falta 'path' para spritesheet");
                    return;
                }
                int frameWidth = parseIntParam(parameters, "frameWidth", 64);
                int frameHeight = parseIntParam(parameters, "frameHeight", 64);
                animation = HispanoutilsClient.ANIMATION_MANAGER
                    .createSpriteSheetAnimation(id, filePath, frameWidth, frameHeight, fps, loop);
                break;

            case "multiimage":
            case "multi":
                String imagesParam = getParamValue(parameters, "images");
                if (imagesParam == null && filePath != null) {
                    imagesParam = filePath;
                }
                if (imagesParam == null) {
                    System.err.println("[HispanoUtils] Falta 'images' o 'path' para multiimage");
                    return;
                }
                
                List<String> imagePaths;
                if (!imagesParam.contains(",")) {
                    // A single value is treated as a folder of numbered images
                    String folderName = imagesParam.trim();
                    imagePaths = HispanoutilsClient.ANIMATION_MANAGER.findNumberedImagesInFolder(folderName);
                    
                    // An empty folder lookup aborts creation rather than building an animation
                    // with no frames.
                    if (imagePaths.isEmpty()) {
                        System.err.println("[HispanoUtils] No se encontraron im\u00e1genes numeradas en la carpeta: " + folderName);
                        return;
                    }
                } else {
                    // Values end at the first space, so the parts hold no spaces:
                    // images=a.png,b.png gives two paths; split drops trailing empty parts but
                    // keeps empty middle ones.
                    imagePaths = Arrays.asList(imagesParam.split(","));
                }
                
                animation = HispanoutilsClient.ANIMATION_MANAGER
                    .createMultiImageAnimation(id, imagePaths, width, height, fps, loop);
                break;

            default:
                System.err.println("[HispanoUtils] Tipo de animaci\u00f3n desconocido: " + type);
                return;
        }

        // The manager may return null, in which case nothing more is applied; for multi-image
        // animations width and height reach the animation both here and at creation.
        if (animation != null) {
            animation.setSize(width, height);
            animation.setNormalizedPosition(x, y); 
            animation.setAlpha(alpha);
            animation.setRotation(rotation);
            animation.setZIndex(zIndex);
        }
    }

    /**
     * Changes only the properties present in the parameters; an unknown id is logged and ignored.
     */
    private static void updateAnimation(String parameters) {
        String id = getParamValue(parameters, "id");
        if (id == null) {
            System.err.println("[HispanoUtils] Falta 'id' en update");
            return;
        }

        Animation anim = HispanoutilsClient.ANIMATION_MANAGER.getAnimation(id);
        if (anim == null) {
            System.err.println("[HispanoUtils] Animaci\u00f3n no encontrada: " + id);
            return;
        }

        // Coordinates are applied as a pair: if only x=50 is sent, y is read back from getY() and
        // kept. A present but malformed value also falls back to the current one.
        if (hasParam(parameters, "x") || hasParam(parameters, "y")) {
            int x = parseIntParam(parameters, "x", anim.getX());
            int y = parseIntParam(parameters, "y", anim.getY());
            anim.setNormalizedPosition(x, y);
        }

        if (hasParam(parameters, "width") || hasParam(parameters, "height")) {
            int width = parseIntParam(parameters, "width", anim.getWidth());
            int height = parseIntParam(parameters, "height", anim.getHeight());
            anim.setSize(width, height);
        }

        if (hasParam(parameters, "alpha")) {
            anim.setAlpha(parseFloatParam(parameters, "alpha", anim.getAlpha()));
        }

        if (hasParam(parameters, "rotation")) {
            anim.setRotation(parseFloatParam(parameters, "rotation", anim.getRotation()));
        }

        if (hasParam(parameters, "zIndex")) {
            anim.setZIndex(parseIntParam(parameters, "zIndex", anim.getZIndex()));
        }

        // Any value other than true, in any letter case, hides the animation.
        if (hasParam(parameters, "visible")) {
            anim.setVisible(parseBooleanParam(parameters, "visible", anim.isVisible()));
        }
    }

    /**
     * Here and in the pause, stop and reset handlers, a missing id or unknown animation is ignored
     * without logging.
     */
    private static void playAnimation(String parameters) {
        String id = getParamValue(parameters, "id");
        if (id != null) {
            Animation anim = HispanoutilsClient.ANIMATION_MANAGER.getAnimation(id);
            if (anim != null) {
                anim.play();
            }
        }
    }

    private static void pauseAnimation(String parameters) {
        String id = getParamValue(parameters, "id");
        if (id != null) {
            Animation anim = HispanoutilsClient.ANIMATION_MANAGER.getAnimation(id);
            if (anim != null) {
                anim.pause();
            }
        }
    }

    private static void stopAnimation(String parameters) {
        String id = getParamValue(parameters, "id");
        if (id != null) {
            Animation anim = HispanoutilsClient.ANIMATION_MANAGER.getAnimation(id);
            if (anim != null) {
                anim.stop();
            }
        }
    }

    private static void resetAnimation(String parameters) {
        String id = getParamValue(parameters, "id");
        if (id != null) {
            Animation anim = HispanoutilsClient.ANIMATION_MANAGER.getAnimation(id);
            if (anim != null) {
                anim.reset();
            }
        }
    }

    /**
     * A missing key or text Integer.parseInt rejects gives the default, e.g. fps=ten or an empty
     * fps= gives 10.
     */
    private static int parseIntParam(String params, String key, int defaultValue) {
        String value = getParamValue(params, key);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static float parseFloatParam(String params, String key, float defaultValue) {
        String value = getParamValue(params, key);
        if (value == null) return defaultValue;
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static boolean parseBooleanParam(String params, String key, boolean defaultValue) {
        String value = getParamValue(params, key);
        if (value == null) return defaultValue;
        // Only true in any letter case parses as true; a present value such as yes or 1 gives
        // false, not the default.
        return Boolean.parseBoolean(value);
    }

    /**
     * Returns the text after key= up to the next space or the end, or null when params is null or
     * empty or the key is absent; keys are case-sensitive, the first qualifying match wins, and an
     * empty value such as id= gives an empty string, so hasParam still sees it.
     */
    private static String getParamValue(String params, String key) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        String searchKey = key + "=";
        int startIndex = params.indexOf(searchKey);
        // Only accept matches at the start of a space-separated parameter
        while (startIndex > 0 && params.charAt(startIndex - 1) != ' ') {
            // Trace for key id in xid=7 id=3: the match at index 1 follows x, so the search
            // resumes at index 2 and finds index 6, which follows a space, giving 3. A match at
            // index 0 or a result of -1 ends the loop.
            startIndex = params.indexOf(searchKey, startIndex + 1);
        }
        
        if (startIndex == -1) {
            return null;
        }

        startIndex += searchKey.length();
        int endIndex = params.indexOf(" ", startIndex);
        
        if (endIndex == -1) {
            endIndex = params.length();
        }

        return params.substring(startIndex, endIndex);
    }

    private static boolean hasParam(String params, String key) {
        return getParamValue(params, key) != null;
    }
}
