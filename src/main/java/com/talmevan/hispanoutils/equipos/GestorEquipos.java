package com.talmevan.hispanoutils.equipos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Gestor principal para la lógica de los sistemas de equipos
 */
public class GestorEquipos {
    /**
     * Maps team name to its maximum size. It is static, so all callers share it, and only
     * limpiarTodosLosEquipos empties it.
     */
    private static final Map<String, Integer> tamanosEquipos = new HashMap<>();
    private static final Random generador = new Random();

    /**
     * Crea un nuevo equipo con un tamaño máximo
     */
    public static void crearEquipo(MinecraftServer servidor, String nombreEquipo, int tamanoMaximo) {
        // An existing name is overwritten with the new size.
        tamanosEquipos.put(nombreEquipo, tamanoMaximo);
    }

    /**
     * Notifica al jugador que ha sido agregado a un equipo específico
     */
    public static void agregarJugadorAEquipo(MinecraftServer servidor, class_3222 jugador, String nombreEquipo) {
        // Informar al cliente sobre el equipo del jugador
        String datos = nombreEquipo + "|" + jugador.method_5477().getString() + "|" + obtenerTamanoEquipo(nombreEquipo);
        UtilidadesEquipo.notificarActualizacionEquipo(jugador, "add_member", datos);
    }

    /**
     * Notifica al jugador que ha sido eliminado de un equipo
     */
    public static void removerJugadorDeEquipo(MinecraftServer servidor, class_3222 jugador, String nombreEquipo) {
        // Informar al cliente para actualizar la interfaz
        String datos = nombreEquipo + "|" + jugador.method_5477().getString() + "|" + obtenerTamanoEquipo(nombreEquipo);
        UtilidadesEquipo.notificarActualizacionEquipo(jugador, "remove_member", datos);
    }

    /**
     * Distribuye a todos los jugadores conectados en equipos aleatorios
     */
    public static void distribuirJugadoresEnEquipos(MinecraftServer servidor, int tamanoEquipo) {
        // Limpiar equipos existentes
        limpiarTodosLosEquipos(servidor);

        // Obtener todos los jugadores conectados
        List<class_3222> listaJugadores = servidor.method_3760().method_14571();

        // Existing teams were cleared above, so with nobody online the map stays empty.
        if (listaJugadores.isEmpty()) {
            return; // No hay jugadores para distribuir
        }

        // Crear equipos según la cantidad de jugadores
        int cantidadEquipos = (int) Math.ceil((double) listaJugadores.size() / tamanoEquipo);

        // Registrar el tamaño máximo de cada equipo
        for (int i = 0; i < cantidadEquipos; i++) {
            // cantidadEquipos is ceil(players / size): 7 players with size 3 give 3 teams. Size
            // must be at least 1, and the request handler limits it to 1..20.
            String nombreEquipo = generarNombreEquipo(i + 1);
            crearEquipo(servidor, nombreEquipo, tamanoEquipo);
        }

        // Mezclar la lista de jugadores aleatoriamente
        List<class_3222> jugadoresMezclados = new ArrayList<>(listaJugadores);
        // Shuffling a copy leaves the server's player list untouched.
        Collections.shuffle(jugadoresMezclados, generador);

        // Crear estructuras temporales para equipos
        Map<String, List<String>> equiposPorNombre = new HashMap<>();
        int indiceEquipo = 0;

        // Players are dealt round-robin, so team sizes differ by at most one and can stay below
        // the limit: 7 players in 3 teams give 3, 2 and 2.
        for (class_3222 jugador : jugadoresMezclados) {
            // Asignar jugador a un equipo
            String nombreEquipo = generarNombreEquipo((indiceEquipo % cantidadEquipos) + 1);

            // Agregar el jugador a su equipo
            equiposPorNombre
                    .computeIfAbsent(nombreEquipo, k -> new ArrayList<>())
                    .add(jugador.method_5477().getString());
            indiceEquipo++;
        }

        // Enviar información de los nuevos equipos a cada jugador
        for (class_3222 jugador : jugadoresMezclados) {
            String nombreJugador = jugador.method_5477().getString();
            String equipoDelJugador = null;

            // Encontrar el equipo de este jugador
            for (Map.Entry<String, List<String>> entry : equiposPorNombre.entrySet()) {
                if (entry.getValue().contains(nombreJugador)) {
                    equipoDelJugador = entry.getKey();
                    break;
                }
            }

            if (equipoDelJugador != null) {
                List<String> miembros = equiposPorNombre.get(equipoDelJugador);

                // Actualizar datos en la GUI del jugador
                UtilidadesEquipo.notificarActualizacionEquipo(jugador, "team_size", String.valueOf(tamanoEquipo));
                // Each player gets team_size, team_name and team_members in this order, after the
                // clear_team sent at the start.
                UtilidadesEquipo.notificarActualizacionEquipo(jugador, "team_name", equipoDelJugador);

                // Formar lista de miembros y enviarla
                String miembrosStr = String.join(",", miembros);
                // Members are joined with commas, for example "p1,p2,p3".
                UtilidadesEquipo.notificarActualizacionEquipo(jugador, "team_members", miembrosStr);
            }
        }
    }

    /**
     * Elimina todos los equipos del servidor
     */
    public static void limpiarTodosLosEquipos(MinecraftServer servidor) {
        // Informar a todos los jugadores sobre la limpieza de equipos
        for (class_3222 jugador : servidor.method_3760().method_14571()) {
            // Clients are told before the map is cleared. In distribuirJugadoresEnEquipos this
            // clear_team reaches players ahead of their new team data.
            UtilidadesEquipo.notificarActualizacionEquipo(jugador, "clear_team", "");
        }

        tamanosEquipos.clear();
    }

    // Obtiene el tamaño máximo de un equipo por su nombre
    public static int obtenerTamanoEquipo(String nombreEquipo) {
        // Unknown or cleared teams report 0.
        return tamanosEquipos.getOrDefault(nombreEquipo, 0);
    }

    // Genera un nombre para un equipo basado en un número
    private static String generarNombreEquipo(int numero) {
        return "Equipo " + numero;
    }
}
