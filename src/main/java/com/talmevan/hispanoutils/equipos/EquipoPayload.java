/*
 * Carries an operation name and its data string from the server to one player, as UtilidadesEquipo
 * sends it.
 */
package com.talmevan.hispanoutils.equipos;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload para comunicación entre servidor y cliente
 */
public record EquipoPayload(
        String operationType,
        String operationData
) implements class_8710 {

    /**
     * Registered as hispanoutils:equipo; the receiving side must use this same id.
     */
    public static final class_8710.class_9154<EquipoPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("hispanoutils", "equipo"));

    /**
     * Writes operationType then operationData and reads them back in that order into the
     * constructor, so swapping the pairs changes the wire format.
     */
    public static final class_9139<class_9129, EquipoPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, EquipoPayload::operationType,
            class_9135.field_48554, EquipoPayload::operationData,
            EquipoPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
