package com.talmevan.hispanoutils.equipos;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Registro de handlers de red para los sistemas de equipos y GUI
 */
public class EquipoRequestHandler {

    /**
     * Registra el handler de red del servidor para las solicitudes de equipos
     */
    public static void register() {
        // Handler para solicitudes de creación y gestión de equipos desde la interfaz gráfica
        ServerPlayNetworking.registerGlobalReceiver(EquipoRequestPayload.ID, (EquipoRequestPayload payload, ServerPlayNetworking.Context context) -> {
            class_3222 player = context.player();
            MinecraftServer serverInstance = player.method_51469().method_8503();

            // IMPORTANTE: Ejecutar en el hilo del servidor
            serverInstance.execute(() -> procesarSolicitudEquipo(payload, player, serverInstance));
        });
    }

    /**
     * Procesa una solicitud de gestión de equipos
     */
    private static void procesarSolicitudEquipo(EquipoRequestPayload payload, class_3222 player, MinecraftServer server) {
        String comando = payload.comando();
        // Solo un operador (nivel 2) puede limpiar o repartir los equipos de todos
        if (!player.method_64475(2)) return;

        // The level 2 check comes before this switch, so a player below it gets no effect and no
        // reply. Unknown commands reach default and are ignored.
        switch (comando) {
            case "distribute":
                try {
                    // A non-numeric parametro throws here and is swallowed. A size outside 1..20
                    // is also dropped, so GestorEquipos never gets a size below 1.
                    int tamano = Integer.parseInt(payload.parametro());
                    // Validar tamaño razonable
                    if (tamano >= 1 && tamano <= 20) {
                        GestorEquipos.distribuirJugadoresEnEquipos(server, tamano);
                        notificarEquiposActualizados(server);
                    }
                } catch (NumberFormatException ignored) {}
                break;
            case "clear":
                GestorEquipos.limpiarTodosLosEquipos(server);
                notificarEquiposActualizados(server);
                break;
            default:
        }
    }

    /**
     * Informa a todos los jugadores que han cambiado los equipos
     */
    private static void notificarEquiposActualizados(MinecraftServer server) {
        // Actualizar la interfaz gráfica de todos los jugadores conectados
        for (class_3222 player : server.method_3760().method_14571()) {
            // Each player gets an empty team name, their own name and size 0, in the
            // team|player|size format.
            UtilidadesEquipo.notificarActualizacionEquipo(player, "update_team", "|" + player.method_5477().getString() + "|0");
        }
    }
}
