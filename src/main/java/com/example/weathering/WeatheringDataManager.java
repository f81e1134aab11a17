/*
 * Keeps each entity's weathering state in public static concurrent maps keyed by entity UUID,
 * behind typed getters and setters. Scalar levels, mask seeds and flags take one map entry each;
 * dirt keeps four slots per entity in arrays created on the first write; registered effects get an
 * inner map per entity keyed by effect id. Getters never insert anything, so reading an entity
 * that was never written leaves every map as it was.
 */
package com.example.weathering;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * The per-entity weathering state, keyed by UUID, that the server syncs and the client reads. An unknown
 * UUID reads 0, 0.0f or false.
 */
public class WeatheringDataManager {
    /**
     * One level per dirt layer, indexed 0 to 3; setDirtLayer changes the stored array in place
     * instead of replacing it.
     */
    public static final Map<UUID, float[]> DIRT_LAYERS = new ConcurrentHashMap<>();
    public static final Map<UUID, int[]> DIRT_LAYER_MASKS = new ConcurrentHashMap<>();
    /**
     * Biome type per layer; the renderer uses it as a row index into its five biome tints, so it
     * must be 0 to 4.
     */
    public static final Map<UUID, int[]> LAYER_BIOME_TYPES = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> ACTIVE_DIRT_TYPES = new ConcurrentHashMap<>();
    /**
     * Draw position to layer index; setLayerOrder stores a copy, and any length or content is
     * accepted here.
     */
    public static final Map<UUID, int[]> LAYER_RENDER_ORDER = new ConcurrentHashMap<>();
    public static final Map<UUID, Float> BLOOD_LEVELS = new ConcurrentHashMap<>();
    public static final Map<UUID, Float> WET_LEVELS = new ConcurrentHashMap<>();
    public static final Map<UUID, Float> CHAR_LEVELS = new ConcurrentHashMap<>();
    public static final Map<UUID, Float> FROST_LEVELS = new ConcurrentHashMap<>();
    public static final Map<UUID, Float> SHAKE_INTENSITIES = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> BLOOD_MASKS = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> WET_MASKS = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> CHAR_MASKS = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> FROST_MASKS = new ConcurrentHashMap<>();
    /**
     * Inner maps are keyed by effect id, so one entity can carry any number of registered effects
     * at once.
     */
    public static final Map<UUID, Map<class_2960, Float>> DYNAMIC_EFFECT_LEVELS = new ConcurrentHashMap<>();
    public static final Map<UUID, Map<class_2960, Integer>> DYNAMIC_EFFECT_MASKS = new ConcurrentHashMap<>();
    public static final Map<UUID, Boolean> BREATHING_DISABLED = new ConcurrentHashMap<>();
    public static final Map<UUID, Boolean> SHAKE_DISABLED = new ConcurrentHashMap<>();

    // Four dirt layers (0-3) with their mask, biome type and render order
    public static float getDirtLayer(UUID uuid, int layer) {
        // Once an entity has an array, a layer outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException; an unknown entity returns 0 for any index, because no
        // array is read.
        float[] layers = DIRT_LAYERS.get(uuid);
        return layers == null ? 0.0f : layers[layer];
    }

    public static void setDirtLayer(UUID uuid, int layer, float level) {
        // compute runs atomically per key, so two threads setting different layers of one entity
        // both keep their writes; neither can replace the other's freshly created array.
        DIRT_LAYERS.compute(uuid, (k, layers) -> {
            // A new array starts all four layers at 0, so setting only layer 2 leaves layers 0, 1
            // and 3 at 0.
            layers = layers == null ? new float[4] : layers;
            layers[layer] = level;
            return layers;
        });
    }

    /** The four layers merged as the single-pass render merges them: their sum, capped at 1. */
    public static float getDirt(UUID uuid) {
        // Layers 0.3 and 0.5 sum to 0.8; layers 0.6 and 0.5 sum to 1.1 and come back as 1.0.
        float total = 0.0f;
        for (int i = 0; i < 4; i++) total += getDirtLayer(uuid, i);
        return Math.min(1.0f, total);
    }

    /**
     * These read 0 for a slot that was never set, because a new int[4] is all zeros; the fallback
     * only applies when the entity has no array at all.
     */
    public static int getDirtLayerMask(UUID uuid, int layer) { return getLayerValue(DIRT_LAYER_MASKS, uuid, layer, 0); }
    public static void setDirtLayerMask(UUID uuid, int layer, int mask) { setLayerValue(DIRT_LAYER_MASKS, uuid, layer, mask); }
    public static int getLayerBiomeType(UUID uuid, int layer) { return getLayerValue(LAYER_BIOME_TYPES, uuid, layer, 0); }
    public static void setLayerBiomeType(UUID uuid, int layer, int biomeType) { setLayerValue(LAYER_BIOME_TYPES, uuid, layer, biomeType); }

    /** The layer drawn at render position {@code position}; without a stored order, the position itself. */
    public static int getLayerOrder(UUID uuid, int position) { return getLayerValue(LAYER_RENDER_ORDER, uuid, position, position); }
    /**
     * Cloning means a caller that later changes its own array does not change the stored order.
     */
    public static void setLayerOrder(UUID uuid, int[] order) { LAYER_RENDER_ORDER.put(uuid, order.clone()); }

