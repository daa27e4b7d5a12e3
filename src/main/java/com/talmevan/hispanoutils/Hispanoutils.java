/*
 * Common entrypoint: it registers the mod's sounds, then pairs each payload ID with its codec so
 * those payloads can be encoded and decoded. Three payload types are registered for
 * server-to-client play traffic and one for client-to-server.
 */
package com.talmevan.hispanoutils;

import com.talmevan.hispanoutils.equipos.EquipoPayload;
import com.talmevan.hispanoutils.equipos.EquipoRequestHandler;
import com.talmevan.hispanoutils.equipos.EquipoRequestPayload;
import com.talmevan.hispanoutils.networking.AnimationPayload;
import com.talmevan.hispanoutils.networking.TransitionPayload;
import com.talmevan.hispanoutils.sounds.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class Hispanoutils implements ModInitializer {

	@Override
	public void onInitialize() {

        ModSounds.registerSounds();

        // Registrar tipos de payloads
        PayloadTypeRegistry.playS2C().register(TransitionPayload.ID, TransitionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EquipoPayload.ID, EquipoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AnimationPayload.ID, AnimationPayload.CODEC);
        // The client-to-server request type is registered before EquipoRequestHandler.register(),
        // which sets up handling for that payload.
        PayloadTypeRegistry.playC2S().register(EquipoRequestPayload.ID, EquipoRequestPayload.CODEC);
        
        // Registrar handlers de payloads C2S
        EquipoRequestHandler.register();
	}
}
