/*
 * Sends a transition type and its parameters with a hand-written codec instead of a paired one.
 * Null fields are written as empty strings, so a decoded payload always holds non-null strings.
 * Each string is limited to 65535 encoded bytes, and this is checked on both write and read.
 */
package com.talmevan.hispanoutils.networking;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Transiciones hacia cliente.
 *
 * Codificación de cada cadena:
 * - VarInt(bytes.length)
 * - bytes UTF-8
 */
public record TransitionPayload(String transitionType, String parameters) implements class_8710 {

    public static final class_8710.class_9154<TransitionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("hispanoutils", "transition"));

    public static final class_9139<class_9129, TransitionPayload> CODEC =
            class_9139.method_56438(
                    (payload, buf) -> writePaperStyle(buf, payload),
                    TransitionPayload::readPaperStyle
            );

    /**
     * The limit counts UTF-8 bytes, not characters: 30000 two-byte characters make 60000 bytes and
     * pass, while 40000 make 80000 and fail.
     */
    private static final int MAX_STRING_BYTES = 65535;
    private static void writePaperStyle(class_9129 buf, TransitionPayload payload) {
        // Type goes before parameters, and readPaperStyle must read them in this order.
        writeUtf8VarInt(buf, payload.transitionType() != null ? payload.transitionType() : "");
        writeUtf8VarInt(buf, payload.parameters() != null ? payload.parameters() : "");
    }
    private static TransitionPayload readPaperStyle(class_9129 buf) {
        String type = readUtf8VarInt(buf);
        String params = readUtf8VarInt(buf);
        return new TransitionPayload(type, params);
    }
    private static void writeUtf8VarInt(class_9129 buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The size is checked before anything is written, so an oversize string throws without
        // writing a partial length to the buffer.
        if (b.length > MAX_STRING_BYTES) {
            throw new IllegalArgumentException("TransitionPayload string too long: " + b.length);
        }
        buf.method_10804(b.length);
        buf.method_52983(b);
    }
    private static String readUtf8VarInt(class_9129 buf) {
        int len = buf.method_10816();
        // A decoded VarInt can be negative or huge, so the length is checked before the array is
        // allocated.
        if (len < 0 || len > MAX_STRING_BYTES) {
            throw new IllegalArgumentException("Invalid TransitionPayload string length: " + len);
        }
        byte[] b = new byte[len];
        buf.method_52979(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
