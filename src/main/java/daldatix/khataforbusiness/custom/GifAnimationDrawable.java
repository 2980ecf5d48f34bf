/*
 * Decodes a GIF fully in memory. The stream is read to its end and closed. The header and logical
 * screen give the canvas size and an optional global palette, and then the blocks are walked in
 * order. Graphic control extensions set the delay, transparency and disposal for the next image
 * only. Each image is LZW-decoded, painted onto one persistent ARGB canvas, copied into a frame
 * and then disposed. Parsing stops at the first block byte that is neither an extension nor an
 * image.
 */
package daldatix.khataforbusiness.custom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * AnimationDrawable with the frames of a GIF read from the stream, each shown for the delay the
 * GIF gives it (100 ms when it gives none).
 */
public class GifAnimationDrawable extends AnimationDrawable {

    public GifAnimationDrawable(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        inputStream.close();
        // GIF multi-byte fields are little-endian, so getShort reads sizes and delays directly.
        ByteBuffer b = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // 13 bytes is the header plus the logical screen descriptor. Only the "GIF" signature is
        // checked, not the version.
        if (b.limit() < 13 || b.get() != 'G' || b.get() != 'I' || b.get() != 'F') {
            throw new IOException("not a GIF");
        }
        b.position(6);
        int width = b.getShort() & 0xffff, height = b.getShort() & 0xffff, flags = b.get() & 0xff;
        b.position(13);
        // Bit 0x80 marks a global colour table of 2 << (flags & 7) entries. For example, flags
        // 0xF7 give 2 << 7 = 256 colours of three bytes each.
        int[] globalColors = (flags & 0x80) != 0 ? colors(b, 2 << (flags & 7)) : null;
        int[] canvas = new int[width * height];
        int delay = 0, transparent = -1, dispose = 0;
        while (b.hasRemaining()) {
            int code = b.get() & 0xff;
            if (code == 0x21) {
                // 0xF9 is the graphic control extension. Its size byte is skipped, and the delay
                // is in hundredths of a second, so 5 becomes 50 ms. The zero terminator is then
                // consumed by blocks().
                if ((b.get() & 0xff) == 0xf9) {
                    b.get();
                    int packed = b.get() & 0xff;
                    delay = (b.getShort() & 0xffff) * 10;
                    int index = b.get() & 0xff;
                    // Packed bit 0 turns transparency on. Bits 2 to 4 give the disposal method,
                    // where 2 means clear the image area and 3 means restore the previous canvas.
                    transparent = (packed & 1) != 0 ? index : -1;
                    dispose = (packed >> 2) & 7;
                }
                blocks(b);
            } else if (code == 0x2c) {
                int left = b.getShort() & 0xffff, top = b.getShort() & 0xffff;
                int w = b.getShort() & 0xffff, h = b.getShort() & 0xffff, f = b.get() & 0xff;
                int[] colors = (f & 0x80) != 0 ? colors(b, 2 << (f & 7)) : globalColors;
                int minCodeSize = b.get() & 0xff;
                byte[] pixels = decode(blocks(b), minCodeSize, w * h);
                // For disposal 3 the canvas is saved before drawing so that it can be put back
                // after the frame is emitted.
                int[] previous = dispose == 3 ? canvas.clone() : null;
                boolean interlaced = (f & 0x40) != 0;
                // Interlaced rows arrive in four passes, and line counts rows in stored order
                // while row is the picture row. For example, h=5 fills rows 0, 4, 2, 1, 3.
                int[] start = {0, 4, 2, 1}, step = {8, 8, 4, 2};
                int line = 0;
                for (int pass = 0; pass < (interlaced ? 4 : 1); pass++) {
                    for (int row = interlaced ? start[pass] : 0; row < h; row += interlaced ? step[pass] : 1, line++) {
                        for (int x = 0; x < w && top + row < height && left + x < width; x++) {
                            int index = pixels[line * w + x] & 0xff;
                            // Transparent indexes leave the canvas unchanged, so earlier frames
                            // show through. Indexes past the palette are skipped as well.
                            if (index != transparent && colors != null && index < colors.length) {
                                canvas[(top + row) * width + left + x] = colors[index];
                            }
                        }
                    }
                }
                // createBitmap copies the pixel array, so later drawing on canvas does not change
                // this frame.
                addFrame(new BitmapDrawable(Resources.getSystem(), Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888)),
                        delay > 0 ? delay : 100);
                if (dispose == 2) {
                    for (int row = top; row < top + h && row < height; row++) {
                        Arrays.fill(canvas, row * width + left, row * width + Math.min(left + w, width), 0);
                    }
                } else if (previous != null) {
                    canvas = previous;
                }
                // Control values apply to one image only, so they are reset before the next block.
                delay = 0;
                transparent = -1;
                dispose = 0;
            } else {
                break;
            }
        }
        if (getNumberOfFrames() == 0) {
            throw new IOException("GIF without frames");
        }
    }

    /**
     * Packs each three-byte R, G, B entry as opaque ARGB. For example, 0x12 0x34 0x56 becomes
     * 0xFF123456.
     */
    private static int[] colors(ByteBuffer b, int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xff000000 | (b.get() & 0xff) << 16 | (b.get() & 0xff) << 8 | (b.get() & 0xff);
        }
        return colors;
    }

    /**
     * Joins the data sub-blocks, each led by a length byte, up to the zero-length terminator.
     */
    private static byte[] blocks(ByteBuffer b) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int size; (size = b.get() & 0xff) > 0; ) {
            byte[] block = new byte[size];
            b.get(block);
            data.write(block, 0, size);
        }
        return data.toByteArray();
    }

    /**
     * LZW decoding of one image's data into count colour indexes.
     */
    private static byte[] decode(byte[] data, int minCodeSize, int count) {
        byte[] out = new byte[count];
        // Codes below clear are literal indexes, clear resets the table and clear+1 ends the data.
        // For example, minCodeSize 2 gives clear 4, end 5, first new code 6, and codes 3 bits
        // wide.
        int clear = 1 << minCodeSize;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int size = minCodeSize + 1, mask = (1 << size) - 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, acc = 0, pos = 0, o = 0;
        while (o < count) {
            // Codes are packed least significant bit first. If the data runs out, the pixels
            // decoded so far are returned and the rest stay at index 0.
            while (bits < size) {
                if (pos >= data.length) {
                    return out;
                }
                acc |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = acc & mask;
            acc >>>= size;
            bits -= size;
            if (code == clear) {
                size = minCodeSize + 1;
                mask = (1 << size) - 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            if (old == -1) {
                out[o++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, sp = 0;
            // A code not yet in the table means the previous string plus its own first byte.
            if (code >= next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            // Follows the prefix chain back, so the stack holds the string reversed.
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // The code width grows when next reaches a power of two. For example, mask 7 with
                // next 8 becomes 15 and size 4. From 4096 on, codes stay 12 bits wide.
                if ((next & mask) == 0 && next < 4096) {
                    size++;
                    mask += next;
                }
            }
            old = current;
            // Output is capped at count, so extra pixels in the data are dropped.
            while (sp > 0 && o < count) {
                out[o++] = stack[--sp];
            }
        }
        return out;
    }
}
