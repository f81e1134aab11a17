// Stand-in for the game's PlayerEntityModel: the outer layers beside the biped parts.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3483 = new class_630("jacket"), field_3486 = new class_630("right_sleeve"), field_3484 = new class_630("left_sleeve");
    public final class_630 field_3479 = new class_630("right_pants"), field_3482 = new class_630("left_pants");
}
