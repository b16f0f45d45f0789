/*
 * Holds the optional border, font, colors and auto-size setting of one cell; the reference fields
 * start as null and _autoSize starts at 0.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Color;
import java.awt.Font;

public class CellFormat {
    public CellBorder2 _borderInfo = null;

    public Font _font = null;

    public Color _backColor = null;

    public Color _foreColor = null;

    public int _autoSize = 0;

    public CellFormat() {

    }	
}
