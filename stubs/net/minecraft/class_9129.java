// Stand-in for Minecraft (the host): RegistryByteBuf, a growable byte buffer with separate read
// and write positions.
package net.minecraft;

import java.util.Arrays;

/**
 * Unlike Minecraft's RegistryByteBuf, which wraps a Netty buffer and carries the game's
 * registries, this stub holds a plain byte array with no registries, doubled whenever a write
 * finds it full.
 */
public class class_9129 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void writeByte(int value) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) value;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("No byte left to read at " + readerIndex);
        }
        return data[readerIndex++];
    }

    /** Writes a VarInt: seven bits a byte, low bits first, the high bit set while more follow. */
    public class_9129 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new RuntimeException("VarInt too big");
    }

    public class_9129 method_52983(byte[] bytes) {
        for (byte b : bytes) {
            writeByte(b);
        }
        return this;
    }

    public class_9129 method_52979(byte[] target) {
        if (writerIndex - readerIndex < target.length) {
            throw new IndexOutOfBoundsException("Need " + target.length + " bytes, " + (writerIndex - readerIndex) + " left");
        }
        System.arraycopy(data, readerIndex, target, 0, target.length);
        readerIndex += target.length;
        return this;
    }
}
