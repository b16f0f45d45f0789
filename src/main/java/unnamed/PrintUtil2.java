/*
 * Builds JasperReports print elements from print cells: styles, clipped text elements, file and QR
 * images, and conversions between cell units and logical units by the factor 3.527.
 * createCellStyle turns the comma-separated border, padding, border-style and colour strings of a
 * cell format into a style with a padded, bordered line box. fitFontSize reuses that style and
 * lowers its font size until the measured text fits the cell. Text is clipped through a shared
 * static parser, and the QR encoder is cached in a static field after the first successful lookup.
 */
package unnamed;

import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IQREncoder;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultStyleProvider;
import net.sf.jasperreports.engine.JRImageRenderer;
import net.sf.jasperreports.engine.JRLineBox;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JRStyledTextAttributeSelector;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintImage;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.fill.JRMeasuredText;
import net.sf.jasperreports.engine.fill.JRTextMeasurer;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRStyledText;
import net.sf.jasperreports.engine.util.JRStyledTextParser;
import net.sf.jasperreports.engine.util.JRTextMeasurerUtil;

public final class PrintUtil2 {
	/**
	 * Used by fitTextToHeight only; measureTextHeight builds its own parser per call.
	 */
	private static JRStyledTextParser styledTextParser = new JRStyledTextParser();
	/**
	 * A failed lookup leaves this null, so the next getQrEncoder call tries again.
	 */
	private static IQREncoder qrEncoder;
	public static PrintUtil2 instance = new PrintUtil2();

	public PrintUtil2() {
		new HashMap<String, JRPrintText>();
	}

	public static JRDesignStyle createStyle(final String styleName, final String fontName, final int fontSize, final String pdfFontName, final String pdfEncoding, final boolean pdfEmbedded, final byte horizontalAlignment,
			final byte verticalAlignment, final boolean italic, final boolean underline, final boolean strikeThrough, final boolean bold) {
		JRDesignStyle style = new JRDesignStyle();
		style.setName(styleName);
		style.setFontName(fontName);
		style.setFontSize(fontSize);
		style.setPdfFontName(pdfFontName);
		style.setPdfEncoding(pdfEncoding);
		// fonts are always embedded, the flag is ignored
		style.setPdfEmbedded(true);
		style.setItalic(italic);
		style.setUnderline(underline);
		style.setStrikeThrough(strikeThrough);
		style.setBold(bold);
		style.setVerticalAlignment(verticalAlignment);
		style.setHorizontalAlignment(horizontalAlignment);
		return style;
	}

	public static JasperPrint createPrint(final int pageWidth, final int pageHeight) {
		JasperPrint print = new JasperPrint();
		print.setName("JasperPrint");
		print.setPageWidth(pageWidth);
		print.setPageHeight(pageHeight);
		return print;
	}

	/**
	 * Height is set before fitTextToHeight because that method caps the text height at the element
	 * height and cuts the stored text to what fits, so the element may hold less than text.
	 */
	public final JRPrintText createText(final JRDefaultStyleProvider styleProvider, final int x, final int y, final int width, final int height, final JRDesignStyle style,
			final String text) {
		JRPrintText printText = new JRBasePrintText(styleProvider);
		printText.setX(x);
		printText.setY(y);
		printText.setWidth(width);
		printText.setStyle(style);
		printText.setText(text);
		printText.setHeight(height);
		fitTextToHeight(printText, text);
		return printText;
	}

	/**
	 * Divides by 3.527 and truncates toward zero: 100 gives 28.35, returned as 28.
	 */
	public static int toLogicalUnits(final int value) {
		Double converted = Double.valueOf(value / 3.527);
		return converted.intValue();
	}

	/**
	 * Also truncates, so a round trip can lose units: 28 gives 98.76, returned as 98, not 100.
	 */
	public static int fromLogicalUnits(final int value) {
		Double converted = Double.valueOf(value * 3.527);
		return converted.intValue();
	}

	public static float fromLogicalUnitsFloat(float value) {
		value = value * 3.527F;
		return value;
	}