    /**
     * Shared by every int[] store; the fallback is returned only when the entity has no array, not
     * when a slot holds 0.
     */
    private static int getLayerValue(Map<UUID, int[]> store, UUID uuid, int layer, int fallback) {
        int[] values = store.get(uuid);
        return values == null ? fallback : values[layer];
    }

    /**
     * The same atomic create-or-update as setDirtLayer, over int arrays of four.
     */
    private static void setLayerValue(Map<UUID, int[]> store, UUID uuid, int layer, int value) {
        store.compute(uuid, (k, values) -> {
            values = values == null ? new int[4] : values;
            values[layer] = value;
            return values;
        });
    }

    /**
     * The single type the merged dirt pass uses when layering is turned off; an entity never
     * written reads type 0.
     */
    public static int getDirtType(UUID uuid) { return ACTIVE_DIRT_TYPES.getOrDefault(uuid, 0); }
    public static void setDirtType(UUID uuid, int type) { ACTIVE_DIRT_TYPES.put(uuid, type); }

    // Levels
    public static float getBlood(UUID uuid) { return BLOOD_LEVELS.getOrDefault(uuid, 0.0f); }
    /**
     * Setters store the value as given, with no range check; NaN, negative or infinite levels
     * reach the map unchanged.
     */
    public static void setBlood(UUID uuid, float level) { BLOOD_LEVELS.put(uuid, level); }
    public static float getWetness(UUID uuid) { return WET_LEVELS.getOrDefault(uuid, 0.0f); }
    public static void setWetness(UUID uuid, float level) { WET_LEVELS.put(uuid, level); }
    public static float getCharred(UUID uuid) { return CHAR_LEVELS.getOrDefault(uuid, 0.0f); }
    public static void setCharred(UUID uuid, float level) { CHAR_LEVELS.put(uuid, level); }
    public static float getFrost(UUID uuid) { return FROST_LEVELS.getOrDefault(uuid, 0.0f); }
    public static void setFrost(UUID uuid, float level) { FROST_LEVELS.put(uuid, level); }
    public static float getShakeIntensity(UUID uuid) { return SHAKE_INTENSITIES.getOrDefault(uuid, 0.0f); }
    public static void setShakeIntensity(UUID uuid, float intensity) { SHAKE_INTENSITIES.put(uuid, intensity); }

    // Mask seeds
    public static int getBloodMaskIndex(UUID uuid) { return BLOOD_MASKS.getOrDefault(uuid, 0); }
    public static void setBloodMaskIndex(UUID uuid, int mask) { BLOOD_MASKS.put(uuid, mask); }
    public static int getWetMaskIndex(UUID uuid) { return WET_MASKS.getOrDefault(uuid, 0); }
    public static void setWetMaskIndex(UUID uuid, int mask) { WET_MASKS.put(uuid, mask); }
    public static int getCharMaskIndex(UUID uuid) { return CHAR_MASKS.getOrDefault(uuid, 0); }
    public static void setCharMaskIndex(UUID uuid, int mask) { CHAR_MASKS.put(uuid, mask); }
    public static int getFrostMaskIndex(UUID uuid) { return FROST_MASKS.getOrDefault(uuid, 0); }
    public static void setFrostMaskIndex(UUID uuid, int mask) { FROST_MASKS.put(uuid, mask); }

    // Registered skin effects, by effect id
    public static float getDynamicEffectLevel(UUID uuid, class_2960 id) {
        // An entity with no effect map reads through an empty immutable map, so the lookup never
        // inserts and returns 0.0f.
        return DYNAMIC_EFFECT_LEVELS.getOrDefault(uuid, Map.of()).getOrDefault(id, 0.0f);
    }

    public static void setDynamicEffectLevel(UUID uuid, class_2960 id, float level) {
        // computeIfAbsent creates the inner map once per entity, and that map is concurrent too,
        // so puts for different effects do not race.
        DYNAMIC_EFFECT_LEVELS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(id, level);
    }

    public static int getDynamicEffectMask(UUID uuid, class_2960 id) {
        return DYNAMIC_EFFECT_MASKS.getOrDefault(uuid, Map.of()).getOrDefault(id, 0);
    }

    public static void setDynamicEffectMask(UUID uuid, class_2960 id, int mask) {
        DYNAMIC_EFFECT_MASKS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(id, mask);
    }

    // Flags
    public static boolean isBreathingDisabled(UUID uuid) { return BREATHING_DISABLED.getOrDefault(uuid, false); }
    /**
     * Flags read false until they are set; setting false keeps an entry, while an unset entity has
     * none.
     */
    public static void setBreathingDisabled(UUID uuid, boolean disabled) { BREATHING_DISABLED.put(uuid, disabled); }
    public static boolean isShakeDisabled(UUID uuid) { return SHAKE_DISABLED.getOrDefault(uuid, false); }
    public static void setShakeDisabled(UUID uuid, boolean disabled) { SHAKE_DISABLED.put(uuid, disabled); }
}
