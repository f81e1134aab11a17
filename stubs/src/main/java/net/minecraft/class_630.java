// Stand-in for the game's ModelPart: a named part; render draws it with its scale, unless it is not visible.
package net.minecraft;

public class class_630 {
    public final String name;
    public boolean field_3665 = true;
    public float field_37938 = 1.0f, field_37939 = 1.0f, field_37940 = 1.0f;
    public class_630(String name) { this.name = name; }
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, float r, float g, float b, float alpha) {
        if (field_3665) vertices.draw(name, r, g, b, alpha, field_37938);
    }
}
