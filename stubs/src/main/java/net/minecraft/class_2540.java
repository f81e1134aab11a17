// Stand-in for the game's PacketByteBuf: a netty buffer; identifiers and strings go as length-prefixed UTF-8.
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;

public class class_2540 extends UnpooledHeapByteBuf {
    public class_2540() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }
    /**
     * The length goes as a four-byte int here; the game writes a VarInt.
     */
    public class_2540 method_10814(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); writeInt(b.length); writeBytes(b); return this; }
    public String method_19772() { return readCharSequence(readInt(), StandardCharsets.UTF_8).toString(); }
    public class_2540 method_10812(class_2960 id) { return method_10814(id.toString()); }
    public class_2960 method_10810() { return new class_2960(method_19772()); }
}
