/*
 * Draws the weathering overlays on a living entity each frame, as extra renders of its model parts
 * at a scale a little above 1 so that each pass sits over the skin. The order is charred, wet,
 * frost, then dirt (merged or per layer), then blood, then each registered SkinEffect. Levels and
 * seeds come from WeatheringDataManager, skin colour from SkinColorCache and switches from
 * WeatheringConfig. loadMasks fills the static mask lists from resources; a pass whose list is
 * empty is skipped. Dirt keeps two kinds of state between frames in static maps keyed by strings
 * built from the UUID: the peak level and a colour that moves toward its target.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/** The third-person overlays: the passes of the first-person arms (PlayerEntityRendererMixin) over every body part. */
public class WeatheringFeatureRenderer<T extends class_1309, M extends class_572<T>> extends class_3887<T, M> {
    /**
     * Filled by loadMasks and read every frame; copy-on-write lists let a reload replace their
     * contents while a render is iterating over them.
     */
    public static final List<class_2960> DIRT_MASKS = new CopyOnWriteArrayList<>();
    public static final List<class_2960> BLOOD_MASKS = new CopyOnWriteArrayList<>();
    /**
     * Holds only groups that have all four stages.
     */
    public static final List<DirtMaskGroup> DIRT_MASK_GROUPS = new CopyOnWriteArrayList<>();
    /**
     * The peak level seen for each key; renderDirt only ever raises it, and the wash ratio is
     * measured against it.
     */
    public static final Map<String, Float> MAX_DIRT_LEVELS = new ConcurrentHashMap<>();
    /**
     * The colour currently drawn for each dirt transition key; its fields are changed in place
     * each frame.
     */
    public static final Map<String, ColorTransitionState> LAYER_TRANSITIONS = new ConcurrentHashMap<>();

    /**
     * For example, textures/masks/dirt_stages/patches_stage3.png gives group name patches (group
     * 1) and stage 3 (group 2); a stage 5 or a missing stage number does not match.
     */
    private static final Pattern STAGE_MASK = Pattern.compile("textures/masks/dirt_stages/(.+)_stage([1-4])\\.png");
    // Base colour of each dirt type: 0 dirt, 1 sand, 2 gravel, 3 snow.
    private static final float[][] DIRT_COLORS = {
            {0.42f, 0.30f, 0.19f}, {0.86f, 0.77f, 0.55f}, {0.50f, 0.48f, 0.46f}, {0.93f, 0.96f, 1.00f}};
    // Tint of each biome type: 0 temperate, 1 arid, 2 wet, 3 cold, 4 scorched.
    private static final float[][] BIOME_TINTS = {
            {1.00f, 1.00f, 1.00f}, {1.10f, 1.02f, 0.88f}, {0.82f, 0.90f, 0.80f}, {0.94f, 0.99f, 1.08f}, {1.12f, 0.86f, 0.78f}};
    // Shading offsets of head, body, right arm, left arm, right leg and left leg; the arms match first person.
    private static final int[] PART_OFFSETS = {7, 13, 53, 41, 29, 37};
    /**
     * The largest change per frame in each colour channel, so a full swing from 0 to 1 takes 50
     * frames.
     */
    private static final float TRANSITION_STEP = 0.02f;

    /**
     * Kept so that each entity's skin texture can be looked up for SkinColorCache.
     */
    private final class_3883<T, M> context;

    public WeatheringFeatureRenderer(class_3883<T, M> context) {
        super(context);
        this.context = context;
    }

    /**
     * The four stage masks of one name, with stage 1 at index 0.
     */
    public static class DirtMaskGroup {
        private final List<class_2960> stages;

        DirtMaskGroup(List<class_2960> stages) {
            this.stages = stages;
        }

        /**
         * Stages are 1-based: 1 to 4 are valid, and 0 or 5 throw.
         */
        public class_2960 getStage(int stage) {
            return stages.get(stage - 1);
        }

        @Override
        public String toString() {
            return stages.toString();
        }
    }

