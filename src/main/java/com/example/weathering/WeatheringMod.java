/*
 * Runs once at startup: the blood-drip particle type is created when the class loads, registered
 * under skin_weathering:blood_drip, and a join hook sends each joining player the skin-effect
 * registry. That same static instance is what gets spawned later, and the test looks up its id
 * from it.
 */
package com.example.weathering;

import com.example.weathering.network.WeatheringNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class WeatheringMod implements ModInitializer {
    /**
     * One instance for the whole game; registration and every later spawn must use this same
     * object.
     */
    public static final class_2400 BLOOD_DRIP_PARTICLE = FabricParticleTypes.simple();

    @Override
    // Registers the blood-drip particle type and sends the skin-effect registry to each joining player.
    public void onInitialize() {
        class_2378.method_10230(class_7923.field_41180, new class_2960("skin_weathering", "blood_drip"), BLOOD_DRIP_PARTICLE);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> WeatheringNetworking.sendRegistrySync(handler.field_14140));
    }
}
