/*
 * Renders a diagonal header cell split into columns by lines that fan out from the top-left
 * corner. Each column spans a given angle in degrees, and its caption is rotated to the column's
 * starting angle. The first constructor draws onto a supplied Graphics. The second owns an
 * off-screen image at twice the requested size and font size, which toStream paints and encodes as
 * JPEG. paint is the one drawing path, and only the image constructor lets toStream return a
 * stream.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.common.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class MultiColumnLabelPainter {
	
	private Graphics _graphics = null;
	private Double [] _columnAngles = null;
	private String [] _columnCaptions = null;
	private int _width = 0;
	private int _height = 0;
    private BufferedImage _image = null;  
    
	
	public MultiColumnLabelPainter(Graphics g, int width, int height, Double [] columnAngles, String [] columnCaptions)
	{
		_graphics = g;
		_columnCaptions = columnCaptions;
		_columnAngles = columnAngles;
		_width = width;
		_height = height;
	}
	
	public MultiColumnLabelPainter(int width, int height,	Double [] columnAngles, String [] columnCaptions, Font font, Color foreColor, Color backColor)
	{
		_columnCaptions = columnCaptions;
		_columnAngles = columnAngles;
		// Both dimensions are doubled, as is the font size below, so the image has twice the
		// requested resolution in each direction.
		this._width = width * 2;
		this._height = height * 2;
		Font newFont = new Font(font.getName(), font.getStyle(), font.getSize() * 2);
		this._image = new BufferedImage(this._width, this._height, BufferedImage.TYPE_INT_BGR);
		this._graphics = _image.getGraphics();
		if(this._graphics != null)
		{
			Graphics2D g2 = (Graphics2D)this._graphics;
			g2.setBackground(backColor);
			g2.setFont(newFont);
			g2.setColor(foreColor);
			this._graphics.fillRect(0, 0, this._width, this._height);
		}
		System.out.println("MultiColumn width = " + this._width + ";height = " + this._height + ";FontSize = " + font.getSize());
	}

	/**
	 * Returns null when there is no image or JPEG encoding fails; each call paints again onto the
	 * same image before encoding.
	 */
	public InputStream toStream()
	{
		InputStream is = null;
		if(_image != null && _graphics != null)
		{
			paint();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {

				ImageIO.write(_image, "jpg", out);

				is = new ByteArrayInputStream(out.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();

			} finally {

				if (out != null) {

					try {

						out.close();

					} catch (IOException e) {

						e.printStackTrace();

					}

				}

			}
		}
		return is;
	}

	public void paint()
	{
		if (_columnAngles == null)
			return;
		Graphics2D g2 = (Graphics2D)_graphics;
		int length = _columnAngles.length;
		int xEnd = -1;
		int yEnd = _height;
		double accuRatio = 0;
		Double xSpan = 0d;
		Double ySpan = 0d;
		int bottom = _height;
		double ratio = 0;
		double stringRatio = 0;
		String caption = "";
		// Angles accumulate, so column i lies between the sum of the first i angles and the sum of
		// the first i+1, measured downward from the top edge.
		for (int i = 0; i < length; i++)
		{
			stringRatio = toTheta(accuRatio);
			accuRatio += _columnAngles[i];
			ratio = toTheta(accuRatio);
			// The last column gets no line, because its far side is the cell's own border.
			if (i != length - 1)
			{
				// For example, height 40 and cumulative 30°: 40/tan30° ≈ 69, so with width 100 the
				// line ends on the bottom edge at (69, 40).
				xSpan = _height / Math.tan(ratio);
	            // Here the line would leave through the right edge, so yEnd becomes
	            // width·tan(angle); for example, width 100 and cumulative 10°: 100/tan80° ≈ 17,
	            // giving (100, 17).
	            if(xSpan > _width)
	            {
	            	xEnd = _width;
	        		ratio = toTheta(90 - accuRatio);
	        		ySpan = _width / Math.tan(ratio);
	        		yEnd = ySpan.intValue();
	            }else
	            {
	            	xEnd = xSpan.intValue();
	            	yEnd = bottom;
	            }
				_graphics.setColor(Color.black);
				_graphics.drawLine(0, 0, xEnd, yEnd);
			}

			if (_columnCaptions != null && i<_columnCaptions.length)
			{
				caption = _columnCaptions[i];
				if (StringUtil.isBlankOrNull(caption))
					continue;

				 // Rotating about the origin aligns the caption with the column's upper boundary;
				 // the rotation is undone straight after so later lines are drawn unrotated.
				 g2.rotate(stringRatio);
				g2.drawString(caption, START_X_POS, START_Y_POS);
				g2.rotate(-stringRatio);
			}

		}
	}
	
	private static int START_X_POS = 25;
	private static int START_Y_POS = 12;
	
	
	private static double toTheta(double angle)
	{
		return angle / 180 * Math.PI;
	}
}
