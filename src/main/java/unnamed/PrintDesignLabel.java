/*
 * Label used in print design that renders text as HTML when underlining or word wrap is needed,
 * and publishes margins as a property change.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.printvo.PrintDesignPane;

import java.awt.Insets;

import javax.swing.JLabel;

public final class PrintDesignLabel extends JLabel
{
	public PrintDesignLabel(PrintDesignPane printDesignPane)
	{
	}
	
	public PrintDesignLabel(PrintDesignPane printDesignPane, byte marker)
	{
		this(printDesignPane);
	}
	
	public final void setDecoratedText(String text, boolean underline, boolean wordwrap)
	{
		// Underline takes precedence over word wrap when both are requested.
		if (underline)
		{
			super.setText("<html><u>" + text + "</html>");
		}
		else if (wordwrap)
		{
			// Line breaks become HTML breaks because Swing's HTML rendering ignores raw newlines.
			String text2 = text.replace("\n", "<BR>");
			super.setText("<html>" + text2 + "</html>");
		}
		else
		{
			super.setText(text);
		}
	}
	
	public final void setMargin(String margin)
	{
		// The text lists left, top, right and bottom, and it must have at least four
		// comma-separated parts. It is reordered into the Insets order, so "1,2,3,4" becomes top
		// 2, left 1, bottom 4, right 3.
		String[] marginStr = margin.split(",");
		int left = VariantConvertor.toInt(marginStr[0]);
		int top = VariantConvertor.toInt(marginStr[1]);
		int right = VariantConvertor.toInt(marginStr[2]);
		int bottom = VariantConvertor.toInt(marginStr[3]);
		
		// The old value is null, so listeners are notified on every call. The label itself does
		// not keep the margin.
		this.firePropertyChange("margin", null, new Insets(top, left, bottom, right));
	}

}
