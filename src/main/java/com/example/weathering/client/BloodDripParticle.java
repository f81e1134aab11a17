/*
 * Each spawn of the blood-drip type is built by the nested Factory, which passes on only the
 * position and the sprite provider, so the velocity arguments of a spawn request have no effect.
 * The colour is read from WeatheringConfig when the drop is built, so a changed setting only
 * reaches drops spawned after the change.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;

import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/** A drop of blood in the configured blood colour that falls under gravity and ends after a short life. */
public class BloodDripParticle extends class_4003 {

    protected BloodDripParticle(class_638 world, double x, double y, double z, class_4002 spriteProvider) {
        super(world, x, y, z);
        // The mask keeps the low 24 bits. For the default 0x8A0303, red is 0x8A/255, about 0.541,
        // and green and blue are each 3/255.
        int hex = WeatheringConfig.get().customBloodColor & 0x00FFFFFF;
        method_3084(((hex >> 16) & 0xFF) / 255.0f, ((hex >> 8) & 0xFF) / 255.0f, (hex & 0xFF) / 255.0f);
        field_3852 = 0.0;
        field_3869 = 0.0;
        field_3850 = 0.0;
        field_3844 = 0.6f;
        field_3847 = 20;
        method_18142(spriteProvider);
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17828;
    }

    public static class Factory implements class_707<class_2400> {
        private final class_4002 spriteProvider;

        public Factory(class_4002 spriteProvider) {
            this.spriteProvider = spriteProvider;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z,
                double velocityX, double velocityY, double velocityZ) {
            return new BloodDripParticle(world, x, y, z, spriteProvider);
        }
    }
}
