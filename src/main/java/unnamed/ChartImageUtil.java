/*
 * Renders a chart into JPEG bytes in memory and wraps those bytes as an input stream for callers
 * that need image data as a stream.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;

public final class ChartImageUtil {
    /**
     * Returns null when chart is null and also when JPEG encoding fails. The chart is drawn as
     * TYPE_INT_RGB with no alpha channel, because JPEG stores no alpha.
     */
    private static byte[] renderJpeg(JFreeChart chart, int width, int height) {
        if (chart != null) {
            BufferedImage image = chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            byte[] bytes;
            try {
                ImageIO.write(image, "jpg", stream);
                bytes = stream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Width and height are passed straight to the chart renderer as the image size in pixels.
     */
    public static InputStream toJpegStream(JFreeChart chart, int width, int height) {
        byte[] data = renderJpeg(chart, width, height);
        return new ByteArrayInputStream(data);
    }
}
