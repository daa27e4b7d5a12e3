// Stand-in for Minecraft (the host): the client's ResourceManager. It reads assets/<namespace>/
// of each mod's own resources and, above them, of each built-in pack, the last registered on top.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class class_3300 {
    private List<Path> assetRoots() {
        List<Path> roots = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            mod.findPath("assets").ifPresent(roots::add);
        }
        for (Path pack : ResourceManagerHelper.PACKS) {
            roots.add(pack.resolve("assets"));
        }
        return roots;
    }

    /**
     * Unlike Minecraft, which answers from the resource packs loaded at its last reload, this stub
     * scans each mod's and each pack's folders on disk at every call, so a file added since then
     * is found at once.
     */
    public Optional<class_3298> method_14486(class_2960 id) {
        List<Path> roots = assetRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = roots.get(i).resolve(id.method_12836()).resolve(id.method_12832());
            if (Files.isRegularFile(file)) {
                return Optional.of(new class_3298(file));
            }
        }
        return Optional.empty();
    }

    /** Every file below startingPath in any namespace whose id passes the filter. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        Map<class_2960, class_3298> found = new HashMap<>();
        for (Path root : assetRoots()) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.toList()) {
                    Path start = namespace.resolve(startingPath);
                    if (!Files.isDirectory(start)) continue;
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespace.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_60655(namespace.getFileName().toString(), path);
                            if (allowedPathPredicate.test(id)) {
                                found.put(id, new class_3298(file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
