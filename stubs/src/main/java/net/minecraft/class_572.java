// Stand-in for the game's BipedEntityModel: its parts.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    /**
     * Each part is a new named part, not one taken from a baked model root as in the game.
     */
    public final class_630 field_3398 = new class_630("head"), field_3394 = new class_630("hat"), field_3391 = new class_630("body");
    public final class_630 field_3401 = new class_630("right_arm"), field_27433 = new class_630("left_arm");
    public final class_630 field_3392 = new class_630("right_leg"), field_3397 = new class_630("left_leg");
}
