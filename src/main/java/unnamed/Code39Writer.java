/*
 * Turns text into a Code 39 module pattern. Each character is looked up in a 44-character
 * alphabet, its entry in Code39Reader.CHARACTER_ENCODINGS is unpacked into nine widths, and
 * appendPattern writes those widths into a byte array sized beforehand. The entry at index 39,
 * where '*' sits in that alphabet, is used for both the start and the stop pattern. The
 * five-argument encode only checks that the format is CODE_39 and then hands off to the inherited
 * encode.
 */
package unnamed;

import java.util.Map;

public final class Code39Writer extends UPCEANWriter {
    @Override
    public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        if (format != BarcodeFormat.CODE_39) {
            throw new IllegalArgumentException("Can only encode CODE_39, but got " + format);
        }
        return super.encode(contents, format, width, height, hints);
    }

    @Override
    public final byte[] encode(String contents) {
        contents = contents.trim();
        int length;
        // Trimming comes first, so the limit applies to the trimmed text; exactly 80 characters
        // still passes.
        if ((length = contents.length()) > 80) {
            throw new IllegalArgumentException(
                    "Requested contents should be less than 80 digits long, but got " + length);
        } else {
            int[] widths = new int[9];
            int codeWidth = length + 25;

            for (int i = 0; i < length; ++i) {
                // A character outside the alphabet gives -1, and the CHARACTER_ENCODINGS[-1]
                // access below then throws ArrayIndexOutOfBoundsException.
                int index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%".indexOf(contents.charAt(i));
                toIntArray(Code39Reader.CHARACTER_ENCODINGS[index], widths);
                for (int width : widths) {
                    codeWidth += width;
                }
            }

            byte[] result = new byte[codeWidth];
            int pos1 = 0;
            toIntArray(Code39Reader.CHARACTER_ENCODINGS[39], widths);
            pos1 += appendPattern(result, pos1, widths, 1);
            int[] narrowWhite = new int[]{1};
            pos1 += appendPattern(result, pos1, narrowWhite, 0);
            int y = length - 1;

            for (int i = y; i >= 0; --i) {
                int index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%".indexOf(contents.charAt(i));
                toIntArray(Code39Reader.CHARACTER_ENCODINGS[index], widths);
                int pos = pos1 + appendPattern(result, pos1, widths, 1);
                pos1 = pos + appendPattern(result, pos, narrowWhite, 0);
            }

            toIntArray(Code39Reader.CHARACTER_ENCODINGS[39], widths);
            appendPattern(result, pos1, widths, 1);
            return result;
        }
    }

    /**
     * Bit i of a sets element i to 2 when it is set and to 1 when it is clear. For a = 5 (binary
     * 101), the widths begin 2, 1, 2, and the other six are 1.
     */
    private static void toIntArray(int a, int[] target) {
        for (int i = 0; i < 9; ++i) {
            target[i] = (a & 1 << i) != 0 ? 2 : 1;
        }

    }
}
