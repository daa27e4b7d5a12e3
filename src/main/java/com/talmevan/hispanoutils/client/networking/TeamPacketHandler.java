/*
 * Receives team payloads from the server and applies each to the shared TeamInterface instance
 * inside a task run on the client. The payload's operation type selects the change, from size,
 * name and member updates to HUD toggling and clearing, and its data string carries the argument
 * in a format that depends on the operation.
 */
package com.talmevan.hispanoutils.client.networking;

import com.talmevan.hispanoutils.client.equipos.TeamInterface;
import com.talmevan.hispanoutils.equipos.EquipoPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public class TeamPacketHandler {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(EquipoPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                processTeamUpdate(payload);
            });
        });
    }

    private static void processTeamUpdate(EquipoPayload payload) {
        TeamInterface interfaz = TeamInterface.INSTANCE;

        switch (payload.operationType()) {
            case "team_size":
                try {
                    // A non-numeric size is logged and the expected size is left unchanged.
                    int size = Integer.parseInt(payload.operationData());
                    interfaz.updateExpectedSize(size);
                } catch (NumberFormatException e) {
                    System.err.println("Error parsing team size: " + payload.operationData());
                }
                break;

            case "team_name":
                interfaz.updateTeamName(payload.operationData());
                break;

            case "team_members":
                String membersData = payload.operationData();
                // A null or empty member list clears the members instead of setting an empty
                // array; otherwise names are split on commas as sent, without trimming.
                if (membersData != null && !membersData.isEmpty()) {
                    String[] members = membersData.split(",");
                    interfaz.updateTeamMembers(members);
                } else {
                    interfaz.clearTeamMembers();
                }
                break;

            case "add_member":
                // The data is split on the pipe character and only the second field is used, e.g.
                // x|Alex adds Alex; the string must hold at least one pipe.
                interfaz.addTeamMember(payload.operationData().split("\\|")[1]);
                break;

            case "remove_member":
                // Uses the same data format as add_member.
                interfaz.removeTeamMember(payload.operationData().split("\\|")[1]);
                break;

            case "hud_enable":
                interfaz.activateHUD();
                break;

            case "hud_disable":
                interfaz.deactivateHUD();
                break;

            case "clear_team":
                interfaz.clearTeamInfo();
                break;

            default:
                System.err.println("Operación de equipo desconocida: " + payload.operationType());
                break;
        }
    }
}