    /**
     * The colour starts at the first target and is then moved by renderDirt without any locking.
     */
    public static class ColorTransitionState {
        public float currentR, currentG, currentB;

        ColorTransitionState(AdaptiveColor start) {
            currentR = start.r;
            currentG = start.g;
            currentB = start.b;
        }
    }

    public static class AdaptiveColor {
        public final float r, g, b;

        AdaptiveColor(float r, float g, float b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    /** Refills the mask lists, sorted by id so that a seed picks the same mask after each reload. */
    public static void loadMasks(class_3300 manager) {
        List<class_2960> dirt = findMasks(manager, "textures/masks/dirt");
        List<class_2960> blood = findMasks(manager, "textures/masks/blood");
        // A TreeMap keeps the groups sorted by namespace:name, so group order, and with it which
        // seed picks which group, stays the same across reloads.
        Map<String, class_2960[]> groups = new TreeMap<>();
        for (class_2960 id : findMasks(manager, "textures/masks/dirt_stages")) {
            Matcher matcher = STAGE_MASK.matcher(id.method_12832());
            if (matcher.matches()) {
                // The slot is the stage number minus 1; for example
                // a:textures/masks/dirt_stages/half_stage2.png fills slot 1 of group a:half, and a
                // second file for the same slot overwrites it.
                groups.computeIfAbsent(id.method_12836() + ":" + matcher.group(1), k -> new class_2960[4])[Integer.parseInt(matcher.group(2)) - 1] = id;
            }
        }
        List<DirtMaskGroup> complete = new ArrayList<>();
        for (class_2960[] stages : groups.values()) {
            // A group that lacks one of its four stages is left out.
            if (!Arrays.asList(stages).contains(null)) complete.add(new DirtMaskGroup(List.of(stages)));
        }
        // Clearing happens only after every lookup has finished, so an exception while listing
        // leaves the previous masks in place.
        DIRT_MASKS.clear();
        DIRT_MASKS.addAll(dirt);
        BLOOD_MASKS.clear();
        BLOOD_MASKS.addAll(blood);
        DIRT_MASK_GROUPS.clear();
        DIRT_MASK_GROUPS.addAll(complete);
    }

    /**
     * Sorted by the full id string, namespace first, so a mask in namespace a comes before
     * skin_weathering ones.
     */
    private static List<class_2960> findMasks(class_3300 manager, String folder) {
        return manager.method_14488(folder, id -> id.method_12832().endsWith(".png")).keySet().stream()
                .sorted(Comparator.comparing(class_2960::toString)).toList();
    }

    /**
     * The dirt colour for a dirt type (0 dirt, 1 sand, 2 gravel, 3 snow) tinted for a biome type (0 to 4), then
     * made lighter on dark skin and darker on light skin so that it shows on both.
     */
    public static AdaptiveColor calculateAdaptiveDirtColor(int type, int biomeType, float skinLuminance,
            float skinR, float skinG, float skinB) {
        // The type must be 0 to 3 and the biome type 0 to 4, or these indexes throw.
        float[] base = DIRT_COLORS[type];
        float[] tint = BIOME_TINTS[biomeType];
        // Skin luminance 0.2 gives a shift of +0.09 on every channel; luminance 0.8 gives -0.09;
        // mid-grey 0.5 gives none.
        float shift = (0.5f - skinLuminance) * 0.3f;
        return new AdaptiveColor(clamp(base[0] * tint[0] + shift), clamp(base[1] * tint[1] + shift),
                clamp(base[2] * tint[2] + shift));
    }

    /** A shading factor between 0.85 and 1.15, always the same for the same seed and offset. */
    public static float getPartFactor(int seed, int offset) {
        // Multiplying as a long keeps large seeds from overflowing int; nextDouble is in [0, 1),
        // so the upper bound 1.15 itself is never reached.
        return 0.85f + (float) new SplittableRandom(seed * 31L + offset).nextDouble() * 0.3f;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        M model = method_17165();
        // Each part's outer layer takes the same passes as the part, as the sleeve does in first person.
        class_630[] outer = model instanceof class_591<?> player
                ? new class_630[] {model.field_3394, player.field_3483, player.field_3486, player.field_3484, player.field_3479, player.field_3482}
                : new class_630[] {model.field_3394, null, null, null, null, null};
        // Index i here lines up with outer[i] and PART_OFFSETS[i], so the three arrays must keep
        // the same order.
        Body body = new Body(new class_630[] {model.field_3398, model.field_3391, model.field_3401, model.field_27433,
                model.field_3392, model.field_3397}, outer, matrices, vertexConsumers, light);

        UUID uuid = entity.method_5667();
        WeatheringConfig config = WeatheringConfig.get();
        // The colour is sampled once per skin texture and then served from the cache.
        SkinColorCache.ColorData colors = SkinColorCache.getColors(context.method_3931(entity));
        float charLevel = WeatheringDataManager.getCharred(uuid);
        float wetLevel = WeatheringDataManager.getWetness(uuid);
        float frostLevel = WeatheringDataManager.getFrost(uuid);
        float bloodLevel = WeatheringDataManager.getBlood(uuid);

        // Each built-in pass needs a level above 0.01, its config switch and a non-empty mask
        // list; char, wet and frost all draw from the dirt masks, each picked by its own seed.
        if (charLevel > 0.01f && config.showCharred && !DIRT_MASKS.isEmpty()) {
            body.draw(class_1921.method_23580(pick(DIRT_MASKS, WeatheringDataManager.getCharMaskIndex(uuid))), 1.001f,
                    new float[] {0.06f, 0.06f, 0.06f}, charLevel, null);
        }
        if (wetLevel > 0.01f && config.showWetness && !DIRT_MASKS.isEmpty()) {
            // Wetness is drawn at 0.45 of its level, so a level of 0.6 draws at 0.27.
            body.draw(class_1921.method_23580(pick(DIRT_MASKS, WeatheringDataManager.getWetMaskIndex(uuid))), 1.002f,
                    new float[] {0.20f, 0.22f, 0.26f}, wetLevel * 0.45f, null);
        }
        if (frostLevel > 0.01f && config.showFrost && !DIRT_MASKS.isEmpty()) {
            // Frost is drawn at 0.85 of its level, so a full level of 1.0 draws at 0.85.
            body.draw(class_1921.method_23580(pick(DIRT_MASKS, WeatheringDataManager.getFrostMaskIndex(uuid))), 1.003f,
                    new float[] {0.88f, 0.96f, 1.00f}, frostLevel * 0.85f, null);
        }

        if (config.showDirt) {
            if (!config.enableLayering) {
                // Merged mode colours the summed level with the stored active type and uses layer
                // 0's mask seed; its keys end in _single_max and _single, so it never shares peak
                // or colour state with layered mode.
                int activeType = WeatheringDataManager.getDirtType(uuid);
                float totalLevel = WeatheringDataManager.getDirt(uuid);
                if (totalLevel > 0.01f) {
                    renderDirt(body, uuid, activeType, totalLevel, WeatheringDataManager.getDirtLayerMask(uuid, 0),
                            uuid + "_0_single_max", uuid + "_0_single", 1.0041f, config, colors);
                }
            } else {
                // Position i draws the layer that getLayerOrder names; that layer index also
                // serves as the dirt type and as the biome slot in renderDirt.
                for (int i = 0; i < 4; i++) {
                    int layerType = WeatheringDataManager.getLayerOrder(uuid, i);
                    float layerLevel = WeatheringDataManager.getDirtLayer(uuid, layerType);
                    if (layerLevel > 0.01f) {
                        // The scales are 1.0041, 1.0044, 1.0047 and 1.0050 for positions 0 to 3,
                        // so each later position sits just outside the earlier ones, and the last
                        // reaches about blood's 1.005.
                        renderDirt(body, uuid, layerType, layerLevel, WeatheringDataManager.getDirtLayerMask(uuid, layerType),
                                uuid + "_" + layerType, uuid + "_" + layerType + "_multi", 1.004f + (i * 0.0003f) + 0.0001f, config, colors);
                    }
                }
            }
        }

        // Blood takes the configured colour, scaled by skin brightness when adaptive blood is on.
        if (bloodLevel > 0.01f && config.showBlood && !BLOOD_MASKS.isEmpty()) {
            body.draw(class_1921.method_23580(pick(BLOOD_MASKS, WeatheringDataManager.getBloodMaskIndex(uuid))), 1.005f,
                    tint(config.customBloodColor, config.useAdaptiveBlood, colors), bloodLevel, null);
        }

        // getAll returns a copy, so effects registered during this loop are only drawn from the
        // next frame on.
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            float level = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
            // An effect at 0.01 or below is skipped, the same threshold the built-in passes use.
            if (level <= 0.01f) continue;
            List<class_2960> textures = effect.getMaskTextures();
            List<class_2960> slimTextures = effect.getSlimMaskTextures();
            // The slim masks replace the normal ones only for a player whose model name is slim
            // and only when the slim list is non-empty; an empty slim list falls back to the
            // normal masks.
            if (entity instanceof class_742 player && player.method_3121().equals("slim") && slimTextures != null
                    && !slimTextures.isEmpty()) {
                textures = slimTextures;
            }
            // An effect with no masks draws the plain white texture, so the whole part is covered
            // in the effect's colour.
            class_2960 texture = textures != null && !textures.isEmpty()
                    ? pick(textures, WeatheringDataManager.getDynamicEffectMask(uuid, effect.getId()))
                    : new class_2960("minecraft", "textures/misc/white.png");
            // GLOW draws through a different render layer, which the test sees as eyes instead of
            // entity_translucent.
            class_1921 layer = effect.getBlendMode() == SkinEffect.BlendMode.GLOW
                    ? class_1921.method_23026(texture) : class_1921.method_23580(texture);
            // No shade seed is passed, so every part of an effect gets the same colour.
            body.draw(layer, effect.getScale(), tint(effect.getDefaultColor(), effect.isUseAdaptiveColor(), colors), level, null);
        }
    }

