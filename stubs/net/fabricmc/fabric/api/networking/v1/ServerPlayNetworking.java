// Stand-in for Fabric API's server networking (the host). Sending encodes the payload with its
// registered codec and hands the bytes to the player's client, if that client runs here;
// receiving decodes with the client-to-server codec and calls the registered receiver.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_2960 channel = payload.method_56479().comp_2242();
        class_9129 buf = PayloadTypeRegistry.playS2C().encode(payload);
        player.sent.add(payload);
        if (player.client != null) {
            ClientPlayNetworking.receive(channel, buf);
        }
    }

    /** The bytes of one client-to-server packet arrive from the player's client. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_2960 channel, class_9129 buf) {
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(channel, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (handler != null) {
            // The receiver runs at once on the calling thread here; Fabric API runs it on the
            // server thread.
            handler.receive(payload, () -> player);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
