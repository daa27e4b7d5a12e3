package com.talmevan.hispanoutils.equipos;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Utilidades y funciones auxiliares para los equipos
 */
public class UtilidadesEquipo {

    /**
     * Envía datos de actualización de equipos al cliente del jugador especificado
     */
    public static void notificarActualizacionEquipo(class_3222 jugador, String operacion, String datos) {
        // Sends one EquipoPayload to this player. The format of datos depends on operacion.
        ServerPlayNetworking.send(jugador, new EquipoPayload(operacion, datos));
    }

    /**
     * Envía datos de equipos a todos los jugadores conectados
     */
    public static void notificarActualizacionEquipoATodos(MinecraftServer server, String operacion, String datos) {
        for (class_3222 jugador : server.method_3760().method_14571()) {
            notificarActualizacionEquipo(jugador, operacion, datos);
        }
    }

    /**
     * Notifica a un jugador sobre su equipo en específico
     */
    public static void notificarEquipoJugador(class_3222 jugador, String nombreEquipo, int tamanoEquipo) {
        // Format is team|player|size, the same one GestorEquipos uses for add_member and
        // remove_member.
        String datos = nombreEquipo + "|" + jugador.method_5477().getString() + "|" + tamanoEquipo;
        notificarActualizacionEquipo(jugador, "update_team", datos);
        // update_team is sent before add_member, with identical data.
        notificarActualizacionEquipo(jugador, "add_member", datos);
    }

    /**
     * Envía información para limpiar equipos
     */
    public static void notificarLimpiezaEquipos(MinecraftServer server) {
        // This only notifies clients. The sizes stored in GestorEquipos are kept.
        notificarActualizacionEquipoATodos(server, "clear_team", "");
    }
}
