/*
 * Tests the team requests end to end through the host stubs. Each request encodes an
 * EquipoRequestPayload with the client-to-server codec, delivers it to the server as the named
 * player, then ticks the Host once. Assertions read the EquipoPayload messages recorded in each
 * server player's sent list, the local client's TeamInterface state and the sizes kept by
 * GestorEquipos. Host.reset before every test gives each one the same starting players and no
 * teams.
 */
package com.talmevan.hispanoutils.equipos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmevan.hispanoutils.Host;
import com.talmevan.hispanoutils.client.equipos.TeamClient;
import com.talmevan.hispanoutils.client.equipos.TeamInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_742;
import net.minecraft.class_8710;

class EquiposTest {
    private final TeamInterface team = TeamInterface.INSTANCE;

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** The local player's client sends a team request, and the server handles it on its tick. */
    private static void request(String command, String parameter) {
        request("Jugador1", command, parameter);
    }

    private static void request(String sender, String command, String parameter) {
        ServerPlayNetworking.receive(Host.player(sender), EquipoRequestPayload.ID.comp_2242(),
                PayloadTypeRegistry.playC2S().encode(new EquipoRequestPayload(command, parameter)));
        Host.tick(1);
    }

    /**
     * Scans every payload in order, so a later match overwrites an earlier one and the latest
     * value for the operation wins; gives null when none was sent.
     */
    private static String last(List<class_8710> sent, String operation) {
        String data = null;
        for (class_8710 payload : sent) {
            if (payload instanceof EquipoPayload p && p.operationType().equals(operation)) data = p.operationData();
        }
        return data;
    }

    @Test
    void distributeMakesTeamsOfAtMostTheSizeAndTellsEveryClient() {
        List<class_3222> players = Host.client().server.method_3760().method_14571();
        assertEquals(5, players.size());
        // Emptying the lists first means last() sees only what this distribution sent.
        players.forEach(p -> p.sent.clear());
        request("distribute", "2");

        Map<String, List<String>> teams = new HashMap<>();
        Set<String> placed = new HashSet<>();
        for (class_3222 player : players) {
            String name = player.method_5477().getString();
            String teamName = last(player.sent, "team_name");
            List<String> members = Arrays.asList(last(player.sent, "team_members").split(","));
            assertEquals("2", last(player.sent, "team_size"));
            assertTrue(members.contains(name));
            // On a team's first member getOrDefault returns the list itself, so the check passes;
            // every later member of that team must report an equal list, order included.
            assertEquals(members, teams.getOrDefault(teamName, members));
            teams.put(teamName, members);
            placed.add(name);
        }
        // Five players with at most two per team give ceil(5 / 2) = 3 teams.
        assertEquals(Set.of("Equipo 1", "Equipo 2", "Equipo 3"), teams.keySet());
        assertTrue(teams.values().stream().allMatch(members -> members.size() <= 2));
        assertEquals(5, placed.size());
        // The stored size is the requested maximum of 2, even for the last team.
        assertEquals(2, GestorEquipos.obtenerTamanoEquipo("Equipo 3"));

        String mine = last(Host.player("Jugador1").sent, "team_name");
        assertEquals(mine, team.getCurrentTeamName());
        teams.get(mine).forEach(member -> assertTrue(team.isTeamMember(member)));

        // Zero, 21 and a non-number are each expected to send Jugador1 nothing, so they are
        // ignored rather than partly applied; the team check after the loop confirms the state is
        // unchanged.
        for (String bad : new String[] {"0", "21", "x"}) {
            int sent = Host.player("Jugador1").sent.size();
            request("distribute", bad);
            assertEquals(sent, Host.player("Jugador1").sent.size(), bad);
        }
        assertEquals(mine, team.getCurrentTeamName());
    }

    @Test
    void clearEmptiesTheLocalTeam() {
        request("distribute", "2");
        assertTrue(team.hasTeamMembers());
        // A clear sent by another player must leave the local client's team in place.
        request("Jugador2", "clear", "");
        assertTrue(team.hasTeamMembers());
        request("clear", "");
        assertEquals("", team.getCurrentTeamName());
        assertFalse(team.hasTeamMembers());
        // After a clear the stored size of a former team reads 0.
        assertEquals(0, GestorEquipos.obtenerTamanoEquipo("Equipo 1"));
    }

    @Test
    void clientRequestsReachTheServerOnlyWhileConnected() {
        class_310 client = Host.client();
        // This goes through TeamClient's own send path; a size of 5 fits all five players into one
        // team.
        TeamClient.requestTeamDistribution(5);
        Host.tick(1);
        assertEquals("Equipo 1", team.getCurrentTeamName());

        class_742 me = client.field_1724;
        // With field_1724 null the cleanup request is expected to go nowhere; restoring it before
        // the tick means only the dropped request explains the unchanged team.
        client.field_1724 = null;
        TeamClient.requestTeamCleanup();
        client.field_1724 = me;
        Host.tick(1);
        assertEquals("Equipo 1", team.getCurrentTeamName());

        TeamClient.requestTeamCleanup();
        Host.tick(1);
        assertEquals("", team.getCurrentTeamName());
    }
}