	/**
	 * Needs at least four numeric comma-separated values. A value whose integer part is 5 becomes
	 * 1; each value is then converted to logical units and raised to at least 1. For example,
	 * "5,10,0,20" yields [1,2,1,5].
	 */
	public static int[] getCellPadding(final PrintCell printCell) {
		PrintFormat format = printCell.getFormat();
		String[] paddingParts = format.getPadding().split(",");
		int[] paddings = new int[4];
		for (int i = 0; i < 4; i++) {
			Double value = Double.valueOf(paddingParts[i]);
			// Only this method applies the 5-to-1 replacement; createCellStyle converts the same
			// padding string without it.
			if (value.intValue() == 5) {
				paddingParts[i] = "1";
			}
			value = Double.valueOf(paddingParts[i]);
			paddings[i] = toLogicalUnits(value.intValue());
			if (paddings[i] <= 0) {
				paddings[i] = 1;
			}
		}
		return paddings;
	}

	/**
	 * The border, padding and border-style strings each need at least four integers and the colour
	 * strings at least three; any further entries are ignored. Indexes 0 to 3 map to the left,
	 * top, right and bottom sides of the line box below.
	 */
	public final JRDesignStyle createCellStyle(final PrintCell printCell, final boolean noBorder) {
		PrintFont font = printCell.getFormat().getFont();
		int fontSize = font.getSize().intValue();

		String fontName = font.getName();
		String pdfFontName = fontName;
		String pdfEncoding = "Identity-H";
		PrintFormat format = printCell.getFormat();
		String[] borders = format.getBorder().split(",");
		String[] paddingParts = format.getPadding().split(",");
		String[] borderStyles = format.getBorderStyle().split(",");
		byte[] borderWidths = new byte[borders.length];
		int[] paddings = new int[paddingParts.length];
		int[] lineStyles = new int[borderStyles.length];
		for (int i = 0; i < 4; i++) {
			// byteValue keeps only the low 8 bits, so a width of 300 becomes 44.
			borderWidths[i] = Integer.valueOf(borders[i]).byteValue();
			lineStyles[i] = Integer.valueOf(borderStyles[i]).intValue();
			boolean hasBorder = borderWidths[i] != 0;
			borderWidths[i] = Integer.valueOf(borderWidths[i]).byteValue();
			if ((borderWidths[i] == 0) && (hasBorder)) {
				borderWidths[i] = 1;
			}
			paddings[i] = toLogicalUnits(Double.valueOf(paddingParts[i]).intValue());
			if (paddings[i] <= 0) {
				paddings[i] = 1;
			}
		}
		// Only the widths are cleared; padding, line styles and colours still apply.
		if (noBorder) {
			borderWidths[0] = 0;
			borderWidths[1] = 0;
			borderWidths[2] = 0;
			borderWidths[3] = 0;
		}
		String[] backColorParts = format.getBackcolor().split(",");
		String[] textColorParts = format.getTextcolor().split(",");
		int[] backColor = new int[backColorParts.length];
		int[] textColor = new int[textColorParts.length];
		// Parts 0 to 2 are the red, green and blue values given to Color, which throws
		// IllegalArgumentException outside 0 to 255.
		for (int i = 0; i < 3; i++) {
			backColor[i] = VariantConvertor.toInt(backColorParts[i]);
			textColor[i] = VariantConvertor.toInt(textColorParts[i]);
		}
		boolean bold = font.getBold().intValue() == 0 ? false : true;
		boolean strikeThrough = font.getStrikethrough().intValue() == 0 ? false : true;
		boolean underline = font.getUnderline().intValue() == 0 ? false : true;
		boolean italic = font.getItalic().intValue() == 0 ? false : true;
		byte halign = Integer.valueOf(format.getHalign().intValue()).byteValue();
		byte valign = Integer.valueOf(format.getValign().intValue()).byteValue();
		int horizontalAlignment;
		// Maps 0 to 1, 2 to 3 and every other code to 2; valign below uses the same mapping.
		switch (halign) {
		case 0:
			horizontalAlignment = 1;
			break;
		case 2:
			horizontalAlignment = 3;
			break;
		default:
			horizontalAlignment = 2;
		}
		int verticalAlignment;
		switch (valign) {
		case 0:
			verticalAlignment = 1;
			break;
		case 2:
			verticalAlignment = 3;
			break;
		default:
			verticalAlignment = 2;
		}
		// The Math.random suffix gives each call its own style name unless two random values
		// coincide.
		String styleName = "style" + Math.random();

		JRDesignStyle style = createStyle(styleName, pdfFontName, fontSize, fontName, pdfEncoding, true, (byte) horizontalAlignment, (byte) verticalAlignment, italic, underline, strikeThrough,
				bold);
		style.setForecolor(new Color(textColor[0], textColor[1], textColor[2]));
		style.setBackcolor(new Color(backColor[0], backColor[1], backColor[2]));

		JRLineBox lineBox = style.getLineBox();
		lineBox.setLeftPadding(paddings[0]);
		lineBox.setTopPadding(paddings[1]);
		lineBox.setRightPadding(paddings[2]);
		lineBox.setBottomPadding(paddings[3]);

		lineBox.getLeftPen().setLineWidth(borderWidths[0]);
		// Border style 0 gives pen line style 1, and any other value gives 0, on all four sides.
		lineBox.getLeftPen().setLineStyle(lineStyles[0] == 0 ? (byte) 1 : 0);
		lineBox.getRightPen().setLineWidth(borderWidths[2]);
		lineBox.getRightPen().setLineStyle(lineStyles[2] == 0 ? (byte) 1 : 0);
		lineBox.getTopPen().setLineWidth(borderWidths[1]);
		lineBox.getTopPen().setLineStyle(lineStyles[1] == 0 ? (byte) 1 : 0);
		lineBox.getBottomPen().setLineWidth(borderWidths[3]);
		lineBox.getBottomPen().setLineStyle(lineStyles[3] == 0 ? (byte) 1 : 0);
		return style;
	}

