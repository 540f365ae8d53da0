/*
 * Reads primitive values from a stream in a byte order chosen per instance, keeping a running
 * count of consumed bytes in bytesRead. int, short, unsigned short and long (and so float and
 * double) are built from single-byte reads in that order. char, boolean and UTF reads go straight
 * to the wrapped DataInputStream. length is known only when built from a byte array or around
 * another instance of this class; otherwise it is -1. Mark, reset and skipBytes throw, so
 * skipFully is the way to skip.
 */
package player.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import app.text.StringConcat;

public class ByteOrderedDataInput extends InputStream implements DataInput {
    /**
     * Any value other than LITTLE_ENDIAN or BIG_ENDIAN, such as null, makes the multi-byte reads
     * throw IOException.
     */
    public ByteOrder byteOrder;
    /**
     * Fixed-size reads add their width before reading, so a read that ends in EOFException still
     * counts its full width.
     */
    public int bytesRead;
    public final DataInputStream input;
    public int length;
    /**
     * Scratch buffer for skipFully, allocated on first need and reused.
     */
    public byte[] skipBuffer;

    public ByteOrderedDataInput(InputStream inputStream) {
        this(inputStream, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Example: count 10000 with skip() returning 0 reads 8192 bytes and then 1808; hitting end of
     * stream throws EOFException before bytesRead changes.
     */
    public final void skipFully(int count) throws IOException {
        int skipped = 0;
        while (skipped < count) {
            int skip = (int) this.input.skip((long) (count - skipped));
            if (skip <= 0) {
                // skip() made no progress, so read and discard instead.
                if (this.skipBuffer == null) {
                    this.skipBuffer = new byte[8192];
                }
                skip = this.input.read(this.skipBuffer, 0, Math.min(8192, count - skipped));
                if (skip == -1) {
                    throw new EOFException(StringConcat.insertNumber(count, "Reached EOF while skipping ", " bytes."));
                }
            }
            skipped += skip;
        }
        this.bytesRead += skipped;
    }

    @Override
    public final void mark(int i) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override
    public final int skipBytes(int i) {
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }

    @Override
    public final int available() throws IOException {
        return this.input.available();
    }

    @Override
    public final int read() throws IOException {
        this.bytesRead++;
        return this.input.read();
    }

    @Override
    public final int read(byte[] buffer, int offset, int count) throws IOException {
        int read = this.input.read(buffer, offset, count);
        if (read > 0) this.bytesRead += read;
        return read;
    }

    @Override
    public final boolean readBoolean() throws IOException {
        this.bytesRead++;
        return this.input.readBoolean();
    }

    /**
     * Reads through read() and checks for -1 itself, so end of stream becomes EOFException.
     */
    @Override
    public final byte readByte() throws IOException {
        this.bytesRead++;
        int read = this.input.read();
        if (read >= 0) {
            return (byte) read;
        }
        throw new EOFException();
    }

    /**
     * Delegated, so the char is always big-endian whatever byteOrder says.
     */
    @Override
    public final char readChar() throws IOException {
        this.bytesRead += 2;
        return this.input.readChar();
    }

    /**
     * Built on readLong, so it follows byteOrder and the byte count.
     */
    @Override
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int count) throws IOException {
        this.bytesRead += count;
        this.input.readFully(buffer, offset, count);
    }

    @Override
    public final void readFully(byte[] buffer) throws IOException {
        this.bytesRead += buffer.length;
        this.input.readFully(buffer);
    }

    @Override
    public final int readInt() throws IOException {
        int high;
        int low;
        this.bytesRead += 4;
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        int ch3 = this.input.read();
        int ch4 = this.input.read();
        // Every byte read is 0 to 255, so the OR is negative only when one of the reads returned
        // -1.
        if ((ch1 | ch2 | ch3 | ch4) >= 0) {
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                // The shifted parts never overlap, so adding them acts as OR; for example, bytes
                // 01 02 03 04 give 0x04030201 little-endian and 0x01020304 big-endian.
                high = (ch4 << 24) + (ch3 << 16) + (ch2 << 8);
                low = ch1;
            } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
                high = (ch1 << 24) + (ch2 << 16) + (ch3 << 8);
                low = ch4;
            } else {
                throw new IOException("Invalid byte order: " + this.byteOrder);
            }
            return high + low;
        }
        throw new EOFException();
    }

    @Override
    public final String readLine() {
        // Line reading is not supported; this always returns null.
        return null;
    }

    @Override
    public final long readLong() throws IOException {
        this.bytesRead += 8;
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        int ch3 = this.input.read();
        int ch4 = this.input.read();
        int ch5 = this.input.read();
        int ch6 = this.input.read();
        int ch7 = this.input.read();
        int ch8 = this.input.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) >= 0) {
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                // Each byte is cast to long before shifting, because an int shift uses only the
                // low five bits of the shift count and would wrap at 32.
                return (((long) ch8) << 56) + (((long) ch7) << 48) + (((long) ch6) << 40) + (((long) ch5) << 32)
                        + (((long) ch4) << 24) + (((long) ch3) << 16) + (((long) ch2) << 8) + ch1;
            } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
                return (((long) ch1) << 56) + (((long) ch2) << 48) + (((long) ch3) << 40) + (((long) ch4) << 32)
                        + (((long) ch5) << 24) + (((long) ch6) << 16) + (((long) ch7) << 8) + ch8;
            } else {
                throw new IOException("Invalid byte order: " + this.byteOrder);
            }
        }
        throw new EOFException();
    }

    @Override
    public final short readShort() throws IOException {
        int high;
        int low;
        this.bytesRead += 2;
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        if ((ch1 | ch2) >= 0) {
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                high = ch2 << 8;
                low = ch1;
            } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
                high = ch1 << 8;
                low = ch2;
            } else {
                throw new IOException("Invalid byte order: " + this.byteOrder);
            }
            // The cast sign-extends, so big-endian bytes FF FE give -2.
            return (short) (high + low);
        }
        throw new EOFException();
    }

    @Override
    public final String readUTF() throws IOException {
        this.bytesRead += 2;
        // Only the 2-byte length prefix is counted, not the string bytes that follow it.
        return this.input.readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        this.bytesRead++;
        return this.input.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        int high;
        int low;
        this.bytesRead += 2;
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        if ((ch1 | ch2) >= 0) {
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                high = ch2 << 8;
                low = ch1;
            } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
                high = ch1 << 8;
                low = ch2;
            } else {
                throw new IOException("Invalid byte order: " + this.byteOrder);
            }
            // No cast here, so the result stays in 0 to 65535; for example, FF FE big-endian gives
            // 65534.
            return high + low;
        }
        throw new EOFException();
    }

    public ByteOrderedDataInput(byte[] bytes) {
        this((InputStream) new ByteArrayInputStream(bytes), ByteOrder.BIG_ENDIAN);
        // Set after the delegating constructor, which gave -1 for a ByteArrayInputStream.
        this.length = bytes.length;
    }

    public ByteOrderedDataInput(InputStream inputStream, ByteOrder byteOrder) {
        this.input = new DataInputStream(inputStream);
        this.input.mark(0);
        this.bytesRead = 0;
        this.byteOrder = byteOrder;
        // The length is taken over only from a wrapped instance of this class, and is unknown (-1)
        // for any other stream.
        this.length = inputStream instanceof ByteOrderedDataInput ? ((ByteOrderedDataInput) inputStream).length : -1;
    }
}
