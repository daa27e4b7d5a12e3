// Stand-in for Fabric API's networking (the host): the codec registered for each payload id, one
// registry for each direction. Encoding or decoding an unregistered type fails.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();

    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    /**
     * Minecraft's Fabric API returns the registered type and codec here; this stub returns
     * nothing. Its encode and decode are extras that the public registry lacks.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered!");
        }
    }

    public class_9129 encode(class_8710 payload) {
        class_9129 buf = new class_9129();
        codec(payload.method_56479().comp_2242()).encode(buf, payload);
        return buf;
    }

    public class_8710 decode(class_2960 channel, class_9129 buf) {
        return codec(channel).decode(buf);
    }

    @SuppressWarnings("unchecked")
    private class_9139<class_9129, class_8710> codec(class_2960 channel) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(channel);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + channel + " is not registered");
        }
        return codec;
    }
}
