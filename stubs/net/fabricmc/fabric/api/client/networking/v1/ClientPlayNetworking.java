// Stand-in for Fabric API's client networking (the host). Receiving decodes the bytes with the
// server-to-client codec and calls the registered receiver; sending needs a connection and hands
// the encoded bytes to the integrated server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_9129 buf = PayloadTypeRegistry.playC2S().encode(payload);
        ServerPlayNetworking.receive(client.method_1562().player, payload.method_56479().comp_2242(), buf);
    }

    /** The bytes of one server-to-client packet arrive at this client. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 channel, class_9129 buf) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(channel, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        // The receiver runs at once on the calling thread here; Fabric API runs it on the client
        // thread.
        if (handler != null) {
            handler.receive(payload, class_310::method_1551);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