    private static void renderDirt(Body body, UUID uuid, int type, float level, int seed, String maxLevelKey,
            String transitionKey, float scale, WeatheringConfig config, SkinColorCache.ColorData colors) {
        // If the level rises to 0.6 and later falls to 0.3, maxLevel stays 0.6.
        float maxLevel = MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> currentMax == null || level > currentMax ? level : currentMax);
        // With a peak of 0.6 and a level of 0.3 the ratio is 0.5; a peak at or below 0.01 gives 1,
        // which avoids dividing by a near-zero peak.
        float washRatio = maxLevel > 0.01f ? level / maxLevel : 1.0f;

        AdaptiveColor target = calculateAdaptiveDirtColor(type, WeatheringDataManager.getLayerBiomeType(uuid, type),
                colors.skinLuminance, colors.r, colors.g, colors.b);
        // The transition starts at the adaptive colour and then moves a fixed step toward it each frame, so a
        // change of biome fades in. Its current colour is what both views draw.
        ColorTransitionState transition = LAYER_TRANSITIONS.computeIfAbsent(transitionKey, k -> new ColorTransitionState(target));
        // Each channel moves at most 0.02 per call, so a target 0.1 higher is reached after 5
        // frames.
        transition.currentR += clampStep(target.r - transition.currentR);
        transition.currentG += clampStep(target.g - transition.currentG);
        transition.currentB += clampStep(target.b - transition.currentB);
        float[] rgb = {transition.currentR, transition.currentG, transition.currentB};

