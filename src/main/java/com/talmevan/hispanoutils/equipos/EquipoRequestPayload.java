/*
 * Carries a command and a parameter from the team GUI. EquipoRequestHandler acts on "distribute",
 * where the parameter is a team size from 1 to 20, and on "clear".
 */
package com.talmevan.hispanoutils.equipos;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload para solicitudes desde la interfaz gráfica
 */
public record EquipoRequestPayload(
        String comando,
        String parametro
) implements class_8710 {

    /**
     * Uses a separate id, hispanoutils:equipo_request, so requests are not confused with
     * EquipoPayload updates.
     */
    public static final class_8710.class_9154<EquipoRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("hispanoutils", "equipo_request"));

    /**
     * comando is encoded before parametro, and decoding follows the same order.
     */
    public static final class_9139<class_9129, EquipoRequestPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, EquipoRequestPayload::comando,
            class_9135.field_48554, EquipoRequestPayload::parametro,
            EquipoRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
