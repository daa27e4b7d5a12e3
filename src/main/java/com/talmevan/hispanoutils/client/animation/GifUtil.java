package com.talmevan.hispanoutils.client.animation;

import java.awt.Rectangle;
import java.util.List;

import org.w3c.dom.Node;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Lectura de los metadatos nativos de un frame GIF (formato javax_imageio_gif_image_1.0).
 */
@Environment(EnvType.CLIENT)
public final class GifUtil {
    /**
     * Disposal names in the order of GIF's codes 0 to 3; the undefined codes 4 to 7 count as 0.
     */
    private static final List<String> DISPOSALS = List.of("none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious");

    private GifUtil() {}

    /**
     * Delay of the frame in milliseconds; the GIF stores it in hundredths of a second. A frame
     * without a GraphicControlExtension has no delay.
     */
    public static int getDelay(Node root) {
        Node control = child(root, "GraphicControlExtension");
        // The GIF stores the delay in hundredths of a second, so 5 becomes 50 ms. The attribute
        // must be present and numeric, or parseInt throws.
        return control == null ? 0 : intAttribute(control, "delayTime") * 10;
    }

    /**
     * Disposal as GIF's code: 0 unspecified, 1 keep, 2 restore to background, 3 restore to previous.
     */
    public static int getDisposal(Node root) {
        Node control = child(root, "GraphicControlExtension");
        // indexOf gives -1 for a name not in the list, and Math.max turns that into code 0.
        return control == null ? 0 : Math.max(0, DISPOSALS.indexOf(attribute(control, "disposalMethod")));
    }

    /**
     * Rectangle of the frame on the canvas, from its ImageDescriptor.
     */
    public static Rectangle getFrameArea(Node root) {
        Node descriptor = child(root, "ImageDescriptor");
        // A frame without an ImageDescriptor gets an empty rectangle at 0,0.
        if (descriptor == null) return new Rectangle();
        return new Rectangle(
                intAttribute(descriptor, "imageLeftPosition"),
                intAttribute(descriptor, "imageTopPosition"),
                intAttribute(descriptor, "imageWidth"),
                intAttribute(descriptor, "imageHeight"));
    }

    private static Node child(Node root, String name) {
        // Only direct children are searched, and the first match wins.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) return node;
        }
        return null;
    }

    private static String attribute(Node node, String name) {
        // Expects the attribute to exist on the node.
        return node.getAttributes().getNamedItem(name).getNodeValue();
    }

    private static int intAttribute(Node node, String name) {
        return Integer.parseInt(attribute(node, name));
    }
}
