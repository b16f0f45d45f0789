package unnamed;

import com.google.zxing.WriterException;

import java.util.Map;

/**
 * Writes a text as a bar code image matrix of the given size.
 */
public interface Writer {
	BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException;
}
