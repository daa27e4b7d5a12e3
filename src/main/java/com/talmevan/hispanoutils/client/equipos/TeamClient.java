/*
 * Sends team commands to the server as an EquipoRequestPayload carrying a command word and a text
 * parameter; the public methods only choose those two values.
 */
package com.talmevan.hispanoutils.client.equipos;

import com.talmevan.hispanoutils.equipos.EquipoRequestPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class TeamClient {

    /**
     * Solicitar distribución de equipos
     */
    public static void requestTeamDistribution(int teamSize) {
        // The size travels as decimal text, e.g. 4 becomes "4".
        sendRequest("distribute", String.valueOf(teamSize));
    }

    /**
     * Solicitar limpieza de datos de equipos
     */
    public static void requestTeamCleanup() {
        // No parameter is needed, so an empty string is sent.
        sendRequest("clear", "");
    }

    /**
     * Enviar solicitud al servidor
     */
    private static void sendRequest(String command, String parameter) {
        class_310 client = class_310.method_1551();
        // When method_1562 returns null, the request is dropped without notice.
        if (client.method_1562() != null) {
            ClientPlayNetworking.send(new EquipoRequestPayload(command, parameter));
        }
    }
}
