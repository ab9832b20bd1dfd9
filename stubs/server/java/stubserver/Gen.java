// Stand-in for the app's backend (and its OSS bucket and the WeChat sign-in server), which can't
// be had: small generated content (solid-colour PNGs for banners and avatars, the update APK),
// the checksums OSS answers with, and random ids.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Gen {
    static final SecureRandom RND = new SecureRandom();

    private Gen() {}

    /** A w×h PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int w, int h) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    /** The colour named at the end of an image name such as "home1_FF8A3D.png"; grey otherwise. */
    static int colourOf(String name) {
        String n = name.replaceAll("\\.png$", "");
        int i = n.lastIndexOf('_');
        // For "home1_FF8A3D.png" the six characters after the last underscore parse as 0xFF8A3D;
        // "logo.png" has no underscore, and "a_12.png" has only two characters after it, so both
        // give grey.
        if (i >= 0 && n.length() - i - 1 == 6) {
            try {
                return Integer.parseInt(n.substring(i + 1), 16);
            } catch (NumberFormatException ignored) {
                // not a colour: fall through
            }
        }
        return 0x9E9E9E;
    }

    /** A small zip standing in for the update APK (the real APK host can't be had). */
    static byte[] apk(String name, String no) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("stand-in.txt"));
                z.write(("Stand-in update package " + name + " version " + no
                        + ", served by stubserver in place of the app's APK host.\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final long[] CRC64 = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            CRC64[i] = c;
        }
    }

    /** CRC-64/XZ (ECMA-182), as OSS reports in x-oss-hash-crc64ecma. */
    static long crc64(byte[] data) {
        long c = ~0L;
        for (byte b : data) c = CRC64[(int) ((c ^ b) & 0xff)] ^ (c >>> 8);
        return ~c;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String digest(String alg, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(alg).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String digest(String alg, String s) {
        return digest(alg, s.getBytes(StandardCharsets.UTF_8));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return hex(b);
    }

    static String randomAlnum(int n) {
        String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(a.charAt(RND.nextInt(a.length())));
        return sb.toString();
    }
}
