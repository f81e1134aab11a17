// Stand-in for the game's Particle: each tick pulls it down by its gravity and moves it, until maxAge ends it.
package net.minecraft;

public abstract class class_703 {
    public double field_3874, field_3854, field_3871, field_3852, field_3869, field_3850;
    public float field_3844, field_3861 = 1.0f, field_3842 = 1.0f, field_3859 = 1.0f;
    public int field_3866, field_3847 = 40;
    public boolean field_3843;
    protected class_703(class_638 world, double x, double y, double z) { field_3874 = x; field_3854 = y; field_3871 = z; }
    public void method_3084(float r, float g, float b) { field_3861 = r; field_3842 = g; field_3859 = b; }
    public boolean method_3086() { return !field_3843; }
    public void method_3070() {
        if (field_3866++ >= field_3847) { field_3843 = true; return; }
        field_3869 -= 0.04 * field_3844;
        field_3874 += field_3852; field_3854 += field_3869; field_3871 += field_3850;
    }
    public abstract class_3999 method_18122();
}
