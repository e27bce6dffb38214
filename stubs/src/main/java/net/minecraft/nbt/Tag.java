// Stand-in for the game's NBT Tag, with the kinds the mod stores: int, string and int array here.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte END = 0, INT = 3, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11;

    byte getId();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case INT:
                return new IntTag(in.readInt());
            case STRING:
                return new StringTag(in.readUTF());
            case INT_ARRAY:
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            case LIST:
                return ListTag.readPayload(in);
            case COMPOUND:
                return CompoundTag.readPayload(in);
            default:
                // Byte, short, long, float, double, byte array and long array tags are refused
                // here, though the game reads every NBT type.
                throw new IOException("Unsupported NBT tag type " + id);
        }
    }

    record IntTag(int value) implements Tag {
        public byte getId() {
            return INT;
        }

        public void write(DataOutput out) throws IOException {
            out.writeInt(value);
        }
    }

    record StringTag(String value) implements Tag {
        public byte getId() {
            return STRING;
        }

        public void write(DataOutput out) throws IOException {
            out.writeUTF(value);
        }
    }

    record IntArrayTag(int[] values) implements Tag {
        public byte getId() {
            return INT_ARRAY;
        }

        public void write(DataOutput out) throws IOException {
            out.writeInt(values.length);
            for (int v : values) out.writeInt(v);
        }
    }
}
