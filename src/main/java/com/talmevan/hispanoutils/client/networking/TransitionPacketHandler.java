/*
 * Receives transition payloads from the server and, inside a task run on the client, logs a short
 * summary and then starts the transition through the client's shared transition handler.
 */
package com.talmevan.hispanoutils.client.networking;

import com.talmevan.hispanoutils.client.HispanoutilsClient;
import com.talmevan.hispanoutils.client.debug.AgentDebugLog;
import com.talmevan.hispanoutils.networking.TransitionPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public class TransitionPacketHandler {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(TransitionPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The empty-string substitute serves only the log line; startTransition still
                // receives the original value, which may be null.
                String raw = payload.parameters() == null ? "" : payload.parameters();
                // Only the type, the parameter length and whether logo= appears are logged, never
                // the parameter text itself.
                AgentDebugLog.log("H5", "TransitionPacketHandler", "payload",
                    AgentDebugLog.kv("type", payload.transitionType()) + "," +
                    AgentDebugLog.kv("paramsLen", raw.length()) + "," +
                    AgentDebugLog.kv("hasLogo", raw.contains("logo=")));
                HispanoutilsClient.TRANSITION_HANDLER.startTransition(
                    payload.transitionType(),
                    payload.parameters()
                );
            });
        });
    }
}
