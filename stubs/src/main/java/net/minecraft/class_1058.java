// Stand-in for the game's Sprite: the sprite's id.
package net.minecraft;

public record class_1058(class_2960 id) {}
