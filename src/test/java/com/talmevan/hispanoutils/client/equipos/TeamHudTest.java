/*
 * Exercises the client team features: the HUD cards that EquipoPayload operations fill,
 * TeamGlowManager's glow toggle and its teammate and colour lookups, and TeamDataUtil's byte
 * decoding. Server-sent operations go through Host and take effect on the next tick. HUD checks
 * sample pixels near the right edge of Host.frame(). Glow lookups are checked first with
 * server-sent team data, then, once that is cleared, with teams assigned directly on the player
 * objects.
 */
package com.talmevan.hispanoutils.client.equipos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmevan.hispanoutils.Host;
import com.talmevan.hispanoutils.equipos.EquipoPayload;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_124;
import net.minecraft.class_268;
import net.minecraft.class_304;
import net.minecraft.class_742;

class TeamHudTest {
    private final TeamGlowManager glow = TeamGlowManager.INSTANCE;

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** The server sends a team operation; the client handles it on its next tick. */
    private static void team(String operation, String data) {
        Host.send(new EquipoPayload(operation, data));
        Host.tick(1);
    }

    /** Whether the card in slot i (24 px apart from y = 5) is drawn at the right edge. */
    private static boolean card(int slot) {
        // Samples (954, 10 + 24 × slot), so slot 0 is checked at y 10 and slot 4 at y 106; any
        // non-zero pixel counts as a drawn card.
        return Host.frame().getRGB(954, 10 + slot * 24) != 0;
    }

    private static class_742 inWorld(String name) {
        return Host.client().field_1687.method_18456().stream()
                .filter(p -> p.method_5477().getString().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void hudDrawsACardPerTeammateWhiteWhenOnlineGreyOtherwise() {
        team("team_name", "Equipo 2");
        team("team_members", "Jugador1,Jugador2,Fantasma");
        team("hud_enable", "");
        // Three names give only two cards: the local Jugador1 gets no card. Online Jugador2 is
        // drawn white in slot 0, and Fantasma, who is not online, grey in slot 1. Column 955 lies
        // just past the card edge.
        var frame = Host.frame();
        assertEquals(0, frame.getRGB(955, 10));
        assertEquals(0xFFFFFFFF, frame.getRGB(904, 13));
        assertEquals(0xFF888888, frame.getRGB(904, 37));
        assertFalse(card(2));

        team("team_members", "Jugador2,Jugador3,Jugador4,Jugador5,Fantasma,Otro");
        // Six names, none of them the local player, but only slots 0 to 4 are drawn, so the HUD
        // shows at most five cards.
        assertTrue(card(4));
        assertFalse(card(5));

        // hud_disable hides the cards and hud_enable brings them back; clear_team then removes the
        // member list.
        team("hud_disable", "");
        assertFalse(card(0));
        team("hud_enable", "");
        team("team_members", "Jugador2");
        assertTrue(card(0));
        team("clear_team", "");
        assertFalse(card(0));

        // add_member data is "team|player|size"; the card is checked only after 20 more ticks, and
        // remove_member takes it away the same way.
        team("add_member", "Equipo 2|Jugador3|2");
        Host.tick(20);
        assertTrue(card(0));
        team("remove_member", "Equipo 2|Jugador3|2");
        Host.tick(20);
        assertFalse(card(0));
    }

    @Test
    void glowKeyTogglesAndTeammatesAndColourComeFromTheServerThenTheScoreboard() {
        // Each press of this key code toggles glow on the following tick.
        class_304.press(342);
        Host.tick(1);
        assertTrue(glow.isGlowActive());
        class_304.press(342);
        Host.tick(1);
        assertFalse(glow.isGlowActive());

        class_742 me = Host.client().field_1724;
        class_742 second = inWorld("Jugador2");
        class_742 third = inWorld("Jugador3");
        team("team_name", "Equipo 10");
        team("team_members", "Jugador1,Jugador2");
        // Teammates come from the server's member list, and the local player is never counted as
        // one; this team's colour is 0x5555FF.
        assertTrue(glow.isTeammate(second));
        assertFalse(glow.isTeammate(third));
        assertFalse(glow.isTeammate(me));
        assertEquals(0x5555FF, glow.getTeamColor());

        team("clear_team", "");
        class_268 azul = new class_268("azul");
        azul.color = class_124.field_1062;
        me.team = azul;
        third.team = azul;
        // After clear_team, the lookup falls back to the team set on the players: Jugador3 shares
        // the local player's team and Jugador2 has none. The colour is read again on each call, so
        // changing azul.color changes the result.
        try {
            assertTrue(glow.isTeammate(third));
            assertFalse(glow.isTeammate(second));
            assertFalse(glow.isTeammate(me));
            assertEquals(0x00AAAA, glow.getTeamColor());
            azul.color = class_124.field_1070;
            assertEquals(0x55FF55, glow.getTeamColor());
        } finally {
            // The teams are cleared in finally so that later tests on the same shared client do
            // not see them.
            me.team = null;
            third.team = null;
        }
    }

    /**
     * Each string is prefixed by its byte length as one byte. That equals a VarInt only for
     * lengths under 128, which holds for these test strings.
     */
    private static byte[] strings(String... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length);
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }

    @Test
    void teamDataReadsTwoVarIntStringsOrGivesNull() {
        // The second string splits on '|' into team, player and size, and the size is parsed to
        // the int 2.
        TeamDataUtil.TeamData data = TeamDataUtil.fromBytes(strings("add_member", "Equipo 1|Jugador2|2"));
        assertEquals(List.of("add_member", "Equipo 1", "Jugador2", 2),
                List.of(data.getOperation(), data.getTeamName(), data.getPlayerName(), data.getTeamSize()));
        // Five 0x80 bytes each carry the continuation bit, so the length VarInt runs past five
        // bytes and decoding gives null.
        assertNull(TeamDataUtil.fromBytes(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 1}));
        // A non-numeric size gives null, as does a buffer cut three bytes short.
        assertNull(TeamDataUtil.fromBytes(strings("add_member", "Equipo 1|Jugador2|dos")));
        byte[] whole = strings("add_member", "Equipo 1|Jugador2|2");
        assertNull(TeamDataUtil.fromBytes(Arrays.copyOf(whole, whole.length - 3)));
        assertNotEquals(null, TeamDataUtil.fromBytes(whole));
    }
}
