/*
 * Pairs an animation type with a parameter string under the id hispanoutils:animation.
 */
package com.talmevan.hispanoutils.networking;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Custom packet for syncing animations from server to client.
 */
public record AnimationPayload(String animationType, String parameters) implements class_8710 {
    public static final class_8710.class_9154<AnimationPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("hispanoutils", "animation"));
    /**
     * animationType is written first and parameters second, and both sides must agree on this
     * order.
     */
    public static final class_9139<class_9129, AnimationPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, AnimationPayload::animationType,
            class_9135.field_48554, AnimationPayload::parameters,
            AnimationPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
