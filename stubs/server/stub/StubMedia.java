/*
 * STAND-IN (stubs/server): part of the local API stub server (see StubServer). Makes the bytes the
 * stub serves: MPEG-TS live segments (PAT, PMT and an AAC/ADTS audio stream of silent frames with
 * running timestamps), PNG and SVG channel logos, and an update APK (a zip) for a version.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StubMedia {

    private StubMedia() {
    }

    static final int SAMPLE_RATE = 44100;
    static final int FRAME_SAMPLES = 1024;
    private static final int PMT_PID = 0x1000;
    private static final int AUDIO_PID = 0x101;
    /** A silent AAC-LC stereo raw frame. */
    private static final byte[] SILENT_FRAME = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    /**
     * One live segment: segment seq covers [seq*durS, (seq+1)*durS) seconds since the epoch; its
     * AAC frames carry PTS values on that same clock (90 kHz, wrapped to 33 bits).
     */
    static byte[] segment(long seq, int durS) {
        long firstFrame = ceilDiv(seq * durS * SAMPLE_RATE, FRAME_SAMPLES);
        long endFrame = ceilDiv((seq + 1) * durS * SAMPLE_RATE, FRAME_SAMPLES);
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        int[] cc = new int[3];
        packetize(ts, 0, section(0x00, 1, new byte[]{0x00, 0x01, (byte) (0xE0 | (PMT_PID >> 8)), (byte) PMT_PID}), true, cc, 0);
        packetize(ts, PMT_PID, section(0x02, 1, new byte[]{
                (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00,
                0x0F, (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00}), true, cc, 1);
        for (long f = firstFrame; f < endFrame; f += 64) {
            long n = Math.min(64, endFrame - f);
            ByteArrayOutputStream es = new ByteArrayOutputStream();
            for (int i = 0; i < n; i++) {
                int len = 7 + SILENT_FRAME.length;
                es.write(0xFF);
                es.write(0xF1);
                es.write((1 << 6) | (4 << 2) | (2 >> 2));
                es.write(((2 & 3) << 6) | (len >> 11));
                es.write((len >> 3) & 0xFF);
                es.write(((len & 7) << 5) | 0x1F);
                es.write(0xFC);
                es.write(SILENT_FRAME, 0, SILENT_FRAME.length);
            }
            long pts = (f * FRAME_SAMPLES * 90000L / SAMPLE_RATE) & ((1L << 33) - 1);
            packetize(ts, AUDIO_PID, pes(0xC0, pts, es.toByteArray()), false, cc, 2);
        }
        return ts.toByteArray();
    }

    private static long ceilDiv(long a, long b) {
        return -Math.floorDiv(-a, b);
    }

    private static byte[] section(int tableId, int id, byte[] body) {
        int len = 5 + body.length + 4;
        byte[] s = new byte[3 + len];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | (len >> 8));
        s[2] = (byte) len;
        s[3] = (byte) (id >> 8);
        s[4] = (byte) id;
        s[5] = (byte) 0xC1;
        s[6] = 0;
        s[7] = 0;
        System.arraycopy(body, 0, s, 8, body.length);
        int crc = crc32Mpeg(s, s.length - 4);
        s[s.length - 4] = (byte) (crc >>> 24);
        s[s.length - 3] = (byte) (crc >>> 16);
        s[s.length - 2] = (byte) (crc >>> 8);
        s[s.length - 1] = (byte) crc;
        byte[] withPointer = new byte[s.length + 1];
        System.arraycopy(s, 0, withPointer, 1, s.length);
        return withPointer;
    }

    private static int crc32Mpeg(byte[] d, int n) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (d[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    private static byte[] pes(int streamId, long pts, byte[] payload) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int len = 3 + 5 + payload.length;
        o.write(0);
        o.write(0);
        o.write(1);
        o.write(streamId);
        o.write(len > 0xFFFF ? 0 : len >> 8);
        o.write(len > 0xFFFF ? 0 : len);
        o.write(0x80);
        o.write(0x80);
        o.write(5);
        o.write(0x21 | (int) ((pts >> 29) & 0x0E));
        o.write((int) (pts >> 22));
        o.write(0x01 | (int) ((pts >> 14) & 0xFE));
        o.write((int) (pts >> 7));
        o.write(0x01 | (int) ((pts << 1) & 0xFE));
        o.write(payload, 0, payload.length);
        return o.toByteArray();
    }

    /** Cuts a payload into 188-byte packets, padding the last one with an adaptation field. */
    private static void packetize(ByteArrayOutputStream out, int pid, byte[] data, boolean psi, int[] cc, int ccIndex) {
        int pos = 0;
        boolean first = true;
        while (pos < data.length || first) {
            int room = 184;
            int take = Math.min(room, data.length - pos);
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) ((first ? 0x40 : 0) | (pid >> 8));
            p[2] = (byte) pid;
            int stuff = room - take;
            int off = 4;
            if (stuff > 0 && !psi) {
                p[3] = (byte) (0x30 | (cc[ccIndex] & 0x0F));
                p[4] = (byte) (stuff - 1);
                if (stuff > 1) {
                    p[5] = 0;
                    for (int i = 6; i < 4 + stuff; i++) p[i] = (byte) 0xFF;
                }
                off = 4 + stuff;
            } else {
                p[3] = (byte) (0x10 | (cc[ccIndex] & 0x0F));
                for (int i = 4 + take; i < 188; i++) p[i] = (byte) 0xFF;
            }
            System.arraycopy(data, pos, p, off, take);
            cc[ccIndex]++;
            out.write(p, 0, 188);
            pos += take;
            first = false;
        }
    }

    /** A 64×64 PNG logo: a background colour from the name with a lighter diagonal band. */
    static byte[] png(String name) {
        int w = 64, h = 64;
        long m = StubData.mix(name, 7);
        int r = 40 + (int) (m & 0x7F), g = 40 + (int) ((m >> 8) & 0x7F), b = 40 + (int) ((m >> 16) & 0x7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean band = Math.abs(x - y) < 10;
                raw.write(band ? Math.min(255, r + 90) : r);
                raw.write(band ? Math.min(255, g + 90) : g);
                raw.write(band ? Math.min(255, b + 90) : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        o.write(n >>> 24);
        o.write(n >>> 16);
        o.write(n >>> 8);
        o.write(n);
        o.writeBytes(t);
        o.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        o.write((int) (c >>> 24));
        o.write((int) (c >>> 16));
        o.write((int) (c >>> 8));
        o.write((int) c);
    }

    /** An SVG logo: a rounded square in the name's colour with the name's initials. */
    static byte[] svg(String name, String label) {
        long m = StubData.mix(name, 7);
        String colour = String.format("#%02x%02x%02x", 40 + (m & 0x7F), 40 + ((m >> 8) & 0x7F), 40 + ((m >> 16) & 0x7F));
        String text = label.length() > 4 ? label.substring(0, 4) : label;
        String s = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\">"
                + "<rect x=\"2\" y=\"2\" width=\"60\" height=\"60\" rx=\"12\" fill=\"" + colour + "\"/>"
                + "<text x=\"32\" y=\"40\" font-size=\"18\" text-anchor=\"middle\" fill=\"#ffffff\">"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</text></svg>";
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The update package for a version: a zip whose content depends only on the version. */
    static byte[] apk(int versionCode, String versionName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String[][] entries = {
                        {"AndroidManifest.xml", "<manifest package=\"com.calretec.jptv\" android:versionCode=\""
                                + versionCode + "\" android:versionName=\"" + versionName + "\"/>"},
                        {"classes.dex", "dex\n035\0" + versionName},
                        {"META-INF/JPTV.txt", "JPTV " + versionName + " (" + versionCode + ")\n"}};
                for (String[] e : entries) {
                    ZipEntry ze = new ZipEntry(e[0]);
                    ze.setTime(946684800000L);
                    zip.putNextEntry(ze);
                    zip.write(e[1].getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                // Padding so a download reports progress over several reads.
                ZipEntry pad = new ZipEntry("assets/pad.bin");
                pad.setTime(946684800000L);
                pad.setMethod(ZipEntry.STORED);
                byte[] p = new byte[64 * 1024];
                for (int i = 0; i < p.length; i++) p[i] = (byte) StubData.mix(versionName, i);
                CRC32 crc = new CRC32();
                crc.update(p);
                pad.setSize(p.length);
                pad.setCrc(crc.getValue());
                zip.putNextEntry(pad);
                zip.write(p);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
