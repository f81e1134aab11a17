/*
 * Draws weathering overlays (charred, wet, frost, dirt, blood and registered skin effects) on top
 * of a player's first-person arm after the game draws it. Each arm gets a pair of hooks on the
 * renderer's renderRightArm and renderLeftArm methods. The HEAD hook may hide both sleeve parts
 * when an effect asks for it. The TAIL hook calls renderWeatheringArm with that side's arm and
 * sleeve parts. Each overlay redraws both parts with a masked texture, a tint and an alpha,
 * slightly enlarged so it sits over the skin. Levels, mask seeds and layer order come from
 * WeatheringDataManager, and mask lists and per-player caches come from WeatheringFeatureRenderer.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.client.SkinColorCache;
import com.example.weathering.client.WeatheringFeatureRenderer;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1007;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin merged into class_1007; its methods run as part of that renderer, which is why `this` can
 * be cast to it.
 */
@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    /**
     * Runs before the arm is drawn, so a sleeve hidden here is skipped by that same arm draw.
     */
    @Inject(method = "renderRightArm", at = @At("HEAD"))
    private void hideRightSleeve(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, CallbackInfo ci) {
        hideSleeveIfNeeded(player);
    }

    /**
     * Runs after the arm is drawn, so every overlay lands on top of the finished skin and sleeve.
     */
    @Inject(method = "renderRightArm", at = @At("TAIL"))
    private void onRenderRightArm(class_4587 matrices, class_4597 vertexConsumers, int light,
            class_742 player, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a subtype of class_1007 at
        // compile time, though it is one at run time.
        class_1007 renderer = (class_1007) (Object) this;
        class_591<class_742> model = renderer.method_4038();
        // This model.field_3401 / field_3486 pair is the right-side pair; renderArmLayer compares
        // the arm against field_3401 to pick its right-arm shading offset.
        renderWeatheringArm(matrices, vertexConsumers, light, player, model.field_3401, model.field_3486);
    }

    @Inject(method = "renderLeftArm", at = @At("HEAD"))
    private void hideLeftSleeve(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, CallbackInfo ci) {
        hideSleeveIfNeeded(player);
    }

    @Inject(method = "renderLeftArm", at = @At("TAIL"))
    private void onRenderLeftArm(class_4587 matrices, class_4597 vertexConsumers, int light,
            class_742 player, CallbackInfo ci) {
        class_1007 renderer = (class_1007) (Object) this;
        class_591<class_742> model = renderer.method_4038();
        // The left-side pair: field_27433 as the arm and field_3484 as the sleeve, the same sleeve
        // part hideSleeveIfNeeded hides.
        renderWeatheringArm(matrices, vertexConsumers, light, player, model.field_27433, model.field_3484);
    }

    @Unique
    private void hideSleeveIfNeeded(class_742 player) {
        // Takes the highest level among all registered effects flagged to hide outer layers, so a
        // single strong effect is enough.
        float maxLevel = 0.0f;
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            if (effect.isHideOuterLayers()) {
                float level = WeatheringDataManager.getDynamicEffectLevel(player.method_5667(), effect.getId());
                if (level > maxLevel)
                    maxLevel = level;
            }
        }
        // The threshold is 0.05, higher than the 0.01 cut-off the overlays use, so a faint effect
        // can still draw while the sleeves stay visible.
        if (maxLevel > 0.05f) {
            class_1007 renderer = (class_1007) (Object) this;
            class_591<class_742> model = renderer.method_4038();
            // Both sleeves are hidden whichever arm is being drawn, and this method does not set
            // them visible again.
            model.field_3486.field_3665 = false;
            model.field_3484.field_3665 = false;
        }
    }

    @Unique
    private void renderWeatheringArm(class_4587 matrices, class_4597 vertexConsumers, int light,
            class_742 player, class_630 arm, class_630 sleeve) {

        UUID uuid = player.method_5667();
        float bloodLevel = WeatheringDataManager.getBlood(uuid);
        float wetLevel = WeatheringDataManager.getWetness(uuid);
        float charLevel = WeatheringDataManager.getCharred(uuid);
        float frostLevel = WeatheringDataManager.getFrost(uuid);

        // Skin colour data is looked up from the player's method_3117 result and feeds the blood,
        // registered-effect and dirt tinting below.
        SkinColorCache.ColorData colors = SkinColorCache.getColors(player.method_3117());

        WeatheringConfig config = WeatheringConfig.get();

        // Charred (dirt mask tinted black)
        if (charLevel > 0.01f && config.showCharred && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int charSeed = WeatheringDataManager.getCharMaskIndex(uuid);
            // Math.abs keeps the index from going negative: a seed of -7 with 3 masks picks 7 % 3
            // = 1.
            int charIndex = Math.abs(charSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            class_2960 selectedChar = WeatheringFeatureRenderer.DIRT_MASKS.get(charIndex);
            float r = 0.06f, g = 0.06f, b = 0.06f;
            // Each overlay enlarges the parts by its own factor (charred 1.001, wet 1.002, frost
            // 1.003, dirt 1.0041 to 1.0050, blood 1.005) so the shells sit at different depths
            // over the skin.
            arm.field_37938 = 1.001f;
            arm.field_37939 = 1.001f;
            arm.field_37940 = 1.001f;
            sleeve.field_37938 = 1.001f;
            sleeve.field_37939 = 1.001f;
            sleeve.field_37940 = 1.001f;
            class_4588 charBuffer = vertexConsumers
                    .getBuffer(class_1921.method_23580(selectedChar));
            arm.method_22699(matrices, charBuffer, light, class_4608.field_21444,
                    r, g, b, charLevel);
            sleeve.method_22699(matrices, charBuffer, light, class_4608.field_21444,
                    r, g, b, charLevel);
            // The scale goes back to 1.0 straight after drawing because these are the renderer's
            // own model parts, and later draws would otherwise inherit the enlargement.
            arm.field_37938 = 1.0f;
            arm.field_37939 = 1.0f;
            arm.field_37940 = 1.0f;
            sleeve.field_37938 = 1.0f;
            sleeve.field_37939 = 1.0f;
            sleeve.field_37940 = 1.0f;
        }

        // Wetness
        if (wetLevel > 0.01f && config.showWetness && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int wetSeed = WeatheringDataManager.getWetMaskIndex(uuid);
            int wetIndex = Math.abs(wetSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            class_2960 selectedWet = WeatheringFeatureRenderer.DIRT_MASKS.get(wetIndex);
            float r = 0.20f, g = 0.22f, b = 0.26f; // dark blue-gray tint
            // Wetness is kept faint: a level of 0.8 gives alpha 0.8 × 0.45 = 0.36.
            float alpha = wetLevel * 0.45f; // lower alpha
            arm.field_37938 = 1.002f;
            arm.field_37939 = 1.002f;
            arm.field_37940 = 1.002f;
            sleeve.field_37938 = 1.002f;
            sleeve.field_37939 = 1.002f;
            sleeve.field_37940 = 1.002f;
            class_4588 wetBuffer = vertexConsumers
                    .getBuffer(class_1921.method_23580(selectedWet));
            arm.method_22699(matrices, wetBuffer, light, class_4608.field_21444,
                    r, g, b, alpha);
            sleeve.method_22699(matrices, wetBuffer, light, class_4608.field_21444,
                    r, g, b, alpha);
            arm.field_37938 = 1.0f;
            arm.field_37939 = 1.0f;
            arm.field_37940 = 1.0f;
            sleeve.field_37938 = 1.0f;
            sleeve.field_37939 = 1.0f;
            sleeve.field_37940 = 1.0f;
        }

        // Frost
        if (frostLevel > 0.01f && config.showFrost && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int frostSeed = WeatheringDataManager.getFrostMaskIndex(uuid);
            int frostIndex = Math.abs(frostSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            class_2960 selectedFrost = WeatheringFeatureRenderer.DIRT_MASKS.get(frostIndex);
            float r = 0.88f, g = 0.96f, b = 1.00f; // icy white-blue
            // Frost is drawn more opaque than wetness: a level of 0.8 gives alpha 0.8 × 0.85 =
            // 0.68.
            float alpha = frostLevel * 0.85f; // higher alpha
            arm.field_37938 = 1.003f;
            arm.field_37939 = 1.003f;
            arm.field_37940 = 1.003f;
            sleeve.field_37938 = 1.003f;
            sleeve.field_37939 = 1.003f;
            sleeve.field_37940 = 1.003f;
            class_4588 frostBuffer = vertexConsumers
                    .getBuffer(class_1921.method_23580(selectedFrost));
            arm.method_22699(matrices, frostBuffer, light, class_4608.field_21444,
                    r, g, b, alpha);
            sleeve.method_22699(matrices, frostBuffer, light, class_4608.field_21444,
                    r, g, b, alpha);
            arm.field_37938 = 1.0f;
            arm.field_37939 = 1.0f;
            arm.field_37940 = 1.0f;
            sleeve.field_37938 = 1.0f;
            sleeve.field_37939 = 1.0f;
            sleeve.field_37940 = 1.0f;
        }

        // Without layering, all four dirt layers are merged into one draw. With layering, each
        // layer is drawn separately in the stored order.
        if (config.showDirt) {
            class_1007 renderer = (class_1007) (Object) this;
            class_591<class_742> model = renderer.method_4038();
            if (!config.enableLayering) {
                int activeType = WeatheringDataManager.getDirtType(uuid);
                float totalLevel = 0.0f;
                // The four layer levels are summed and capped at 1: 0.4 + 0.5 + 0.3 + 0.0 = 1.2
                // becomes 1.0. The colour comes from the single active dirt type.
                for (int i = 0; i < 4; i++)
                    totalLevel += WeatheringDataManager.getDirtLayer(uuid, i);
                totalLevel = Math.min(1.0f, totalLevel);
                if (totalLevel > 0.01f)
                    renderArmLayerSingle(activeType, totalLevel, uuid, player, model, arm, sleeve, matrices,
                            vertexConsumers, light, config, colors);
            } else {
                // getLayerOrder gives the layer type for each draw slot. The slot index i also
                // sets the scale, so later slots sit farther out.
                for (int i = 0; i < 4; i++) {
                    int layerType = WeatheringDataManager.getLayerOrder(uuid, i);
                    renderArmLayer(layerType, i, uuid, player, model, arm, sleeve, matrices, vertexConsumers, light,
                            config, colors);
                }
            }
        }

        // Blood effect (custom config color with optional highlight)
        if (bloodLevel > 0.01f && config.showBlood && !WeatheringFeatureRenderer.BLOOD_MASKS.isEmpty()) {
            int bloodSeed = WeatheringDataManager.getBloodMaskIndex(uuid);
            int bloodIndex = Math.abs(bloodSeed) % WeatheringFeatureRenderer.BLOOD_MASKS.size();
            class_2960 selectedBlood = WeatheringFeatureRenderer.BLOOD_MASKS.get(bloodIndex);

            // Extract RGB from hex color
            int hex = config.customBloodColor & 0x00FFFFFF;
            // Unpacks the 24-bit colour into 0–1 channels after masking off alpha: 0x993311 gives
            // R = 153/255 = 0.6, G = 51/255 = 0.2, B = 17/255 ≈ 0.067.
            float customR = ((hex >> 16) & 0xFF) / 255.0f;
            float customG = ((hex >> 8) & 0xFF) / 255.0f;
            float customB = (hex & 0xFF) / 255.0f;

            float bR = customR, bG = customG, bB = customB;
            if (config.useAdaptiveBlood) {
                // Dynamic highlighting based on skin brightness
                float skinBrightnessFactor = (0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b);
                bR = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                bG = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                bB = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
            }

            // Blood uses the outermost fixed shell, 1.005, so it draws over the dirt shells.
            arm.field_37938 = 1.005f;
            arm.field_37939 = 1.005f;
            arm.field_37940 = 1.005f;
            sleeve.field_37938 = 1.005f;
            sleeve.field_37939 = 1.005f;
            sleeve.field_37940 = 1.005f;
            class_4588 bloodBuffer = vertexConsumers
                    .getBuffer(class_1921.method_23580(selectedBlood));
            arm.method_22699(matrices, bloodBuffer, light, class_4608.field_21444, bR, bG,
                    bB, bloodLevel);
            sleeve.method_22699(matrices, bloodBuffer, light, class_4608.field_21444, bR, bG,
                    bB, bloodLevel);
            arm.field_37938 = 1.0f;
            arm.field_37939 = 1.0f;
            arm.field_37940 = 1.0f;
            sleeve.field_37938 = 1.0f;
            sleeve.field_37939 = 1.0f;
            sleeve.field_37940 = 1.0f;
        }

        // Registered skin effects
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            float level = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
            if (level > 0.01f) {
                int seed = WeatheringDataManager.getDynamicEffectMask(uuid, effect.getId());
                List<class_2960> textures = effect.getMaskTextures();
                // A "slim" model string switches to the effect's slim masks, but only when that
                // list is non-null and non-empty; otherwise the regular masks are kept.
                if (player.method_3121().equals("slim") && effect.getSlimMaskTextures() != null
                        && !effect.getSlimMaskTextures().isEmpty()) {
                    textures = effect.getSlimMaskTextures();
                }

                // Used when the effect supplies no masks, so the effect still draws as a plain
                // tinted shell.
                class_2960 texture = new class_2960("minecraft", "textures/misc/white.png"); // fallback
                if (textures != null && !textures.isEmpty()) {
                    int index = Math.abs(seed) % textures.size();
                    texture = textures.get(index);
                }

                float r, g, b;
                // Adaptive colour uses the same brightness × 1.5 formula as adaptive blood,
                // applied to the effect's default colour.
                if (effect.isUseAdaptiveColor()) {
                    float skinBrightnessFactor = (0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b);
                    int hex = effect.getDefaultColor() & 0x00FFFFFF;
                    float customR = ((hex >> 16) & 0xFF) / 255.0f;
                    float customG = ((hex >> 8) & 0xFF) / 255.0f;
                    float customB = (hex & 0xFF) / 255.0f;
                    r = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    g = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    b = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    int hex = effect.getDefaultColor() & 0x00FFFFFF;
                    r = ((hex >> 16) & 0xFF) / 255.0f;
                    g = ((hex >> 8) & 0xFF) / 255.0f;
                    b = (hex & 0xFF) / 255.0f;
                }

                class_1921 layer;
                // GLOW effects get a different render layer (method_23026) from the one every
                // other overlay here uses.
                if (effect.getBlendMode() == SkinEffect.BlendMode.GLOW) {
                    layer = class_1921.method_23026(texture);
                } else {
                    layer = class_1921.method_23580(texture);
                }

                // The effect supplies its own scale instead of a fixed shell, so its depth
                // relative to the built-in overlays depends on that value.
                float sc = effect.getScale();
                arm.field_37938 = sc;
                arm.field_37939 = sc;
                arm.field_37940 = sc;
                sleeve.field_37938 = sc;
                sleeve.field_37939 = sc;
                sleeve.field_37940 = sc;

                class_4588 buffer = vertexConsumers.getBuffer(layer);
                arm.method_22699(matrices, buffer, light, class_4608.field_21444, r, g, b, level);
                sleeve.method_22699(matrices, buffer, light, class_4608.field_21444, r, g, b, level);

                arm.field_37938 = 1.0f;
                arm.field_37939 = 1.0f;
                arm.field_37940 = 1.0f;
                sleeve.field_37938 = 1.0f;
                sleeve.field_37939 = 1.0f;
                sleeve.field_37940 = 1.0f;
            }
        }
    }

    @Unique
    private void renderArmLayer(int layerType, int renderOrderIndex, UUID uuid, class_742 player,
            class_591<class_742> model,
            class_630 arm, class_630 sleeve, class_4587 matrices,
            class_4597 vertexConsumers, int light, WeatheringConfig config,
            SkinColorCache.ColorData colors) {

        // This method is called only from the layering branch, where enableLayering is true, so
        // the level, mask and peak key all use layerType.
        float layerLevel = WeatheringDataManager.getDirtLayer(uuid, config.enableLayering ? layerType : 0);
        if (layerLevel <= 0.01f)
            return;

        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, config.enableLayering ? layerType : 0);

        String maxLevelKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0);
        // compute stores and returns the highest level ever seen for this player and layer,
        // creating the entry on first use. The peak stays in place while the current level later
        // drops.
        float maxLevel = WeatheringFeatureRenderer.MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || layerLevel > currentMax)
                return layerLevel;
            return currentMax;
        });

        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            // The ratio of current level to peak: a peak of 0.6 with a current 0.3 gives 0.5,
            // fading the dirt as a whole instead of shrinking it.
            washRatio = layerLevel / maxLevel;
        }

        WeatheringFeatureRenderer.AdaptiveColor finalColors = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(
                layerType,
                WeatheringDataManager.getLayerBiomeType(uuid, layerType),
                colors.skinLuminance,
                colors.r, colors.g, colors.b);
        float r = finalColors.r, g = finalColors.g, b = finalColors.b;

        // The key gets a "_multi" suffix so layered transition state stays apart from the
        // "_0_single" entry used when layering is off.
        String transitionKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0)
                + (config.enableLayering ? "_multi" : "_single");
        WeatheringFeatureRenderer.ColorTransitionState transition = WeatheringFeatureRenderer.LAYER_TRANSITIONS
                .get(transitionKey);
        // When a transition entry exists, its current colour replaces the adaptive colour just
        // computed, so colour changes follow that stored state.
        if (transition != null) {
            r = transition.currentR;
            g = transition.currentG;
            b = transition.currentB;
        }

        // Per-arm offsets for the shading factor
        boolean isRight = (arm == model.field_3401);
        int offset = isRight ? 53 : 41;
        float factor = WeatheringFeatureRenderer.getPartFactor(layerSeed, offset);
        // The shaded colour is clamped per channel to the 0–1 range, since the factor may push a
        // channel past 1.
        r = Math.max(0.0f, Math.min(1.0f, r * factor));
        g = Math.max(0.0f, Math.min(1.0f, g * factor));
        b = Math.max(0.0f, Math.min(1.0f, b * factor));

        // Slot 0 gives 1.0041 and slot 3 gives 1.004 + 0.0009 + 0.0001 = 1.0050; each slot steps
        // out by 0.0003.
        float layerScale = 1.004f + (renderOrderIndex * 0.0003f) + 0.0001f;
        arm.field_37938 = layerScale;
        arm.field_37939 = layerScale;
        arm.field_37940 = layerScale;
        sleeve.field_37938 = layerScale;
        sleeve.field_37939 = layerScale;
        sleeve.field_37940 = layerScale;

        // Sequential mode builds the dirt from four stage textures of one mask group. Otherwise a
        // single mask is drawn at the layer level.
        if (config.sequentialDirt && !WeatheringFeatureRenderer.DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size();
            WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(groupIndex);

            for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = start + 0.25f;

                float stageAlpha;
                // Stage fill comes from the peak, and each stage covers a quarter. A peak of 0.6
                // gives 1, 1, 0.4 and 0; a wash ratio of 0.5 turns these into 0.5, 0.5, 0.2 and 0.
                if (maxLevel <= start) {
                    stageAlpha = 0.0f;
                } else if (maxLevel >= end) {
                    stageAlpha = 1.0f;
                } else {
                    stageAlpha = (maxLevel - start) / 0.25f;
                }

                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    // Stage textures are requested as 1 through 4, so the loop index is shifted by
                    // one.
                    class_2960 stageTex = group.getStage(i + 1);
                    class_4588 dirtBuffer = vertexConsumers
                            .getBuffer(class_1921.method_23580(stageTex));

                    arm.method_22699(matrices, dirtBuffer, light, class_4608.field_21444,
                            r, g, b, stageAlpha);
                    sleeve.method_22699(matrices, dirtBuffer, light, class_4608.field_21444,
                            r, g, b, stageAlpha);
                }
            }
        } else {
            // Non-sequential dirt ignores the peak and wash ratio and uses the current level
            // directly as alpha.
            if (!WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
                int dirtIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
                class_2960 selectedDirt = WeatheringFeatureRenderer.DIRT_MASKS.get(dirtIndex);

                class_4588 dirtBuffer = vertexConsumers
                        .getBuffer(class_1921.method_23580(selectedDirt));

                arm.method_22699(matrices, dirtBuffer, light, class_4608.field_21444, r, g, b,
                        layerLevel);
                sleeve.method_22699(matrices, dirtBuffer, light, class_4608.field_21444, r, g, b,
                        layerLevel);
            }
        }

        // Restored to 1.0 even if nothing was drawn, because the scale was set before the mask
        // checks.
        arm.field_37938 = 1.0f;
        arm.field_37939 = 1.0f;
        arm.field_37940 = 1.0f;
        sleeve.field_37938 = 1.0f;
        sleeve.field_37939 = 1.0f;
        sleeve.field_37940 = 1.0f;
    }

    @Unique
    private void renderArmLayerSingle(int activeType, float totalLevel, UUID uuid, class_742 player,
            class_591<class_742> model,
            class_630 arm, class_630 sleeve, class_4587 matrices,
            class_4597 vertexConsumers, int light, WeatheringConfig config,
            SkinColorCache.ColorData colors) {

        // Single mode always reads mask slot 0, so the mask stays fixed while the active dirt type
        // changes.
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, 0);

        // The "_single_max" suffix keeps the merged peak apart from the per-layer peaks stored
        // under uuid_type keys.
        String maxLevelKey = uuid.toString() + "_0_single_max";
        float maxLevel = WeatheringFeatureRenderer.MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || totalLevel > currentMax)
                return totalLevel;
            return currentMax;
        });

        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            // Works as in layered mode but on the capped total: a peak of 1.0 with a current total
            // of 0.25 gives 0.25.
            washRatio = totalLevel / maxLevel;
        }

        WeatheringFeatureRenderer.AdaptiveColor finalColors = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(
                activeType,
                WeatheringDataManager.getLayerBiomeType(uuid, activeType),
                colors.skinLuminance,
                colors.r, colors.g, colors.b);
        float r = finalColors.r, g = finalColors.g, b = finalColors.b;

        // The transition entry for single mode is keyed by player alone, not by dirt type, so one
        // colour state follows whichever type is active.
        String transitionKey = uuid.toString() + "_0_single";
        WeatheringFeatureRenderer.ColorTransitionState transition = WeatheringFeatureRenderer.LAYER_TRANSITIONS
                .get(transitionKey);
        if (transition != null) {
            r = transition.currentR;
            g = transition.currentG;
            b = transition.currentB;
        }

        // Per-arm offsets for the shading factor
        boolean isRight = (arm == model.field_3401);
        int offset = isRight ? 53 : 41;
        float factor = WeatheringFeatureRenderer.getPartFactor(layerSeed, offset);
        r = Math.max(0.0f, Math.min(1.0f, r * factor));
        g = Math.max(0.0f, Math.min(1.0f, g * factor));
        b = Math.max(0.0f, Math.min(1.0f, b * factor));

        // Fixed at 1.0041, the same depth as layered slot 0.
        float layerScale = 1.0041f;
        arm.field_37938 = layerScale;
        arm.field_37939 = layerScale;
        arm.field_37940 = layerScale;
        sleeve.field_37938 = layerScale;
        sleeve.field_37939 = layerScale;
        sleeve.field_37940 = layerScale;

        if (config.sequentialDirt && !WeatheringFeatureRenderer.DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size();
            WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(groupIndex);

            for (int stage = 0; stage < 4; stage++) {
                float start = stage * 0.25f;
                float end = start + 0.25f;

                float stageAlpha;
                // Same quarter staging as layered mode. A peak of 0.3 lights stage 0 fully and
                // stage 1 at (0.3 − 0.25) / 0.25 = 0.2.
                if (maxLevel <= start) {
                    stageAlpha = 0.0f;
                } else if (maxLevel >= end) {
                    stageAlpha = 1.0f;
                } else {
                    stageAlpha = (maxLevel - start) / 0.25f;
                }

                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    class_2960 stageTex = group.getStage(stage + 1);
                    class_4588 dirtBuffer = vertexConsumers
                            .getBuffer(class_1921.method_23580(stageTex));

                    arm.method_22699(matrices, dirtBuffer, light, class_4608.field_21444,
                            r, g, b, stageAlpha);
                    sleeve.method_22699(matrices, dirtBuffer, light, class_4608.field_21444,
                            r, g, b, stageAlpha);
                }
            }
        } else {
            if (!WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
                int dirtIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
                class_2960 selectedDirt = WeatheringFeatureRenderer.DIRT_MASKS.get(dirtIndex);
                class_4588 dirtBuffer = vertexConsumers
                        .getBuffer(class_1921.method_23580(selectedDirt));
                // Alpha is the capped total, so a merged total of 1.2 draws fully opaque at 1.0.
                arm.method_22699(matrices, dirtBuffer, light, class_4608.field_21444, r, g, b,
                        totalLevel);
                sleeve.method_22699(matrices, dirtBuffer, light, class_4608.field_21444, r, g,
                        b, totalLevel);
            }
        }

        // The scale goes back to 1.0 so the following blood and registered-effect draws set their
        // own scales from a clean state.
        arm.field_37938 = 1.0f;
        arm.field_37939 = 1.0f;
        arm.field_37940 = 1.0f;
        sleeve.field_37938 = 1.0f;
        sleeve.field_37939 = 1.0f;
        sleeve.field_37940 = 1.0f;
    }
}
