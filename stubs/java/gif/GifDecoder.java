// Stand-in for the GIF decoder that ImagePagerAdapter.loadGif calls, a library that no registry
// serves. A small decoder written from that one caller: read(InputStream) reads and parses a GIF,
// decodeFrames() decodes every frame onto the full canvas, getFrameCount() and getLoopCount() give
// the counts, getFrame(i) frame i and getDelay(i) its delay in ms.
package gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {

    private static final class Frame {
        int x, y, w, h, dispose, transparent, delay, codeSize;
        boolean interlaced;
        int[] palette;
        byte[] data;
        Bitmap bitmap;
    }

    private final List<Frame> frames = new ArrayList<Frame>();
    private byte[] in;
    private int pos, width, height;
    /** From the NETSCAPE2.0 extension, 0 meaning forever; a GIF without it plays once. */
    private int loopCount = 1;

    /** Reads the whole stream, closes it and parses the header and the frame records. */
    public void read(InputStream stream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(64000);
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            stream.close();
            in = bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        frames.clear();
        pos = 0;
        if (in.length < 13 || in[0] != 'G' || in[1] != 'I' || in[2] != 'F') {
            throw new IllegalArgumentException("Not a GIF");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int flags = readByte();
        pos += 2; // background colour index, aspect ratio
        int[] globalPalette = (flags & 0x80) != 0 ? readPalette(2 << (flags & 7)) : null;
        int dispose = 0, transparent = -1, delay = 0;
        while (pos < in.length) {
            int block = readByte();
            if (block == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    pos++; // block size
                    int packed = readByte();
                    dispose = (packed >> 2) & 7;
                    delay = readShort();
                    int index = readByte();
                    transparent = (packed & 1) != 0 ? index : -1;
                    skipBlocks();
                } else if (label == 0xFF) {
                    int size = readByte();
                    boolean netscape = size == 11 && pos + 11 <= in.length
                            && new String(in, pos, 11, StandardCharsets.US_ASCII).equals("NETSCAPE2.0");
                    pos += size;
                    // Its first sub-block: size 3, id 1, then the loop count.
                    if (netscape && pos + 4 <= in.length && in[pos] == 3 && in[pos + 1] == 1) {
                        loopCount = (in[pos + 2] & 0xFF) | ((in[pos + 3] & 0xFF) << 8);
                    }
                    skipBlocks();
                } else {
                    skipBlocks();
                }
            } else if (block == 0x2C) {
                Frame frame = new Frame();
                frame.x = readShort();
                frame.y = readShort();
                frame.w = readShort();
                frame.h = readShort();
                int packed = readByte();
                frame.interlaced = (packed & 0x40) != 0;
                frame.palette = (packed & 0x80) != 0 ? readPalette(2 << (packed & 7)) : globalPalette;
                frame.codeSize = readByte();
                frame.data = readBlocks();
                frame.dispose = dispose;
                frame.transparent = transparent;
                frame.delay = delay;
                frames.add(frame);
                dispose = 0;
                transparent = -1;
                delay = 0;
            } else {
                break; // 0x3B trailer, or garbage after the last frame
            }
        }
        in = null;
    }

    /** Decodes every frame, drawing each over the previous one as its disposal method says. */
    public void decodeFrames() {
        int[] canvas = new int[width * height];
        for (Frame frame : frames) {
            int[] saved = frame.dispose == 3 ? canvas.clone() : null;
            byte[] pixels = decodeLzw(frame.data, frame.codeSize, frame.w * frame.h);
            // An interlaced frame stores rows 0, 8, 16.., then 4, 12.., then 2, 6.., then 1, 3..
            int[] starts = frame.interlaced ? new int[] {0, 4, 2, 1} : new int[] {0};
            int[] steps = frame.interlaced ? new int[] {8, 8, 4, 2} : new int[] {1};
            int line = 0;
            for (int pass = 0; pass < starts.length; pass++) {
                for (int row = starts[pass]; row < frame.h; row += steps[pass], line++) {
                    int y = frame.y + row;
                    for (int col = 0; col < frame.w; col++) {
                        int x = frame.x + col;
                        int index = pixels[line * frame.w + col] & 0xFF;
                        if (index != frame.transparent && x < width && y < height
                                && frame.palette != null && index < frame.palette.length) {
                            canvas[y * width + x] = frame.palette[index];
                        }
                    }
                }
            }
            frame.bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
            frame.data = null;
            if (frame.dispose == 2) {
                for (int y = frame.y; y < Math.min(height, frame.y + frame.h); y++) {
                    for (int x = frame.x; x < Math.min(width, frame.x + frame.w); x++) {
                        canvas[y * width + x] = 0;
                    }
                }
            } else if (saved != null) {
                canvas = saved;
            }
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getLoopCount() {
        return loopCount;
    }

    public Bitmap getFrame(int index) {
        return frames.get(index).bitmap;
    }

    /** The delay after frame index in milliseconds; the GIF gives hundredths, and browsers show
     *  0 or 1 as 100 ms. */
    public int getDelay(int index) {
        int delay = frames.get(index).delay;
        return delay < 2 ? 100 : delay * 10;
    }

    private static byte[] decodeLzw(byte[] data, int minSize, int count) {
        byte[] out = new byte[count];
        int clear = 1 << minSize, end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear && i < 4096; i++) suffix[i] = (byte) i;
        int size = minSize + 1, mask = (1 << size) - 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, datum = 0, ip = 0, op = 0;
        while (op < count) {
            while (bits < size) {
                if (ip >= data.length) return out;
                datum |= (data[ip++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>>= size;
            bits -= size;
            if (code == clear) {
                size = minSize + 1;
                mask = (1 << size) - 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) break;
            if (old == -1) {
                out[op++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, sp = 0;
            if (code >= next) { // the string of the previous code plus its own first byte
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[sp++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if ((next & mask) == 0 && next < 4096) {
                    size++;
                    mask += next;
                }
            }
            old = current;
            while (sp > 0 && op < count) out[op++] = stack[--sp];
        }
        return out;
    }

    private int readByte() {
        return pos < in.length ? in[pos++] & 0xFF : 0;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    private int[] readPalette(int colours) {
        int[] palette = new int[colours];
        for (int i = 0; i < colours; i++) {
            palette[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return palette;
    }

    private byte[] readBlocks() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int size; pos < in.length && (size = readByte()) > 0; pos += size) {
            bytes.write(in, pos, Math.min(size, in.length - pos));
        }
        return bytes.toByteArray();
    }

    private void skipBlocks() {
        for (int size; pos < in.length && (size = readByte()) > 0; ) pos += size;
    }

}