        if (config.sequentialDirt && !DIRT_MASK_GROUPS.isEmpty()) {
            // The group is chosen by the seed, and all four of its stages share that seed for
            // shading.
            DirtMaskGroup group = DIRT_MASK_GROUPS.get(Math.abs(seed) % DIRT_MASK_GROUPS.size());
            for (int i = 0; i < 4; i++) {
                // Stage i ramps from 0 to 1 across [i*0.25, i*0.25+0.25] of the peak, then fades with the wash ratio.
                float stageAlpha = clamp((maxLevel - i * 0.25f) / 0.25f) * washRatio;
                // With a peak of 0.6, stages 1 to 4 ramp to 1, 1, 0.4 and 0; a wash ratio of 0.5
                // then draws 0.5, 0.5 and 0.2, and stage 4 is skipped.
                if (stageAlpha > 0.01f) body.draw(class_1921.method_23580(group.getStage(i + 1)), scale, rgb, stageAlpha, seed);
            }
        } else if (!DIRT_MASKS.isEmpty()) {
            // Without stage groups, one mask is drawn at the current level, and the peak and wash
            // ratio play no part.
            body.draw(class_1921.method_23580(pick(DIRT_MASKS, seed)), scale, rgb, level, seed);
        }
    }

    /** A hex colour as 0..1 components; adaptive scales them with the skin's brightness, as first person does. */
    private static float[] tint(int color, boolean adaptive, SkinColorCache.ColorData colors) {
        // The mask drops any alpha byte, so only the low 24 bits give red, green and blue.
        int hex = color & 0x00FFFFFF;
        // Brightness is luminance times 1.5, so a skin luminance of 2/3 keeps the colour as it is.
        // At luminance 0.4 the factor is 0.6, which turns blood red 0.541 into about 0.325;
        // brighter skin raises channels up to the 1.0 cap.
        float brightness = adaptive ? (0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b) * 1.5f : 1.0f;
        return new float[] {Math.min(1.0f, ((hex >> 16) & 0xFF) / 255.0f * brightness),
                Math.min(1.0f, ((hex >> 8) & 0xFF) / 255.0f * brightness), Math.min(1.0f, (hex & 0xFF) / 255.0f * brightness)};
    }

