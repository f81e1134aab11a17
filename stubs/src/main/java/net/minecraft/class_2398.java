// Stand-in for the game's ParticleTypes: the three the mod adds, registered by id.
package net.minecraft;

public class class_2398 {
    public static final class_2396<class_2388> field_11206 = class_2378.method_10230(class_7923.field_41180, new class_2960("falling_dust"), new class_2396<class_2388>() {});
    public static final class_2400 field_18306 = class_2378.method_10230(class_7923.field_41180, new class_2960("falling_water"), new class_2400());
    public static final class_2400 field_28013 = class_2378.method_10230(class_7923.field_41180, new class_2960("snowflake"), new class_2400());
}
