// Stand-in for the game's VertexConsumer: takes one model part's draw.
package net.minecraft;

public interface class_4588 {
    void draw(String part, float r, float g, float b, float alpha, float scale);
}
