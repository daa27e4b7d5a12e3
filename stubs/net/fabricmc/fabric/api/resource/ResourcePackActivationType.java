// Stand-in for Fabric API (the host): whether a built-in pack starts enabled.
package net.fabricmc.fabric.api.resource;

/**
 * Fabric API also has NORMAL and ALWAYS_ENABLED; only this value exists in the stub.
 */
public enum ResourcePackActivationType {
    DEFAULT_ENABLED
}
