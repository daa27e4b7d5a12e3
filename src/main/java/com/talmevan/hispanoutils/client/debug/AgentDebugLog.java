/*
 * Appends one JSON object per call, as its own line, to a log file under the working directory and
 * also to a file of the same name in the directory held by method_1551's field_1697, when that
 * field is set and resolves to a different path. The identifier, location and message are escaped
 * through esc, but the data body is inserted verbatim, so it must already be valid JSON members;
 * the kv overloads build such members. Every Throwable is swallowed, so a failed write never
 * reaches the caller.
 */
package com.talmevan.hispanoutils.client.debug;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Log de depuración cliente: añade una línea JSON a {@code debug-f6523f.log}
 * en {@code user.dir} y en el directorio de ejecución del juego.
 */
@Environment(EnvType.CLIENT)
public final class AgentDebugLog {

    /**
     * Written into the sessionId field of every line.
     */
    private static final String SESSION = "f6523f";

    private AgentDebugLog() {}

    private static Path logPath() {
        // Falls back to "." when the user.dir property is unset.
        return Paths.get(System.getProperty("user.dir", "."), "debug-f6523f.log");
    }

    public static void log(String hypothesisId, String location, String message, String dataJsonInner) {
        try {
            long ts = System.currentTimeMillis();
            // Null or blank data gives an empty object, "data":{}.
            String inner = dataJsonInner == null || dataJsonInner.isBlank() ? "" : dataJsonInner;
            // %n ends each entry with the platform line separator, keeping one object per line.
            String line = String.format(
                    "{\"sessionId\":\"%s\",\"hypothesisId\":\"%s\",\"location\":\"%s\",\"message\":\"%s\",\"data\":{%s},\"timestamp\":%d}%n",
                    SESSION,
                    esc(hypothesisId),
                    esc(location),
                    esc(message),
                    inner,
                    ts);
            // CREATE plus APPEND makes the file on first use and only ever adds to its end.
            Files.writeString(logPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            class_310 mc = class_310.method_1551();
            // Without an instance or a set field_1697, only the working-directory copy is written.
            if (mc != null && mc.field_1697 != null) {
                Path run = mc.field_1697.toPath().resolve("debug-f6523f.log");
                // When the run directory is the working directory, the line is already there.
                if (!run.toAbsolutePath().normalize().equals(logPath().toAbsolutePath().normalize())) {
                    Files.writeString(run, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns "" for null, so a null argument becomes an empty JSON string.
     */
    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        // Backslashes, quotes and control characters are escaped; the same rule is used for kv
        // keys and string values.
        return Pattern.compile("[\\x00-\\x1f]").matcher(s.replace("\\", "\\\\").replace("\"", "\\\""))
                .replaceAll(m -> String.format("\\\\u%04x", (int) m.group().charAt(0)));
    }

    public static String kv(String k, String v) {
        return "\"" + esc(k) + "\":\"" + esc(v) + "\"";
    }

    /**
     * Numbers and booleans are written unquoted, e.g. kv("n", 3) gives "n":3.
     */
    public static String kv(String k, long v) {
        return "\"" + esc(k) + "\":" + v;
    }

    public static String kv(String k, int v) {
        return "\"" + esc(k) + "\":" + v;
    }

    public static String kv(String k, boolean v) {
        return "\"" + esc(k) + "\":" + v;
    }

    public static String kv(String k, float v) {
        return "\"" + esc(k) + "\":" + v;
    }
}
