// Stand-in for the game's VertexConsumerProvider: records each draw (render layer, part, colour, alpha, the part's scale).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4597 {
    public record Draw(class_1921 layer, String part, float r, float g, float b, float alpha, float scale) {}
    public final List<Draw> draws = new ArrayList<>();
    public class_4588 getBuffer(class_1921 layer) { return (part, r, g, b, alpha, scale) -> draws.add(new Draw(layer, part, r, g, b, alpha, scale)); }
}
