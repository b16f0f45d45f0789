/*
 * Extends the JasperReports PDF exporter to choose iText fonts and to place images on the page.
 * getFont turns text attributes into an iText Font. It tries the exporter's font map first, then
 * FontFaceResolver, then the fixed defaults "STSong-Light" and "UniGB-UCS2-H", and loads the font
 * bytes itself when FontFactory cannot resolve the name. exportImage paints the background and
 * fits the image into the padded element area by scale mode and alignment factors. It writes the
 * image through a ColumnText chunk so anchors and hyperlinks attach, then draws the borders. The
 * static block registers the font directories once, before any FontFactory lookup by name.
 */
package com.vellelia.myerp.print2.jasper;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.print2.jasper.fonts.FontFace;
import com.vellelia.myerp.print2.jasper.fonts.FontFamily;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRFont;
import net.sf.jasperreports.engine.JRImageRenderer;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRenderable;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseFont;
import net.sf.jasperreports.engine.export.FontKey;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.PdfFont;

import net.sf.jasperreports.engine.util.JRLoader;
import unnamed.FontFaceResolver;
import unnamed.JRPDFFontMapper;
import unnamed.FontFaceEntry;

public class JRPDFExporter extends JRPdfExporter {

	static {
		// Runs when the class loads, so fonts in the common font directories are known to
		// FontFactory by name before getFont asks for them.
		FontFactory.registerDirectories();
	}