    private static class_2960 pick(List<class_2960> masks, int seed) {
        // A negative seed picks by its absolute value; with two masks, seed -7 picks index 1.
        return masks.get(Math.abs(seed) % masks.size());
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float clampStep(float delta) {
        // The delta is limited to plus or minus TRANSITION_STEP; for example a delta of 0.05
        // becomes 0.02 and -0.01 stays -0.01.
        return Math.max(-TRANSITION_STEP, Math.min(TRANSITION_STEP, delta));
    }

    private record Body(class_630[] parts, class_630[] outer, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // One pass over every part and its outer layer at the pass's scale, then the scales back to 1.0; a shade
        // seed gives each part its own factor, as dirt does.
        void draw(class_1921 layer, float scale, float[] rgb, float alpha, Integer shadeSeed) {
            // The buffer is taken once per pass, so every part of that pass goes into the same
            // layer's buffer.
            class_4588 buffer = vertexConsumers.getBuffer(layer);
            for (int i = 0; i < parts.length; i++) {
                // Without a seed the factor is 1; with one, each part uses its own offset, so the
                // parts shade differently from each other but the same way on every frame.
                float factor = shadeSeed == null ? 1.0f : getPartFactor(shadeSeed, PART_OFFSETS[i]);
                // An outer entry is null for a model that is not a player model; only the head's
                // outer part is always present.
                for (class_630 part : new class_630[] {parts[i], outer[i]}) {
                    if (part == null) continue;
                    // The scale is changed on the shared model part itself, so it has to be set
                    // right before the draw.
                    setScale(part, scale);
                    part.method_22699(matrices, buffer, light, class_4608.field_21444, clamp(rgb[0] * factor),
                            clamp(rgb[1] * factor), clamp(rgb[2] * factor), alpha);
                    // Resetting to 1.0 keeps the model's later normal renders from being enlarged;
                    // the first-person test checks that the arms and sleeves end at 1.
                    setScale(part, 1.0f);
                }
            }
        }

        /**
         * All three axes get the same value, so the part grows evenly around its pivot.
         */
        private static void setScale(class_630 part, float scale) {
            part.field_37938 = scale;
            part.field_37939 = scale;
            part.field_37940 = scale;
        }
    }
}
