/*
 * Groups the four style faces of one font family with the PDF font name for each style, the PDF
 * encoding and an embedding flag. It also offers a font lookup per exporter key and a check of
 * whether a locale is supported.
 */
package com.vellelia.myerp.print2.jasper.fonts;

import java.util.Locale;

/**
 * 字体族接口
 *
 */
public interface FontFamily
{

	public String getName();

	public FontFace getNormalFace();

	public FontFace getBoldFace();

	public FontFace getItalicFace();

	public FontFace getBoldItalicFace();

	public String getNormalPdfFont();

	public String getBoldPdfFont();

	public String getItalicPdfFont();

	public String getBoldItalicPdfFont();

	public String getPdfEncoding();

	public Boolean isPdfEmbedded();

	public String getExportFont(String exporterKey);

	public boolean supportsLocale(Locale locale);
}
