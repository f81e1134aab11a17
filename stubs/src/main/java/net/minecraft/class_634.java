// Stand-in for the game's ClientPlayNetworkHandler.
package net.minecraft;

public class class_634 {}
