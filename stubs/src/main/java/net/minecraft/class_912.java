// Stand-in for the game's HuskEntityRenderer.
package net.minecraft;

public class class_912 extends class_3886 {
    public class_912(class_5617.class_5618 context) { super(context); }
    @Override public class_2960 method_3931(class_1642 husk) { return new class_2960("textures/entity/zombie/husk.png"); }
}
