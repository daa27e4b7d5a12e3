// Stand-in for Fabric Loader's API (the host): one mod found on the classpath, with the folder
// that holds its fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public final class ModContainer {
    final JsonObject metadata;
    private final Path root;

    ModContainer(JsonObject metadata, Path root) {
        this.metadata = metadata;
        this.root = root;
    }

    public String getId() {
        return metadata.get("id").getAsString();
    }

    /** A file of the mod by its path inside the mod, if it exists. */
    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
