// Stand-in for the game's PlayerEntityRenderer: a player model, and the first-person arms (arm, then sleeve).
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context) { super(context, new class_591<>()); }
    public class_2960 method_3931(class_742 player) { return player.method_3117(); }
    public void method_4220(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) { renderArm(matrices, vertexConsumers, light, player, model.field_3401, model.field_3486); }
    public void method_4221(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) { renderArm(matrices, vertexConsumers, light, player, model.field_27433, model.field_3484); }
    /**
     * Draws only the arm and then the sleeve; the game's renderer first resets the model's pose
     * and zeroes both parts' pitch, which this stub skips.
     */
    private void renderArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
        arm.method_22699(matrices, vertexConsumers.getBuffer(new class_1921("entity_solid", player.method_3117())), light, class_4608.field_21444, 1.0f, 1.0f, 1.0f, 1.0f);
        sleeve.method_22699(matrices, vertexConsumers.getBuffer(class_1921.method_23580(player.method_3117())), light, class_4608.field_21444, 1.0f, 1.0f, 1.0f, 1.0f);
    }
}
