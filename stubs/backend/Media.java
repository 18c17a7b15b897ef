/*
 * Stand-in for the station's backend: the files it serves besides JSON, made in code (nothing is
 * fetched): the "speech" of text2audio as a short WAV tone whose length follows the text, and the
 * company logos as a small PNG of one colour taken from the company code.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    final String type;
    final byte[] bytes;

    Media(String type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }

    /** 8 kHz, 8-bit mono PCM: a 660 Hz tone of 60 ms per character (0.2 to 3 s). */
    static Media wav(String text) {
        int rate = 8000;
        int ms = Math.max(200, Math.min(3000, 60 * text.length()));
        int n = rate * ms / 1000;
        byte[] pcm = new byte[n];
        for (int i = 0; i < n; i++) {
            pcm[i] = (byte) (128 + (int) (60 * Math.sin(2 * Math.PI * 660 * i / rate)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le32(out, 36 + n);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le32(out, 16);
        le16(out, 1);        // PCM
        le16(out, 1);        // mono
        le32(out, rate);
        le32(out, rate);     // bytes per second
        le16(out, 1);        // block align
        le16(out, 8);        // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le32(out, n);
        out.write(pcm, 0, n);
        return new Media("audio/wav", out.toByteArray());
    }

    /** A 32x32 PNG of one colour. */
    static Media png(String code) {
        int size = 32;
        int rgb = 0x404040 | (code.hashCode() & 0xBFBFBF);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return new Media("image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static void le16(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
    }

    private static void le32(ByteArrayOutputStream o, int v) {
        le16(o, v);
        le16(o, v >> 16);
    }
}