	/**
	 * Null text counts as empty. The measured height is truncated and then raised by 1, so 13.7
	 * gives 14.
	 */
	public static int measureTextHeight(final JRPrintText printText, final String text, final ItemTotals listener) {
		JRStyledTextParser parser = new JRStyledTextParser();
		BillTextMeasurer measurer = new BillTextMeasurer(printText);
		measurer.setListener(listener);
		String content = text == null ? "" : text;
		JRStyledText styledText = parser.getStyledText(JRStyledTextAttributeSelector.NO_BACKCOLOR.getStyledTextAttributes(printText), content, "styled".equals(printText.getMarkup()));
		JRMeasuredText measuredText = measurer.measure(styledText, 0, 0, true);
		Float textHeight = Float.valueOf(measuredText.getTextHeight());
		return textHeight.intValue() + 1;
	}

	/**
	 * Starts from the cell style's own size and returns 0 when the cell width is 0 or less. Merged
	 * head cells use their bound rectangle; other cells use the cell width and row height. For
	 * example, a 200 by 50 cell becomes 56 by 14, and padding of 1 on each side leaves 54 by 12.
	 */
	public final int fitFontSize(final JRDefaultStyleProvider styleProvider, final PrintTable printTable, final PrintCell printCell) {
		JRDesignStyle style = createCellStyle(printCell, false);
		int fontSize = style.getFontSize();
		PrintData printData = printCell.getData();
		String text = printData.getPrintText();

		int cellWidth = 0;
		int cellHeight = 0;
		if (printCell.isMergedHead(printTable)) {
			Rectangle cellRectangle = printCell.getBound(printTable);
			cellWidth = cellRectangle.width;
			cellHeight = cellRectangle.height;
		} else {
			cellWidth = printCell.getCellwidth();
			cellHeight = printCell.getRow().getRowheight();
		}
		if (cellWidth <= 0) {
			return 0;
		}
		cellWidth = toLogicalUnits(cellWidth);
		cellHeight = toLogicalUnits(cellHeight);
		int[] paddings = getCellPadding(printCell);
		int widthAvailable = cellWidth - paddings[0] - paddings[2];
		int heightAvailable = cellHeight - paddings[1] - paddings[3];
		if (heightAvailable < 0) {
			heightAvailable = 0;
		}
		if (widthAvailable < 0) {
			widthAvailable = 0;
		}
		// The element has height 0, so its stored text may be cut; the loop measures the full text
		// argument instead.
		JRPrintText textElement = createText(styleProvider, 0, 0, widthAvailable, 0, style, text);
		int textHeight = measureTextHeight(textElement, text, null);

		// The font shrinks by one point at a time until the measured height fits within the height
		// left after padding, or the font size reaches 0.
		while (textHeight > heightAvailable && fontSize > 0) {
			fontSize--;
			style.setFontSize(fontSize);
			textElement.setStyle(style);
			textHeight = measureTextHeight(textElement, text, null);
		}
		return fontSize;
	}

