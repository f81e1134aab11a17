// Stand-in for the game's NativeImage: an image read with ImageIO, colours as ABGR.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final BufferedImage image;
    private class_1011(BufferedImage image) { this.image = image; }
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("not an image");
        return new class_1011(image);
    }
    public int method_4315(int x, int y) { int argb = image.getRGB(x, y); return argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16; }
    /**
     * Frees nothing; the game's image releases its native memory on close.
     */
    @Override public void close() {}
}
