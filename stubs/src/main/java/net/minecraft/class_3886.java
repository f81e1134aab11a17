// Stand-in for the game's ZombieEntityRenderer.
package net.minecraft;

public class class_3886 extends class_922<class_1642, class_572<class_1642>> {
    /**
     * The model here is made directly, not baked from the context's model layers as in the game.
     */
    public class_3886(class_5617.class_5618 context) { super(context, new class_572<>()); }
    public class_2960 method_3931(class_1642 zombie) { return new class_2960("textures/entity/zombie/zombie.png"); }
}
