/*
 * Carries weathering state from the server into client particles and entity rendering. A sync
 * receiver decodes one entity's dirt layers, effect levels and mask indices, sanitizes them on the
 * network thread, then hands them to the client thread through client.execute, which writes them
 * per UUID into WeatheringDataManager. Each world tick reads those values back for every player to
 * roll drip particles. A disconnect handler empties the stored maps and renderer caches, a second
 * receiver registers skin effects, and WeatheringFeatureRenderer is attached to the renderers of
 * three entity types, with masks loaded by a reload listener.
 */
package com.example.weathering;

import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.client.BloodDripParticle;
import com.example.weathering.client.WeatheringFeatureRenderer;
import com.example.weathering.network.WeatheringNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3886;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_912;

public class WeatheringModClient implements ClientModInitializer {

    @Override
    // Initializes weathering effects, particles, and synchronization.
    public void onInitializeClient() {
        // Registered for client resources, so loadMasks runs on every resource reload and not only
        // at startup; getFabricId gives Fabric the id of this listener.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() { return new class_2960("skin_weathering", "masks_loader"); }
            @Override
            public void method_14491(class_3300 manager) { WeatheringFeatureRenderer.loadMasks(manager); }
        });

        // Gives BLOOD_DRIP_PARTICLE a factory, which the method_8406 call in the blood branch
        // below needs to build the particle.
        ParticleFactoryRegistry.getInstance().register(WeatheringMod.BLOOD_DRIP_PARTICLE, BloodDripParticle.Factory::new);

        // Handles particle spawning logic.
        ClientTickEvents.END_WORLD_TICK.register((class_638 world) -> {
            // Read once per tick and shared by every player in the loop, so config changes take
            // effect on the next tick.
            WeatheringConfig config = WeatheringConfig.get();
            class_310 client = class_310.method_1551();

            for (class_742 player : world.method_18456()) {
                UUID uuid = player.method_5667();
                // client.field_1724 is null-checked before its UUID is compared, so isLocal is
                // false whenever it is absent.
                boolean isLocal = client.field_1724 != null && client.field_1724.method_5667().equals(uuid);
                // Nothing here depends on the loop's player, so every iteration gets the same
                // value; it only matters once combined with isLocal.
                boolean isFirstPerson = client.field_1690 != null && client.field_1690.method_31044().method_31034();

                if (isLocal && isFirstPerson && !config.showFirstPersonParticles) continue;

                float wetness = WeatheringDataManager.getWetness(uuid);
                float dirt = WeatheringDataManager.getDirt(uuid);
                float blood = WeatheringDataManager.getBlood(uuid);
                float frost = WeatheringDataManager.getFrost(uuid);

                // For the local player in first person every drip chance is cut to a quarter:
                // wetness 0.8 with wetnessDripChance 0.1 gives 0.08 per tick in third person but
                // 0.02 in first person.
                float intensityMod = 1.0f;
                if (isLocal && isFirstPerson) {
                    intensityMod = 0.25f;
                }

                double spawnX, spawnY, spawnZ;

                if (isLocal && isFirstPerson) {
                    // In radians, (-sin, cos) is the forward vector and (cos, sin) the
                    // perpendicular side vector. At yaw 0 forward is +Z and side is +X; at yaw 90
                    // forward is -X and side is +Z.
                    float yaw = (float) Math.toRadians(player.method_36454());

                    double sin = Math.sin(yaw);
                    double cos = Math.cos(yaw);

                    double fwdX = -sin;
                    double fwdZ = cos;

                    double rightX = cos;
                    double rightZ = sin;

                    // The random boolean picks which side of the body the drip appears on. With
                    // random doubles of 0.5, spreadSide is 0.68 and forwardOffset is 0.295.
                    double side = player.method_6051().method_43056() ? 1.0 : -1.0;
                    double spreadSide = 0.58 + player.method_6051().method_43058() * 0.2;

                    double forwardOffset = 0.22 + player.method_6051().method_43058() * 0.15;

                    // The position is offset sideways and then forward from the player. Yaw 0,
                    // side 1, spreadSide 0.68 and forwardOffset 0.3 give x + 0.68 and z + 0.3.
                    spawnX = player.method_23317() + (rightX * side * spreadSide) + (fwdX * forwardOffset);
                    spawnZ = player.method_23321() + (rightZ * side * spreadSide) + (fwdZ * forwardOffset);

                    // The drip starts 0.25 below method_23320, plus a random extra drop of up to
                    // 0.3 times the random double.
                    spawnY = player.method_23320() - 0.25 - (player.method_6051().method_43058() * 0.3);

                } else {
                    // In other views the drip is scattered in a box around the player, ±0.275 when
                    // the random double lies in [0,1), and 0.2 to 0.9 below method_23320
                    // vertically.
                    spawnX = player.method_23317() + (player.method_6051().method_43058() - 0.5D) * 0.55D;
                    spawnY = player.method_23320() - 0.20D - (player.method_6051().method_43058() * 0.7D);
                    spawnZ = player.method_23321() + (player.method_6051().method_43058() - 0.5D) * 0.55D;
                }

                // Wetness, dirt and frost share the 0.35 threshold and a per-tick chance of level
                // × configured chance × intensityMod. Each effect rolls on its own, so several can
                // spawn at the same point in one tick.
                if (wetness > 0.35f) {
                    float wetChance = config.wetnessDripChance * intensityMod;
                    if (player.method_6051().method_43057() < (wetness * wetChance)) {
                        world.method_8406(class_2398.field_18306, spawnX, spawnY, spawnZ, 0, 0, 0);
                    }
                }

                if (dirt > 0.35f) {
                    // Emits particles corresponding to the active dirt type.
                    float dirtChance = config.dirtDripChance * intensityMod;
                    if (player.method_6051().method_43057() < (dirt * dirtChance)) {
                        // Dirt types 1 to 3 pick specific block states; any other value, including
                        // 0, falls back to the last one. The chosen state is wrapped in a
                        // class_2388 particle.
                        int type = WeatheringDataManager.getDirtType(uuid);
                        class_2680 state;
                        if (type == 1) {
                            state = class_2246.field_10102.method_9564();
                        } else if (type == 2) {
                            state = class_2246.field_10255.method_9564();
                        } else if (type == 3) {
                            state = class_2246.field_10491.method_9564();
                        } else {
                            state = class_2246.field_10566.method_9564();
                        }

                        world.method_8406(new class_2388(class_2398.field_11206, state), spawnX, spawnY, spawnZ, 0, 0, 0);
                    }
                }

                // Emits blood particles dependent on current state or critical health.
                boolean isDying = player.method_6032() < (player.method_6063() * config.lowHpBleedingThreshold);
                // Blood is squared, so drips fall off quickly at low levels: blood 0.5 gives 0.25
                // × bloodDripChanceNormal, and blood 1.0 gives the full chance. While isDying is
                // true, bloodDripChanceLowHp replaces that value whatever the blood level is, even
                // 0.
                if (blood > 0.35f || isDying) {
                    float bloodChance = blood * blood * config.bloodDripChanceNormal;
                    float criticalChance = config.bloodDripChanceLowHp;

                    float finalChance = isDying ? criticalChance : bloodChance;
                    finalChance *= intensityMod;

                    if (player.method_6051().method_43057() < finalChance) {
                        world.method_8406(WeatheringMod.BLOOD_DRIP_PARTICLE, spawnX, spawnY, spawnZ, 0, 0, 0);
                    }
                }

                // Same level × chance × intensityMod roll as wetness, with frostDripChance.
                if (frost > 0.35f) {
                    float frostChance = config.frostDripChance * intensityMod;
                    if (player.method_6051().method_43057() < (frost * frostChance)) {
                        world.method_8406(class_2398.field_28013, spawnX, spawnY, spawnZ, 0, 0, 0);
                    }
                }
            }
        });

        // Receives and applies weathering synchronization data from the server.
        ClientPlayNetworking.registerGlobalReceiver(WeatheringNetworking.SYNC_ID, (client, handler, buf, responseSender) -> {
            // The read order must match what the server writes exactly: entity id, four layer
            // floats, blood, wetness, charred and frost, dirt type, three arrays of four ints,
            // four mask ints, shake, the dynamic entries and two booleans. Everything is read
            // before any validation can return early.
            int entityId = buf.readInt();
            float[] layers = new float[4];
            for (int i = 0; i < 4; i++) {
                layers[i] = buf.readFloat();
            }
            float blood = buf.readFloat();
            float wetness = buf.readFloat();
            float charred = buf.readFloat();
            float frost = buf.readFloat();

            int dirtType = buf.readInt();
            int[] maskIndices = new int[4];
            for (int i = 0; i < 4; i++) {
                maskIndices[i] = buf.readInt();
            }
            int[] biomeTypes = new int[4];
            for (int i = 0; i < 4; i++) {
                biomeTypes[i] = buf.readInt();
            }
            int[] layerOrder = new int[4];
            for (int i = 0; i < 4; i++) {
                layerOrder[i] = buf.readInt();
            }

            int bloodMask = buf.readInt();
            int wetMask = buf.readInt();
            int charMask = buf.readInt();
            int frostMask = buf.readInt();
            float shake = buf.readFloat();

            int dynamicSize = buf.readInt();
            Map<class_2960, Float> dynLevels = new HashMap<>();
            Map<class_2960, Integer> dynMasks = new HashMap<>();

            // Each entry is an id, a level and a mask index. Non-finite levels become 0, then
            // levels are clamped to [0,1], so 1.7 becomes 1.0 and -0.2 becomes 0. A repeated id
            // overwrites the earlier entry in both maps.
            for (int i = 0; i < dynamicSize; i++) {
                class_2960 id = buf.method_10810();
                float level = buf.readFloat();
                int maskIdx = buf.readInt();

                if (Float.isNaN(level) || Float.isInfinite(level)) {
                    level = 0.0f;
                }
                level = Math.max(0.0f, Math.min(1.0f, level));

                dynLevels.put(id, level);
                dynMasks.put(id, maskIdx);
            }

            // These two flags come after the dynamic list, so dynamicSize has to be read correctly
            // for them to line up.
            boolean disableBreathing = buf.readBoolean();
            boolean disableShake = buf.readBoolean();

            // Validate layer data
            for (int i = 0; i < 4; i++) {
                // A bad layer value is repaired rather than rejecting the packet: non-finite
                // becomes 0, then it is clamped to [0,1].
                if (Float.isNaN(layers[i]) || Float.isInfinite(layers[i])) {
                    layers[i] = 0.0f;
                }
                layers[i] = Math.max(0.0f, Math.min(1.0f, layers[i]));

                // Mask indices outside 0 to 10000 fall back to 0.
                if (maskIndices[i] < 0 || maskIndices[i] > 10000) {
                    maskIndices[i] = 0;
                }
                // Biome types outside 0 to 4 fall back to 0.
                if (biomeTypes[i] < 0 || biomeTypes[i] > 4) {
                    biomeTypes[i] = 0;
                }
                // An out-of-range order slot falls back to its own index, so a fully invalid order
                // becomes 0, 1, 2, 3.
                if (layerOrder[i] < 0 || layerOrder[i] > 3) {
                    layerOrder[i] = i;
                }
            }

            // Validate weathering levels
            if (Float.isNaN(blood) || Float.isInfinite(blood) ||
                    Float.isNaN(wetness) || Float.isInfinite(wetness) ||
                    Float.isNaN(charred) || Float.isInfinite(charred) ||
                    Float.isNaN(frost) || Float.isInfinite(frost)) {
                // Unlike the layers, a non-finite value in any of these four drops the whole
                // packet, so nothing is applied to that entity.
                return;
            }

            // Keeps dirtType within 0 to 3, the range handled by the particle branches.
            if (dirtType < 0 || dirtType > 3) {
                dirtType = 0;
            }
            if (bloodMask < 0 || bloodMask > 10000) bloodMask = 0;
            if (wetMask < 0 || wetMask > 10000) wetMask = 0;
            if (charMask < 0 || charMask > 10000) charMask = 0;
            if (frostMask < 0 || frostMask > 10000) frostMask = 0;

            // These values are reassigned above, so final copies are needed for the lambda to
            // capture them; the four levels are clamped to [0,1] here.
            final float finalBlood = Math.max(0.0f, Math.min(1.0f, blood));
            final float finalWetness = Math.max(0.0f, Math.min(1.0f, wetness));
            final float finalCharred = Math.max(0.0f, Math.min(1.0f, charred));
            final float finalFrost = Math.max(0.0f, Math.min(1.0f, frost));
            final int finalDirtType = dirtType;
            final int finalBloodMask = bloodMask;
            final int finalWetMask = wetMask;
            final int finalCharMask = charMask;
            final int finalFrostMask = frostMask;

            // Runs on the client thread. The entity is looked up there, and the update is dropped
            // without effect if there is no world or the id matches no entity.
            client.execute(() -> {
                if (client.field_1687 != null) {
                    class_1297 entity = client.field_1687.method_8469(entityId);
                    if (entity != null) {
                        UUID uuid = entity.method_5667();
                        for (int i = 0; i < 4; i++) {
                            WeatheringDataManager.setDirtLayer(uuid, i, layers[i]);
                            WeatheringDataManager.setDirtLayerMask(uuid, i, maskIndices[i]);
                            WeatheringDataManager.setLayerBiomeType(uuid, i, biomeTypes[i]);

                            // Resets max dirt levels for depleted layers.
                            if (layers[i] <= 0.001f) {
                                // A layer at or below 0.001 counts as empty. The key is the UUID
                                // string, an underscore and the layer index, such as "<uuid>_2",
                                // and removing it clears that layer's remembered maximum.
                                String key = uuid.toString() + "_" + i;
                                WeatheringFeatureRenderer.MAX_DIRT_LEVELS.remove(key);
                            }
                        }
                        // The order is stored as a whole array after the per-layer values.
                        WeatheringDataManager.setLayerOrder(uuid, layerOrder);

                        WeatheringDataManager.setBlood(uuid, finalBlood);
                        WeatheringDataManager.setWetness(uuid, finalWetness);
                        WeatheringDataManager.setCharred(uuid, finalCharred);
                        WeatheringDataManager.setFrost(uuid, finalFrost);
                        WeatheringDataManager.setDirtType(uuid, finalDirtType);
                        WeatheringDataManager.setBloodMaskIndex(uuid, finalBloodMask);
                        WeatheringDataManager.setWetMaskIndex(uuid, finalWetMask);
                        WeatheringDataManager.setCharMaskIndex(uuid, finalCharMask);
                        WeatheringDataManager.setFrostMaskIndex(uuid, finalFrostMask);
                        WeatheringDataManager.setShakeIntensity(uuid, shake);
                        WeatheringDataManager.setBreathingDisabled(uuid, disableBreathing);
                        WeatheringDataManager.setShakeDisabled(uuid, disableShake);

                        // Dynamic effects are applied per id. Nothing in this handler removes ids
                        // that are missing from the packet.
                        dynLevels.forEach((id, val) -> WeatheringDataManager.setDynamicEffectLevel(uuid, id, val));
                        dynMasks.forEach((id, val) -> WeatheringDataManager.setDynamicEffectMask(uuid, id, val));
                    }
                }
            });
        });

        // Clears weathering data on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The renderer caches are cleared along with the per-UUID data maps, so nothing
            // carries over to the next connection.
            WeatheringFeatureRenderer.MAX_DIRT_LEVELS.clear();
            WeatheringFeatureRenderer.LAYER_TRANSITIONS.clear();

            WeatheringDataManager.DIRT_LAYERS.clear();
            WeatheringDataManager.DIRT_LAYER_MASKS.clear();
            WeatheringDataManager.LAYER_BIOME_TYPES.clear();
            WeatheringDataManager.ACTIVE_DIRT_TYPES.clear();
            WeatheringDataManager.LAYER_RENDER_ORDER.clear();
            WeatheringDataManager.BLOOD_LEVELS.clear();
            WeatheringDataManager.WET_LEVELS.clear();
            WeatheringDataManager.CHAR_LEVELS.clear();
            WeatheringDataManager.FROST_LEVELS.clear();
            WeatheringDataManager.SHAKE_INTENSITIES.clear();
            WeatheringDataManager.BLOOD_MASKS.clear();
            WeatheringDataManager.WET_MASKS.clear();
            WeatheringDataManager.CHAR_MASKS.clear();
            WeatheringDataManager.FROST_MASKS.clear();
            WeatheringDataManager.DYNAMIC_EFFECT_LEVELS.clear();
            WeatheringDataManager.DYNAMIC_EFFECT_MASKS.clear();
            WeatheringDataManager.BREATHING_DISABLED.clear();
            WeatheringDataManager.SHAKE_DISABLED.clear();
        });

        // Registers custom skin effects received from the server.
        ClientPlayNetworking.registerGlobalReceiver(WeatheringNetworking.REGISTRY_SYNC_ID, (client, handler, buf, responseSender) -> {
            // Each effect arrives as an id, a texture count and that many texture ids, a color
            // int, a scale, the adaptive-color flag, the blend mode name and the hide flag. The
            // name must match a SkinEffect.BlendMode constant for valueOf to accept it.
            int size = buf.readInt();
            List<SkinEffect> receivedEffects = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                class_2960 id = buf.method_10810();
                int texSize = buf.readInt();
                List<class_2960> textures = new ArrayList<>();
                for (int j = 0; j < texSize; j++) {
                    textures.add(buf.method_10810());
                }
                int color = buf.readInt();
                float scale = buf.readFloat();
                boolean hasAdaptiveColor = buf.readBoolean();
                String blendModeStr = buf.method_19772();
                SkinEffect.BlendMode blendMode = SkinEffect.BlendMode.valueOf(blendModeStr);
                boolean hideOuterLayers = buf.readBoolean();

                SkinEffect effect = new SkinEffect(id, textures, color, scale, hasAdaptiveColor, blendMode, hideOuterLayers);
                receivedEffects.add(effect);
            }
            // All effects are decoded first, then registered together on the client thread.
            client.execute(() -> {
                for (SkinEffect effect : receivedEffects) {
                    SkinEffectRegistry.register(effect);
                }
            });
        });

        // Each branch pairs an entity type with a pattern-matched renderer class, so only player,
        // class_1299.field_6051 and class_1299.field_6071 renderers of the expected class get the
        // feature; any other combination is left alone.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, help, context) -> {
            if (type == class_1299.field_6097 && renderer instanceof class_1007 playerRenderer) {
                help.register(new WeatheringFeatureRenderer<>(playerRenderer));
            } else if (type == class_1299.field_6051 && renderer instanceof class_3886 zombieRenderer) {
                help.register(new WeatheringFeatureRenderer<>(zombieRenderer));
            } else if (type == class_1299.field_6071 && renderer instanceof class_912 huskRenderer) {
                help.register(new WeatheringFeatureRenderer<>(huskRenderer));
            }
        });
    }
}