	/**
	 * Works out size, style, name, encoding and embedding for one text run and returns an iText
	 * Font. If font bytes load but cannot be parsed, it throws JRRuntimeException.
	 */
	public Font getFont(Map attributes, Locale locale) {
		JRFont reportFont = new JRBaseFont(attributes);
		Exception initCause = null;
		Color forecolor = (Color) attributes.get(TextAttribute.FOREGROUND);
		float fontSize = 1.0F;
		Integer superscript = (Integer) attributes.get(TextAttribute.SUPERSCRIPT);
		// Subscript and superscript text shrinks to two thirds, so a 12 pt run becomes 8 pt in the
		// FontFactory calls below.
		if ((superscript != null)
				&& ((TextAttribute.SUPERSCRIPT_SUB.equals(superscript)) || (TextAttribute.SUPERSCRIPT_SUPER
						.equals(superscript)
				))) {
			fontSize = 0.6666667F;
		}
		Font font = null;
		String reportFontName;
		// An empty report font name falls back to the default, so both the FontKey lookup and the
		// resolver get a non-empty name.
		if (StringUtil.isEmpty(reportFontName = reportFont.getFontName()))
			reportFontName = "STSong-Light";
		FontKey fontKey = new FontKey(reportFontName, reportFont.isBold(), reportFont.isItalic());
		Map fontMap;
		PdfFont pdfFont;
		// An entry in the FONT_MAP parameter with the same name, bold flag and italic flag wins
		// over every other source.
		if (((fontMap = (Map) getParameters().get(JRExporterParameter.FONT_MAP)) != null)
				&& (fontMap.containsKey(fontKey))) {
			pdfFont = (PdfFont) fontMap.get(fontKey);
		} else {
			FontFaceEntry fontEntry = FontFaceResolver.findFont(reportFontName, Locale.getDefault());
			// With no resolver match, the report font's own PDF name, encoding and embedding flag
			// are used.
			if (fontEntry == null) {
				String pdfFontName;
				if (StringUtil.isEmpty(pdfFontName = reportFont.getPdfFontName()))
					pdfFontName = "STSong-Light";
				pdfFont = new PdfFont(pdfFontName, reportFont.getPdfEncoding(), reportFont
						.isPdfEmbedded());
			} else {
				FontFamily family = fontEntry.family;
				FontFace face = fontEntry.face;
				int faceStyle = 0;

				// With no face from the resolver, the closest face is picked in the order
				// bold-italic, bold, italic, normal. faceStyle keeps bit 1 for bold and bit 2 for
				// italic of the face that was found.
				if (face == null) {
					if ((reportFont.isBold()) && (reportFont.isItalic())) {
						face = family.getBoldItalicFace();
						faceStyle = 3;
					}
					if ((face == null) && (reportFont.isBold())) {
						face = family.getBoldFace();
						faceStyle = 1;
					}
					if ((face == null) && (reportFont.isItalic())) {
						face = family.getItalicFace();
						faceStyle = 2;
					}
					if (face == null) {
						face = family.getNormalFace();
						faceStyle = 0;
					}
				} else {
					faceStyle = fontEntry.style;
				}
				// The family's PDF font is picked in the same order, and pdfFontStyle records
				// which styles that font already carries.
				String pdfFontName = null;
				int pdfFontStyle = 0;
				if ((reportFont.isBold()) && (reportFont.isItalic())) {
					pdfFontName = family.getBoldItalicPdfFont();
					pdfFontStyle = 3;
				}
				if ((pdfFontName == null) && (reportFont.isBold())) {
					pdfFontName = family.getBoldPdfFont();
					pdfFontStyle = 1;
				}
				if ((pdfFontName == null) && (reportFont.isItalic())) {
					pdfFontName = family.getItalicPdfFont();
					pdfFontStyle = 2;
				}
				if (pdfFontName == null) {
					pdfFontName = family.getNormalPdfFont();
					pdfFontStyle = 0;
				}
				// Only when the family names no PDF font does the face's file, or else the
				// report's PDF font name, become the font, with the face's style bits.
				if (pdfFontName == null) {
					pdfFontName = face == null ? reportFont.getPdfFontName() : face.getFile() == null ? reportFont
							.getPdfFontName() : face.getFile();
					pdfFontStyle = faceStyle;
				}
				if (StringUtil.isEmpty(pdfFontName)) {
					pdfFontName = "STSong-Light";
				}
				// Bold or italic is simulated only where it is requested and the chosen font lacks
				// it. Example: bold-italic text whose family has only a bold PDF font gives
				// pdfFontStyle 1, so simulated bold is false and simulated italic is true. The
				// family's encoding and embedding flag override the report's values when they are
				// set.
				pdfFont = new PdfFont(
						pdfFontName,
						family.getPdfEncoding() == null ? reportFont.getPdfEncoding() : family.getPdfEncoding(),
						family.isPdfEmbedded() == null ? reportFont.isPdfEmbedded() : family
								.isPdfEmbedded().booleanValue(),
						(reportFont.isBold()) && ((pdfFontStyle & 0x1) == 0),
						(reportFont.isItalic()) && ((pdfFontStyle & 0x2) == 0)
				);
			}
		}
		// Builds the iText style bitmask: simulated bold 1, simulated italic 2, underline 4,
		// strike-through 8. Simulated bold plus underline gives 5.
		int fontStyle = (pdfFont.isPdfSimulatedBold() ? 1 : 0) | (pdfFont.isPdfSimulatedItalic() ? 2 : 0);
		fontStyle |= ((reportFont.isUnderline() ? 4 : 0) | (reportFont.isStrikeThrough() ? 8 : 0));
		String pdfFontName;
		if (StringUtil.isEmpty(pdfFontName = pdfFont.getPdfFontName()))
			pdfFontName = "STSong-Light";
		String pdfEncoding;
		if (StringUtil.isEmpty(pdfEncoding = pdfFont.getPdfEncoding())) {
			pdfEncoding = "UniGB-UCS2-H";
		}
		try {
			font = FontFactory.getFont(
					pdfFontName,
					pdfEncoding,
					pdfFont.isPdfEmbedded(),
					reportFont.getFontSize() * fontSize,
					fontStyle,
					forecolor
			);

			// For names it cannot resolve, FontFactory returns a font with no BaseFont and family
			// "unknown". That case counts as failure, so the byte-loading fallback below runs.
			if ((font.getBaseFont() == null) && ("unknown".equals(font.getFamilyname()))) {
				font = null;
			}
		} catch (Exception e) {
			initCause = e;
		}
		// The fallback treats pdfFontName as a location and loads its bytes with the exporter's
		// class loader, URL handler factory and file resolver. It then builds a cached BaseFont
		// from those bytes.
		if (font == null)
			try {
				byte[] ttfBytes = JRLoader.loadBytesFromLocation(pdfFontName, this.classLoader,
						this.urlHandlerFactory, this.fileResolver
				);
				BaseFont baseFont = null;
				try {
					baseFont = BaseFont.createFont(
							pdfFontName,
							pdfEncoding,
							pdfFont.isPdfEmbedded(),
							true,
							ttfBytes,
							null
					);
				} catch (DocumentException e) {
					// Parse errors in the loaded bytes leave getFont as an unchecked
					// JRRuntimeException.
					throw new JRRuntimeException(e);
				} catch (IOException e) {
					throw new JRRuntimeException(e);
				}
				font = new Font(baseFont, reportFont.getFontSize() * fontSize, fontStyle, forecolor);
			} catch (JRException e) {
				// If the bytes cannot be loaded, the error is only printed, with any earlier
				// FontFactory exception as its cause. FontFactory is then asked again with
				// embedding forced on, and that result is returned as it is.
				JRRuntimeException e1 = new JRRuntimeException(
						"Could not load the following font : \npdfFontName   : " + pdfFontName + "\npdfEncoding   : "
								+ pdfEncoding + "\nisPdfEmbedded : " + pdfFont.isPdfEmbedded(),
						initCause
				);
				System.err.println(e1.getMessage());
				font = FontFactory.getFont(
						pdfFontName,
						pdfEncoding,
						true,
						reportFont.getFontSize() * fontSize,
						fontStyle,
						forecolor
				);
			}
		return font;
	}

