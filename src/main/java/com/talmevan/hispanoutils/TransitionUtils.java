package com.talmevan.hispanoutils;

import com.talmevan.hispanoutils.networking.TransitionPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Utilidades para Transiciones
 */
public class TransitionUtils {

	/**
	 * Envía paquete de transición a un jugador
	 *
	 * @param player Jugador destinatario
	 * @param transitionType Tipo de transición (ej: "cube", "example")
	 * @param parameters Parámetros (ej: "in=40 hold=10 out=30 color=#000000")
	 */
	public static void sendTransitionPacket(class_3222 player, String transitionType, String parameters) {
		TransitionPayload payload = new TransitionPayload(transitionType, parameters);
		// The player must be connected with the mod present, since the payload type is only known
		// to clients that registered it.
		ServerPlayNetworking.send(player, payload);
	}

	/**
	 * Envía paquete de transición a todos los jugadores del servidor
	 */
	public static void sendTransitionPacketToAll(MinecraftServer server, String transitionType, String parameters) {
		// Iterates every online player; each gets its own packet with the same type and
		// parameters.
		for (class_3222 player : server.method_3760().method_14571()) {
			sendTransitionPacket(player, transitionType, parameters);
		}
	}
}
