// Stand-in for the game's LivingEntityRenderer: its model and feature renderers; render runs each feature.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> implements class_3883<T, M> {
    protected final M model;
    private final List<class_3887<T, M>> features = new ArrayList<>();
    protected class_922(class_5617.class_5618 context, M model) { this.model = model; }
    public M method_4038() { return model; }
    protected final boolean method_4046(class_3887<T, M> feature) { return features.add(feature); }
    /**
     * Unlike the game, draws no model; features get zero animation and head angles.
     */
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        for (class_3887<T, M> feature : features) feature.method_4199(matrices, vertexConsumers, light, entity, 0.0f, 0.0f, tickDelta, 0.0f, 0.0f, 0.0f);
    }
}
