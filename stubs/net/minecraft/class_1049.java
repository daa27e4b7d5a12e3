// Stand-in for Minecraft (the host): ResourceTexture, a texture read from a resource PNG.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_1049 extends class_1044 {
    private final class_2960 location;

    public class_1049(class_2960 location) {
        this.location = location;
    }

    public class_10539 method_65809(class_3300 resourceManager) throws IOException {
        class_3298 resource = resourceManager.method_14486(location).orElseThrow(() -> new IOException("Missing resource " + location));
        try (InputStream in = resource.method_14482()) {
            // This reads only the PNG. Minecraft also loads the texture's blur and clamp metadata.
            return new class_10539(class_1011.method_4309(in));
        }
    }

    public void method_65857(class_10539 contents) {
        upload(contents.image());
    }
}
