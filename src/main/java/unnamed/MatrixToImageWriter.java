package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class MatrixToImageWriter {
    private static final MatrixToImageConfig palette = new MatrixToImageConfig();

    private MatrixToImageWriter() {
    }

    public static void writeImage(BitMatrix matrix, String imageFormat, ByteArrayOutputStream stream) throws IOException {
        MatrixToImageConfig colors = palette;
        int width = matrix.width;
        int height = matrix.height;
        // Type 1 is BufferedImage.TYPE_INT_RGB, so the image has no alpha.
        BufferedImage image = new BufferedImage(width, height, 1);
        int foreground = colors.foreground;
        int background = colors.background;

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // Set bits get the foreground colour and clear bits the background.
                image.setRGB(x, y, matrix.get(x, y) ? foreground : background);
            }
        }

        // ImageIO.write returns false when no writer handles the format name. That case is raised
        // here as an IOException.
        if (!ImageIO.write(image, imageFormat, stream)) {
            throw new IOException("Could not write an image of format " + imageFormat + " to stream");
        }
    }
}
