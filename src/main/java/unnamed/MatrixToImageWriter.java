/*
 * Renders a BitMatrix as an RGB image of the same width and height, one image pixel per matrix
 * cell. Colours come from a shared default MatrixToImageConfig. ImageIO then encodes the image in
 * the named format into the byte stream.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class MatrixToImageWriter {
    private static final MatrixToImageConfig DEFAULT_CONFIG = new MatrixToImageConfig();

    private MatrixToImageWriter() {
    }

    public static void writeToStream(BitMatrix matrix, String imageFormat, ByteArrayOutputStream stream) throws IOException {
        MatrixToImageConfig config = DEFAULT_CONFIG;
        int width = matrix.width;
        int height = matrix.height;
        // The image has no alpha.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int onColor = config.onColor;
        int offColor = config.offColor;

        // The x loop is outer and the y loop inner; each of the width × height pixels is set once.
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // Set bits get the foreground colour (onColor) and clear bits the background (offColor).
                image.setRGB(x, y, matrix.get(x, y) ? onColor : offColor);
            }
        }

        // ImageIO.write returns false when no writer exists for the format name, and that case is
        // turned into an IOException.
        if (!ImageIO.write(image, imageFormat, stream)) {
            throw new IOException("Could not write an image of format " + imageFormat + " to stream");
        }
    }
}
