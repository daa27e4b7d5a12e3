// Stand-in for Fabric Loader's API (the host): the "client" entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
