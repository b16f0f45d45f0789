package unnamed;

import java.awt.Color;

import org.w3c.dom.Element;

/**
 * Helpers of the print template: XML attribute reading, "r,g,b" colour strings and conversion
 * between template units (tenths of a millimetre) and screen pixels (96 dpi).
 */
public class Formatter2 {

	private static final double PIXELS_PER_UNIT = 96.0 / 254.0;

	public Formatter2() {
	}

	// ---- attributes

	public static String readStringAttribute(String name, Element e) {
		if (!e.hasAttribute(name)) {
			return null;
		}
		return e.getAttribute(name);
	}

	public static String getStringAttribute(String name, Element e) {
		return e.getAttribute(name);
	}

	public static Integer readIntegerAttribute(String name, Element e) {
		String value = e.getAttribute(name);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return Integer.valueOf(value.trim());
	}

	public static Integer readIntAttribute(String name, Element e) {
		return getIntegerAttribute(name, e);
	}

	public static Integer getIntAttribute(String name, Element e) {
		return getIntegerAttribute(name, e);
	}

	public static Integer getIntegerAttribute(String name, Element e) {
		Integer value = readIntegerAttribute(name, e);
		return value == null ? Integer.valueOf(0) : value;
	}

	public static Double readDoubleAttribute(String name, Element e) {
		return getDoubleAttribute(name, e);
	}

	public static Double getDoubleAttribute(String name, Element e) {
		String value = e.getAttribute(name);
		if (value == null || value.trim().length() == 0) {
			return Double.valueOf(0);
		}
		return Double.valueOf(value.trim());
	}

	// ---- colours

	/** "r,g,b" to a colour; null or an empty string gives null. */
	public static Color parseColor(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String[] parts = text.split(",");
		return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
	}

	public static Color toColor(String text) {
		return parseColor(text);
	}

	/** A colour as "r,g,b"; null gives null. */
	public static String format(Color color) {
		if (color == null) {
			return null;
		}
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	public static String formatColor(Color color) {
		return format(color);
	}

	public static String toColorString(Color color) {
		return format(color);
	}

	public static String colorToString(Color color) {
		return format(color);
	}

	// ---- units

	/** Template units to pixels. */
	public static int sizeToPixels(int units) {
		return (int) Math.round(units * PIXELS_PER_UNIT);
	}

	public static int toPixel(int units) {
		return sizeToPixels(units);
	}

	public static int toPixels(int units) {
		return sizeToPixels(units);
	}

	public static int toDrawUnits(int units) {
		return sizeToPixels(units);
	}

	public static int toDrawSize(int units) {
		return sizeToPixels(units);
	}

	/** Pixels to template units. */
	public static int pixelToUnit(int pixels) {
		return (int) Math.round(pixels / PIXELS_PER_UNIT);
	}

	public static int toUnit(int pixels) {
		return pixelToUnit(pixels);
	}

	public static int toPrintWidth(double pixels) {
		return (int) Math.round(pixels / PIXELS_PER_UNIT);
	}

	/** A line width in points to pixels. */
	public static int lineWidthToPixels(int points) {
		return (int) Math.round(points * 96.0 / 72.0);
	}
}
