// Stand-in for Minecraft (the host): RenderTickCounter, the fraction of a tick since the last one.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
