package com.talmevan.hispanoutils.client.equipos;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_268;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class TeamGlowManager {
    public static final TeamGlowManager INSTANCE = new TeamGlowManager();

    /**
     * Volatile so toggles made on one thread are seen by render code on another.
     */
    private volatile boolean glowActive = false;

    // ===== COLORES RGB =====
    private static final int DEFAULT_TEAM_COLOR = 0x55FF55; // Verde por defecto

    private static final int[] TEAM_COLORS = {
            0x55FF55,  // Equipo 1: Verde
            0x5555FF,  // Equipo 2: Azul
            0xFF5555,  // Equipo 3: Rojo
            0xFFFF55,  // Equipo 4: Amarillo
            0xFF55FF,  // Equipo 5: Rosa
            0x55FFFF,  // Equipo 6: Cian
            0xFFAA00,  // Equipo 7: Naranja
            0xAA00AA   // Equipo 8: Púrpura
    };
    // =======================

    public boolean isGlowActive() {
        return glowActive;
    }

    public void toggle() {
        this.glowActive = !this.glowActive;
    }

    public void setActive(boolean active) {
        this.glowActive = active;
    }

    public boolean isTeammate(class_1657 entity) {
        class_310 client = class_310.method_1551();
        // The local player is never a teammate of itself.
        if (client.field_1724 == null || entity == client.field_1724) return false;

        // Evitar brillo en uno mismo (doble verificación por nombre)
        String entityName = entity.method_5477().getString().replaceAll("§[0-9a-fk-or]", "").trim();
        String localName = client.field_1724.method_5477().getString().replaceAll("§[0-9a-fk-or]", "").trim();

        if (entityName.equalsIgnoreCase(localName)) {
            return false;
        }

        // Verificar si hay equipos activos enviados por el servidor
        TeamInterface interfaz = TeamInterface.INSTANCE;
        // A server-sent team list takes priority; when present the scoreboard is never consulted.
        if (interfaz.hasTeamMembers()) {
            return interfaz.isTeamMember(entityName);
        }

        // Fallback: comparar los equipos del scoreboard por nombre
        class_268 localTeam = client.field_1724.method_5781();
        class_268 entityTeam = entity.method_5781();

        if (localTeam != null && entityTeam != null) {
            // Scoreboard teams match by their name, not by object identity.
            return localTeam.method_1197().equals(entityTeam.method_1197());
        }

        return false;
    }

    /**
     * Método para obtener el color del equipo actual
     */
    public int getTeamColor() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return DEFAULT_TEAM_COLOR;

        // Primero intentar con el equipo recibido del servidor
        TeamInterface interfaz = TeamInterface.INSTANCE;
        String teamName = interfaz.getCurrentTeamName();

        if (teamName != null && !teamName.isEmpty()) {
            // Extraer número del equipo del nombre
            try {
                // The team number is the last whitespace-separated word, so a single word falls
                // through to the scoreboard.
                String[] parts = teamName.split("\\s+");
                if (parts.length >= 2) {
                    int teamNumber = Integer.parseInt(parts[parts.length - 1]);
                    // floorMod wraps any number into the palette: team 1 gives index 0, team 9
                    // gives 0 again, team 0 gives 7.
                    int colorIndex = Math.floorMod(teamNumber - 1, TEAM_COLORS.length);
                    return TEAM_COLORS[colorIndex];
                }
            } catch (NumberFormatException e) {
                // Sin número válido: se usa el equipo del scoreboard
            }
        }

        // Fallback: usar equipo de scoreboard estándar
        class_268 team = client.field_1724.method_5781();
        if (team != null) {
            class_124 color = team.method_1202();
            // Formatting entries without a colour value fall back to the default green.
            if (color != null && color.method_532() != null) {
                return color.method_532();
            }
        }

        return DEFAULT_TEAM_COLOR;
    }

}