	/**
	 * Turns the horizontal alignment code into the share of free width placed before the image: 2
	 * gives 0.5, 3 gives 1.0, any other code gives 0. With 90 points of room and a 60-point image,
	 * 0.5 gives an offset of 15.
	 */
	private static float horizontalAlignmentFactor(JRPrintImage image) {
		float factor;
		switch (image.getHorizontalAlignment()) {
			case 2:
				factor = 0.5F;
				break;
			case 3:
				factor = 1.0F;
				break;
			default:
				factor = 0.0F;
				break;
		}
		return factor;
	}

	/**
	 * Same mapping as horizontalAlignmentFactor, applied to the free height.
	 */
	private static float verticalAlignmentFactor(JRPrintImage image) {
		float factor;
		switch (image.getVerticalAlignment()) {
			case 2:
				factor = 0.5F;
				break;
			case 3:
				factor = 1.0F;
				break;
			default:
				factor = 0.0F;
		}
		return factor;
	}

	/**
	 * Draws one image element. Report y grows downward, so each PDF y is computed as pageHeight -
	 * y - offsetY.
	 */
	protected void exportImage(JRPrintImage image) throws DocumentException, IOException, JRException {
		// With mode 1 the whole element box is filled with the back color. The negative height
		// makes the rectangle extend downward from its top edge.
		if (image.getMode() == 1) {
			pdfContentByte.setRGBColorFill(
					image.getBackcolor().getRed(),
					image.getBackcolor().getGreen(),
					image.getBackcolor().getBlue()
			);
			pdfContentByte.rectangle(image.getX() + getOffsetX(), jasperPrint.getPageHeight() - image.getY()
					- getOffsetY(), image.getWidth(), -image.getHeight());
			pdfContentByte.fill();
		}
		int topPadding = image.getLineBox().getTopPadding();
		int leftPadding = image.getLineBox().getLeftPadding();
		int bottomPadding = image.getLineBox().getBottomPadding();
		int rightPadding = image.getLineBox().getRightPadding();
		// Padding shrinks the drawing area: a 100-wide element with 5 left and 5 right padding
		// leaves 90. Negative results clamp to 0.
		int normalWidth = image.getWidth() - leftPadding - rightPadding;
		if (normalWidth < 0)
			normalWidth = 0;
		int normalHeight = image.getHeight() - topPadding - bottomPadding;
		if (normalHeight < 0) {
			normalHeight = 0;
		}
		JRRenderable renderer = image.getRenderer();
		// A missing renderer or a zero-sized area drops the image, leaving only the borders below.
		if ((renderer != null) && (normalWidth > 0) && (normalHeight > 0)) {
			// Type 0 renderers are replaced by one that applies the element's on-error policy to
			// their image data.
			if (renderer.getType() == 0) {
				renderer = JRImageRenderer.getOnErrorRendererForImageData(renderer, image.getOnErrorType());
			}
		} else {
			renderer = null;
		}
		if (renderer != null) {
			int xoffset = 0;
			int yoffset = 0;

			Chunk imageChunk = null;
			float width = normalWidth;
			float height = normalHeight;
			// Type 0 renderers become an iText Image. All other types are drawn with Graphics2D
			// into a PDF template in the else branch.
			if (renderer.getType() == 0) {
				Image img = null;
				float xalignFactor = horizontalAlignmentFactor(image);
				float yalignFactor = verticalAlignmentFactor(image);
				JRRenderable tmpRenderer;
				switch (image.getScaleImage()) {
					case 1:
						// clip: render the image into a buffer of at most the element size
						if ((tmpRenderer = JRImageRenderer.getOnErrorRendererForDimension(renderer, image
								.getOnErrorType())) != null) {
							int normalImageWidth = normalWidth;
							int normalImageHeight = normalHeight;
							Dimension2D dimension = tmpRenderer.getDimension();
							if (dimension != null) {
								normalImageWidth = (int) dimension.getWidth();
								normalImageHeight = (int) dimension.getHeight();
							}
							int availableImageWidth = normalImageWidth;
							int availableImageHeight = normalImageHeight;
							// A negative offset means the image is larger than the area. Example:
							// a 120x50 image in a 90x50 area with x factor 0.5 gives xoffset -15,
							// so it renders at x -15 into a 90-wide buffer and loses 15 points on
							// each side.
							xoffset = (int) (xalignFactor * (normalWidth - availableImageWidth));
							yoffset = (int) (yalignFactor * (normalHeight - availableImageHeight));
							int renderWidth = Math.min(normalImageWidth, normalWidth);
							int renderHeight = Math.min(normalImageHeight, normalHeight);
							BufferedImage awtImage;
							// ARGB, so unpainted areas stay transparent.
							Graphics2D g = (awtImage = new BufferedImage(renderWidth, renderHeight, BufferedImage.TYPE_INT_ARGB))
									.createGraphics();
							if (image.getMode() == 1) {
								g.setColor(image.getBackcolor());
								g.fillRect(0, 0, renderWidth, renderHeight);
							}
							tmpRenderer.render(g, new Rectangle(xoffset > 0 ? 0 : xoffset, yoffset > 0 ? 0
									: yoffset, availableImageWidth, availableImageHeight));

							g.dispose();
							// The offsets are clamped only after rendering, because the negative
							// value was needed to shift the image inside the buffer.
							xoffset = xoffset < 0 ? 0 : xoffset;
							yoffset = yoffset < 0 ? 0 : yoffset;

							img = Image.getInstance(awtImage, null);
						}
						break;
					case 2:
						// A cached image is reused only when the element allows caching and this
						// renderer was seen before.
						if ((image.isUsingCache()) && (loadedImagesMap.containsKey(renderer))) {
							img = (Image) loadedImagesMap.get(renderer);
						} else {
							JRImageRenderer tmpImage = null;
							try {
								img = Image.getInstance(renderer.getImageData());
								// Adding the image to a scratch content byte makes iText fail
								// early on bad data, so the catch can switch to the on-error image
								// before anything reaches the page.
								imageTesterPdfContentByte.addImage(img, 10.0F, 0.0F, 0.0F, 10.0F, 0.0F, 0.0F);
							} catch (Exception e) {
								tmpImage = JRImageRenderer.getOnErrorRendererForImage(JRImageRenderer
										.getInstance(renderer.getImageData()), image.getOnErrorType());
							}
							if (tmpImage != null) {
								img = Image.getInstance(tmpImage.getImage(), null);
								// Only images that come from the on-error path are put into the
								// cache here.
								if (image.isUsingCache()) {
									loadedImagesMap.put(renderer, img);
								}
							}
						}
						if (img == null) {
							break;
						}
						// This mode stretches the image to the padded area and ignores its aspect
						// ratio.
						img.scaleAbsolute(normalWidth, normalHeight);
						break;
					default:
						if ((image.isUsingCache()) && (loadedImagesMap.containsKey(renderer))) {
							img = (Image) loadedImagesMap.get(renderer);
						} else {
							JRImageRenderer tmpImage = null;
							try {
								img = Image.getInstance(renderer.getImageData());
                                imageTesterPdfContentByte.addImage(img, 10.0F, 0.0F, 0.0F, 10.0F, 0.0F, 0.0F);
							} catch (Exception e) {
								tmpImage = JRImageRenderer.getOnErrorRendererForImage(JRImageRenderer
										.getInstance(renderer.getImageData()), image.getOnErrorType());
							}
							if (tmpImage != null) {
								img = Image.getInstance(tmpImage.getImage(), null);
								if (image.isUsingCache()) {
									loadedImagesMap.put(renderer, img);
								}
							}
						}
						if (img == null) {
							break;
						}
						// scaleToFit keeps the aspect ratio, so the alignment factors spread the
						// leftover space. Example: 200x100 into 90x50 becomes 90x45, and a
						// vertical factor of 0.5 gives yoffset (int) 2.5 = 2.
						img.scaleToFit(normalWidth, normalHeight);
						xoffset = (int) (xalignFactor * (normalWidth - img.getPlainWidth()));
						yoffset = (int) (yalignFactor * (normalHeight - img.getPlainHeight()));
						xoffset = xoffset < 0 ? 0 : xoffset;
						yoffset = yoffset < 0 ? 0 : yoffset;
						break;
				}
				// The chunk's size comes from the scaled image, which in clip mode is at most the
				// padded area.
				if (img != null) {
					imageChunk = new Chunk(img, 0.0F, 0.0F);
					width = img.getScaledWidth();
					height = img.getScaledHeight();
				}
			} else {
				double availableImageWidth = normalWidth;
				double availableImageHeight = normalHeight;
				double normalImageWidth = normalWidth;
				double normalImageHeight = normalHeight;
				double widthRatio = 1.0D;
				double heightRatio = 1.0D;

				Rectangle2D.Double clipArea = null;

				// Without a reported dimension, the template is drawn at the padded size with no
				// scaling or offset.
				Dimension2D dimension = renderer.getDimension();
				if (dimension != null) {
					availableImageWidth = dimension.getWidth();
					availableImageHeight = dimension.getHeight();

					normalImageWidth = availableImageWidth;
					normalImageHeight = availableImageHeight;

					float xalignFactor = horizontalAlignmentFactor(image);
					float yalignFactor = verticalAlignmentFactor(image);
					// The default branch is written before case 2, but case 2 still matches by
					// value.
					switch (image.getScaleImage()) {
						case 1:
							xoffset = (int) (xalignFactor * (normalWidth - availableImageWidth));
							yoffset = (int) (yalignFactor * (normalHeight - availableImageHeight));
							// The clip window is shifted by the offsets, so the aligned part of a
							// larger drawing stays visible.
							clipArea = new Rectangle2D.Double(-xoffset, -yoffset, normalWidth, normalHeight);
							break;
						default:
							// Both axes use the smaller ratio. Example: 180x50 in 90x50 gives 0.5,
							// so the drawing is 90x25, and a vertical factor of 0.5 places it 12
							// points down.
							double ratioX = normalWidth / availableImageWidth;
							double ratioY = normalHeight / availableImageHeight;
							widthRatio = heightRatio = ratioX < ratioY ? ratioX : ratioY;
							availableImageWidth *= widthRatio;
							availableImageHeight *= heightRatio;
							xoffset = (int) (xalignFactor * (normalWidth - availableImageWidth));
							yoffset = (int) (yalignFactor * (normalHeight - availableImageHeight));
							break;
						case 2:
							// Each axis is scaled on its own so the drawing fills the area.
							widthRatio = normalWidth / availableImageWidth;
							heightRatio = normalHeight / availableImageHeight;

							availableImageHeight *= heightRatio;
							xoffset = 0;
							yoffset = 0;
							break;
					}

				}
				// The template has the drawing's own size; scaling happens later in the
				// addTemplate transform.
				PdfTemplate tp = pdfContentByte.createTemplate((float) normalImageWidth, (float) normalImageHeight);
				// With forceSvgShapes, text is drawn as shapes; otherwise text goes through
				// JRPDFFontMapper, which is given this exporter.
				Graphics2D g =
						forceSvgShapes ?
								tp.createGraphicsShapes((float) normalImageWidth, (float) normalImageHeight) :
								tp.createGraphics((float) normalImageWidth, (float) normalImageHeight, new JRPDFFontMapper(this));
				if (clipArea != null) {
					g.setClip(clipArea);
				}
				if (image.getMode() == 1) {
					g.setColor(image.getBackcolor());
					g.fillRect(0, 0, (int) normalImageWidth, (int) normalImageHeight);
				}
				renderer.render(g, new Rectangle2D.Double(0.0D, 0.0D, normalImageWidth, normalImageHeight));
				g.dispose();
				// State is saved and restored around the template so its transform does not carry
				// over into later content.
				pdfContentByte.saveState();
				// The y argument is the template's bottom edge: the top of the padded area minus
				// yoffset and the scaled drawing height.
				pdfContentByte.addTemplate(tp, (float) widthRatio, 0.0F, 0.0F, (float) heightRatio, image.getX()
						+ leftPadding + getOffsetX() + xoffset, jasperPrint.getPageHeight() - image.getY() - topPadding
						- getOffsetY() - (int) availableImageHeight - yoffset);

				pdfContentByte.restoreState();

				// The template already holds the drawing. The image from getPxImage, stretched to
				// the padded area, is placed only to give anchors and hyperlinks a chunk that
				// covers it.
				Image img = getPxImage();
				img.scaleAbsolute(normalWidth, normalHeight);
				imageChunk = new Chunk(img, 0.0F, 0.0F);
			}
			if (imageChunk != null) {
				setAnchor(imageChunk, image, image);

				setHyperlinkInfo(imageChunk, image);

				// ColumnText puts the chunk's top at the aligned y and its bottom one height
				// lower, with height as the leading so the single line fits.
				ColumnText ct = new ColumnText(pdfContentByte);
				int tmpImageY = jasperPrint.getPageHeight() - image.getY() - topPadding - getOffsetY() - yoffset;
				int tmpImageX = image.getX() + leftPadding + getOffsetX() + xoffset;

				ct.setSimpleColumn(new Phrase(imageChunk), tmpImageX, tmpImageY - height, tmpImageX + width,
						tmpImageY, height, 0);

				ct.go();
			}
		}
		// Per-side borders take precedence. The single line pen is drawn only when no side has a
		// width.
		if ((image.getLineBox().getTopPen().getLineWidth() > 0.0F)
				|| (image.getLineBox().getLeftPen().getLineWidth() > 0.0F)
				|| (image.getLineBox().getBottomPen().getLineWidth() > 0.0F)
				|| (image.getLineBox().getRightPen().getLineWidth() > 0.0F)) {
			exportBox(image.getLineBox(), image);
		} else if (image.getLinePen().getLineWidth() > 0.0F) {
			exportPen(image.getLinePen(), image);
		}
	}
}
