// Stand-in for Minecraft (the host): PacketCodecs; field_48554 is the string codec, a VarInt
// length and then the UTF-8 bytes.
package net.minecraft;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    public static final class_9139<class_9129, String> field_48554 = class_9139.method_56438(
            (value, buf) -> {
                // No length limit here, while Minecraft's string codec rejects strings over 32767
                // characters.
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                buf.method_10804(bytes.length);
                buf.method_52983(bytes);
            },
            buf -> {
                byte[] bytes = new byte[buf.method_10816()];
                buf.method_52979(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });

    private class_9135() {}
}
