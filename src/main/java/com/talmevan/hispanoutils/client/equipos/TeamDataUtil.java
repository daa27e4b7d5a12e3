/*
 * Decodes a byte array into an immutable TeamData holder. The input is two UTF-8 strings, each
 * prefixed with its length as a varint: the operation, then a pipe-separated
 * teamName|playerName|teamSize. Any decoding or parsing failure yields null rather than an
 * exception.
 */
package com.talmevan.hispanoutils.client.equipos;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Utilidad para el procesamiento de datos de equipos
 */
@Environment(EnvType.CLIENT)
public class TeamDataUtil {

    @Environment(EnvType.CLIENT)
    public static class TeamData {
        private final String operation;
        private final String teamName;
        private final String playerName;
        private final int teamSize;

        public TeamData(String operation, String teamName, String playerName, int teamSize) {
            this.operation = operation;
            this.teamName = teamName;
            this.playerName = playerName;
            this.teamSize = teamSize;
        }

        public String getOperation() {
            return operation;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getPlayerName() {
            return playerName;
        }

        public int getTeamSize() {
            return teamSize;
        }
    }

    /**
     * Example: bytes 03 "add" 05 "A|B|4" give operation "add", team "A", player "B", size 4.
     * Missing fields default to "" or 0; since split drops trailing empties, "A||" gives player ""
     * and size 0. Truncated input, a negative length or a non-numeric size all end in null, and
     * bytes after the second string are ignored.
     */
    public static TeamData fromBytes(byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Leer operación
            int operationLength = readVarInt(dis);
            byte[] operationBytes = new byte[operationLength];
            dis.readFully(operationBytes);
            String operation = new String(operationBytes, StandardCharsets.UTF_8);

            // Leer información del equipo
            int dataLength = readVarInt(dis);
            byte[] dataBytes = new byte[dataLength];
            dis.readFully(dataBytes);
            String teamData = new String(dataBytes, StandardCharsets.UTF_8);

            // Parsear datos del equipo (teamName|playerName|teamSize)
            String[] parts = teamData.split("\\|");
            String teamName = parts.length > 0 ? parts[0] : "";
            String playerName = parts.length > 1 ? parts[1] : "";
            // A non-numeric third field throws NumberFormatException, caught below.
            int teamSize = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

            return new TeamData(operation, teamName, playerName, teamSize);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads 7-bit groups, lowest first, while the high bit is set; bytes AC 02 give 0x2C | (0x02
     * << 7) = 300. At most five bytes are accepted; a fifth byte with its high bit set throws.
     */
    private static int readVarInt(DataInputStream dis) throws IOException {
        int value = 0;
        int position = 0;
        byte currentByte;

        do {
            currentByte = dis.readByte();
            value |= (currentByte & 0x7F) << position;

            if ((currentByte & 0x80) == 0) break;

            position += 7;
            if (position >= 32) {
                throw new RuntimeException("VarInt too long");
            }
        } while (true);

        return value;
    }
}