	/**
	 * Keeps the element's own height when the measured height is 0, and otherwise takes the
	 * smaller of the two: height 20 with 35 measured gives 20, and with 12 measured gives 12. The
	 * text is then cut at the measured offset.
	 */
	public static void fitTextToHeight(final JRPrintText printText, final String text) {
		JRTextMeasurer measurer = JRTextMeasurerUtil.createTextMeasurer(printText);
		String content = text == null ? "" : text;
		Map attributes = JRStyledTextAttributeSelector.NO_BACKCOLOR.getStyledTextAttributes(printText);
		JRStyledText styledText = styledTextParser.getStyledText(attributes, content, "styled".equals(printText.getMarkup()));
		JRMeasuredText measuredText = measurer.measure(styledText, 0, 0, false);
		float measuredHeight = measuredText.getTextHeight();
		float textHeight = printText.getHeight();
		if (measuredHeight != 0.0D) {
			textHeight = measuredHeight < textHeight ? measuredHeight : textHeight;
		}
		printText.setTextHeight(textHeight);
		printText.setLeadingOffset(measuredText.getLeadingOffset());
		printText.setLineSpacingFactor(measuredText.getLineSpacingFactor());
		int textOffset = measuredText.getTextOffset();
		String fittedText;
		if ("styled".equals(printText.getMarkup())) {
			fittedText = styledTextParser.write(styledText, 0, textOffset);
		} else {
			fittedText = content.substring(0, textOffset);
		}
		printText.setText(fittedText);
	}

	/**
	 * The stream is closed only after success. Any Throwable, checked ones included, is rethrown
	 * unwrapped; note that height precedes width among the parameters.
	 */
	public static JRPrintImage createImage(JasperPrint print, int x, int y, int height,
			int width, JRStyle style, byte scaleImage, InputStream stream) {
		try {
			JRPrintImage image = new JRBasePrintImage(print.getDefaultStyleProvider());
			image.setX(x);
			image.setY(y);
			image.setWidth(width);
			image.setHeight(height);
			image.setScaleImage(scaleImage);
			image.setStyle(style);
			image.setRenderer(JRImageRenderer.getInstance(JRLoader.loadBytes(stream)));
			stream.close();
			return image;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Returns null if the download throws, and uses scale mode 3 whatever scaleImage holds.
	 */
	public final JRPrintImage createImageFromFile(final JasperPrint print, final int x, final int y, final int height, final int width, final JRStyle style,
			final byte scaleImage, final String path) {
		ByteArrayInputStream stream = null;
		try {
			byte[] data = BKMSysBase.downLoadAbsFile(path, App.getGlobalEnv());
			stream = new ByteArrayInputStream(data);
		} catch (Throwable e) {
			return null;
		}
		return createImage(print, x, y, height, width, style, (byte) 3, stream);
	}

	/**
	 * Tries the factory first, then creates the class by name, printing any failure of that step;
	 * if both give null, it throws RuntimeException.
	 */
	private static IQREncoder getQrEncoder() {
		if (qrEncoder == null) {
			qrEncoder = Factories.createQREncoder(null);
			if (qrEncoder == null) {
				try {
					qrEncoder = (IQREncoder) RttiUtil.instance("com.vellelia.myerp.print2.util.QREncoder");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (qrEncoder == null) {
				throw new RuntimeException("QREncoder取不到，请检查yigo-extra的布署。");
			}
		}
		return qrEncoder;
	}

	/**
	 * The try also covers getQrEncoder, so a missing encoder or a failed encoding returns null,
	 * while errors inside createImage still propagate.
	 */
	public final JRPrintImage createQrImage(final JasperPrint print, final int x, final int y, final int height, final int width, final JRStyle style,
			final byte scaleImage, final String content) {
		ByteArrayInputStream stream = null;
		try {
			byte[] imageData = getQrEncoder().encode(content, width, height);
			stream = new ByteArrayInputStream(imageData);
		} catch (Throwable e) {
			return null;
		}
		return createImage(print, x, y, height, width, style, (byte) 3, stream);
	}

	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast to T is erased and never fails; the return type lets callers write throw
		// sneakyThrow(...) to end the method.
		throw (T) throwable;
	}
}
