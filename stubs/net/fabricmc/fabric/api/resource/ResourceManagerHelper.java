// Stand-in for Fabric API (the host): built-in resource packs shipped inside a mod under
// resourcepacks/<name>/; the client's resource manager reads them above the mods' own resources.
package net.fabricmc.fabric.api.resource;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class ResourceManagerHelper {
    /** Root folders of the enabled built-in packs, in registration order. */
    public static final List<Path> PACKS = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {}

    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 displayName, ResourcePackActivationType activationType) {
        Path root = container.findPath("resourcepacks/" + id.method_12832()).orElse(null);
        if (root == null) {
            return false;
        }
        PACKS.add(root);
        return true;
    }
}
