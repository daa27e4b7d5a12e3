/*
 * Checks that booting the mod through Host has registered its network payload types, its server
 * receiver and its resource pack, and that the datagen entrypoint adds one pack. The payload and
 * receiver checks work by asking the registries to accept a second registration, so they pass only
 * once the entrypoints have run. The pack check reads textures through the client's resource
 * manager, so the pack must be both listed and readable.
 */
package com.talmevan.hispanoutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmevan.hispanoutils.equipos.EquipoPayload;
import com.talmevan.hispanoutils.equipos.EquipoRequestPayload;
import com.talmevan.hispanoutils.networking.AnimationPayload;
import com.talmevan.hispanoutils.networking.TransitionPayload;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

class StartupTest {

    @Test
    void entrypointsRegisterPayloadTypesReceiverAndPack() {
        // Host.client() boots the mod at most once per JVM, so the registrations below already
        // exist when the asserts run.
        class_3300 resources = Host.client().method_1478();

        // Registering again fails only because the entrypoints registered them already.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playS2C().register(TransitionPayload.ID, TransitionPayload.CODEC));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playS2C().register(EquipoPayload.ID, EquipoPayload.CODEC));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playS2C().register(AnimationPayload.ID, AnimationPayload.CODEC));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playC2S().register(EquipoRequestPayload.ID, EquipoRequestPayload.CODEC));
        // Encoding EquipoPayload through the C2S registry is expected to throw, which shows that
        // the type is registered only in the server-to-client direction.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playC2S().encode(new EquipoPayload("clear_team", "")));
        // A false result means a receiver for EquipoRequestPayload was already registered.
        assertFalse(ServerPlayNetworking.registerGlobalReceiver(EquipoRequestPayload.ID, (payload, context) -> { }));

        // Exactly one pack is registered, and it comes from the resourcepacks/output directory.
        assertEquals(1, ResourceManagerHelper.PACKS.size());
        assertTrue(ResourceManagerHelper.PACKS.get(0).endsWith("resourcepacks/output"));
        // The three galletita frames are the ones that AnimationsTest counts when it builds an
        // animation from that folder.
        for (String art : new String[] {"hispano.png", "galletita/muerte_000.png", "galletita/muerte_001.png", "galletita/muerte_002.png"}) {
            assertTrue(resources.method_14486(class_2960.method_60655("hispanoutils", "textures/" + art)).isPresent(), art);
        }
    }

    @Test
    void datagenEntrypointCreatesItsPack() {
        FabricDataGenerator generator = new FabricDataGenerator();
        // Each fabric-datagen entrypoint runs against a fresh generator, so a pack count of 1 is
        // the total that all of them add.
        FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                .forEach(entry -> entry.onInitializeDataGenerator(generator));
        assertEquals(1, generator.packs.size());
    }
}
