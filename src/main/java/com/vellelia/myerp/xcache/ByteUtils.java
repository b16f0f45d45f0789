/*
 * Writes nullable integers, doubles and strings to in-memory byte streams and reads them back.
 * Each number starts with a flag byte, 1 for a value and 0 for null, followed by four big-endian
 * bytes for an integer or eight little-endian bytes for a double. A string is a writeInteger byte
 * length followed by its bytes in the platform default charset. Values must be read in the same
 * order they were written.
 */
package com.vellelia.myerp.xcache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteUtils {
    public static void writeInteger(ByteArrayOutputStream cBOAS, Integer v) {
        try {
            if (v == null) {
                cBOAS.write(0);
            } else {
                cBOAS.write(1);

                byte[] ret = new byte[4];
                for (int i = 0; i < ret.length; i++) {
                    // By operator precedence this is v >>> (24 - 8*i), so 258 is written as 00 00
                    // 01 02, highest byte first.
                    ret[i] = (byte) (v >>> 24 - (i << 3));
                }
                cBOAS.write(ret);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Integer readInteger(ByteArrayInputStream cBBAIS) {
        try {
            int fstByte;
            Integer v = null;

            if ((fstByte = cBBAIS.read()) == 1) {
                byte[] b = new byte[4];
                cBBAIS.read(b);

                int ret = 0;
                for (int i = 0; i < 4; i++) {
                    ret <<= 8;
                    // Masking with 0xff keeps a negative byte such as 0x80 from sign-extending
                    // over the bits already collected.
                    ret |= b[i] & 0xff;
                }

                v = ret;
            }

            return v;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void writeString(ByteArrayOutputStream cBOAS, String v) throws IOException {
        if (v == null) {
            // null is written as length 0, and readString turns length 0 into an empty string, so
            // null and empty both read back as "".
            writeInteger(cBOAS, 0);
        } else {
            byte[] l = v.getBytes();
            // The prefix counts bytes, not characters, so multi-byte characters make it larger
            // than length().
            writeInteger(cBOAS, l.length);
            cBOAS.write(l);
        }
    }

    public static String readString(ByteArrayInputStream cBBAIS) throws IOException {
        String v = "";

        int l = readInteger(cBBAIS);

        if (l != 0) {
            byte[] b = new byte[l];
            cBBAIS.read(b);

            v = new String(b);
        }

        return v;
    }

    public static void writeDouble(ByteArrayOutputStream cBOAS, Double v) {
        try {
            if (v == null) {
                cBOAS.write(0);
            } else {
                cBOAS.write(1);

                byte[] ret = new byte[8];
                long longValue = Double.doubleToLongBits(v);
                for (int i = 0; i < ret.length; i++) {
                    Long l = new Long(longValue);
                    ret[i] = l.byteValue();
                    // Low byte first: 1.0, whose bits are 0x3FF0000000000000, is written as 00 00
                    // 00 00 00 00 F0 3F. byteValue keeps only the lowest eight bits each round.
                    longValue >>= 8;
                }
                cBOAS.write(ret);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Double readDouble(ByteArrayInputStream cBBAIS) {
        try {
            int fstByte;
            Double v = null;

            if ((fstByte = cBBAIS.read()) == 1) {
                byte[] b = new byte[8];
                cBBAIS.read(b);

                long ret = b[0] & 0xff;

                for (int i = 1; i < 8; i++) {
                    ret |= ((long) (b[i] & 0xff) << (8 * i));
                }

                v = Double.longBitsToDouble(ret);
            }

            return v;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the original exception unwrapped, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), which the
        // compiler treats as ending the catch block; the method never returns normally.
        throw (T) thrown;
    }
}
