/*
 * Serializes weathering data into packet buffers and sends them from the server to players on two
 * channels. sendRegistrySync writes each registered SkinEffect's definition for one player.
 * syncToClients writes one entity's per-layer dirt values, fixed effect levels and mask indices,
 * shake intensity, a level and mask per registered effect, and two disable flags. It then sends
 * copies to tracking players, and to the entity itself when it is a class_3222. Both buffers are
 * flat sequences with count prefixes, so a reader must consume fields in exactly this order.
 */
package com.example.weathering.network;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;

import java.util.Collection;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class WeatheringNetworking {
    /**
     * Channel for the per-entity state packet built by syncToClients; REGISTRY_SYNC_ID carries the
     * effect definitions from sendRegistrySync.
     */
    public static final class_2960 SYNC_ID = new class_2960("skin_weathering", "sync");
    public static final class_2960 REGISTRY_SYNC_ID = new class_2960("skin_weathering", "registry_sync");

    public static void sendRegistrySync(class_3222 player) {
        class_2540 buf = PacketByteBufs.create();
        Collection<SkinEffect> effects = SkinEffectRegistry.getAll();
        
        // The leading count tells the reader how many effect records follow, and each record nests
        // its own texture count, so an effect with no mask textures writes a 0 and nothing more.
        buf.writeInt(effects.size());
        for (SkinEffect effect : effects) {
            buf.method_10812(effect.getId());
            
            // Writing mask textures list
            buf.writeInt(effect.getMaskTextures().size());
            for (class_2960 tex : effect.getMaskTextures()) {
                buf.method_10812(tex);
            }
            
            buf.writeInt(effect.getDefaultColor());
            buf.writeFloat(effect.getScale());
            buf.writeBoolean(effect.isUseAdaptiveColor());
            // The blend mode travels as its enum constant name, so both sides must share the same
            // constant names.
            buf.method_10814(effect.getBlendMode().name());
            buf.writeBoolean(effect.isHideOuterLayers());
        }

        ServerPlayNetworking.send(player, REGISTRY_SYNC_ID, buf);
    }

    /**
     * Builds one snapshot of the entity's weathering state and sends a copy of it to every
     * recipient.
     */
    public static void syncToClients(class_1309 entity) {
        if (entity.method_37908().method_8608()) return;

        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(entity.method_5628());
        UUID uuid = entity.method_5667();
        
        // Each of these loops writes exactly four values for slots 0 to 3, with no count prefix,
        // so the reader must assume four.
        for (int i = 0; i < 4; i++) {
            buf.writeFloat(WeatheringDataManager.getDirtLayer(uuid, i));
        }
        buf.writeFloat(WeatheringDataManager.getBlood(uuid));
        buf.writeFloat(WeatheringDataManager.getWetness(uuid));
        buf.writeFloat(WeatheringDataManager.getCharred(uuid));
        buf.writeFloat(WeatheringDataManager.getFrost(uuid));
        
        buf.writeInt(WeatheringDataManager.getDirtType(uuid));
        for (int i = 0; i < 4; i++) {
            buf.writeInt(WeatheringDataManager.getDirtLayerMask(uuid, i));
        }
        for (int i = 0; i < 4; i++) {
            buf.writeInt(WeatheringDataManager.getLayerBiomeType(uuid, i));
        }
        for (int i = 0; i < 4; i++) {
            buf.writeInt(WeatheringDataManager.getLayerOrder(uuid, i));
        }
        
        buf.writeInt(WeatheringDataManager.getBloodMaskIndex(uuid));
        buf.writeInt(WeatheringDataManager.getWetMaskIndex(uuid));
        buf.writeInt(WeatheringDataManager.getCharMaskIndex(uuid));
        buf.writeInt(WeatheringDataManager.getFrostMaskIndex(uuid));

        buf.writeFloat(WeatheringDataManager.getShakeIntensity(uuid));

        // Data syncing for Mod API Dynamic Effects
        Collection<SkinEffect> registeredEffects = SkinEffectRegistry.getAll();
        buf.writeInt(registeredEffects.size());
        for (SkinEffect effect : registeredEffects) {
            class_2960 id = effect.getId();
            buf.method_10812(id);
            buf.writeFloat(WeatheringDataManager.getDynamicEffectLevel(uuid, id));
            buf.writeInt(WeatheringDataManager.getDynamicEffectMask(uuid, id));
        }

        buf.writeBoolean(WeatheringDataManager.isBreathingDisabled(uuid));
        buf.writeBoolean(WeatheringDataManager.isShakeDisabled(uuid));

        // Each send gets its own copy of the finished buffer, so no two sends share one read
        // position, and buf itself is never sent.
        for (class_3222 player : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(player, SYNC_ID, PacketByteBufs.copy(buf));
        }

        if (entity instanceof class_3222 player) {
            ServerPlayNetworking.send(player, SYNC_ID, PacketByteBufs.copy(buf));
        }
    }
}
