/*
 * Swing document that accepts an edit only when the full text after the edit is a valid number.
 * insertString and remove build the text the edit would produce and apply the edit only if
 * isValidInput accepts it. replace runs that check once, then sets updating so the base class's
 * own remove and insert calls pass straight through. In integer mode the text must parse as an
 * Integer within the optional inclusive bounds; otherwise it only needs to parse as a Double.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class NumericInputDocument extends PlainDocument
{
	// 指示是整型模式还是浮点型模式
	private boolean integerMode = true;

	private Integer minValue = null;

	private Integer maxValue = null;

	private Double minDecimal = null;

	private Double maxDecimal = null;

	// 指示是否处于更新状态
	private boolean updating = false;

	NumericInputDocument(IntegerField grid, Integer minValue, Integer maxValue)
	{
		this.integerMode = true;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public final void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException
	{
		if (this.updating)
		{
			super.insertString(offs, str, a);
		} 
		else
		{
			StringBuffer sb = new StringBuffer(this.getText(0, this
					.getLength()));
			sb.insert(offs, str);
			if (this.isValidInput(sb.toString()))
			{
				super.insertString(offs, str, a);
			}
		}
	}

	@Override
	public final void remove(int offs, int len)
			throws BadLocationException
	{
		if (this.updating)
		{
			super.remove(offs, len);
		} 
		else
		{
			StringBuffer sb = new StringBuffer(this.getText(0, this
					.getLength()));
			sb.delete(offs, offs + len);
			// An empty result does not parse, so a removal that would clear the field is refused;
			// for example, "7" cannot become "".
			if (this.isValidInput(sb.toString()))
			{
				super.remove(offs, len);
			}
		}
	}

	@Override
	public final void replace(int offs, int len, String str, AttributeSet a)
			throws BadLocationException
	{
		// An empty replace changes nothing and returns before any check.
		if (len == 0 && (str == null || str.length() == 0))
		{
			return;
		}

		StringBuffer sb = new StringBuffer(this
				.getText(0, this.getLength()));

		if (len > 0)
		{
			sb.delete(offs, offs + len);
		}
		if (str != null && str.length() > 0)
		{
			sb.insert(offs, str);
		}
		if (this.isValidInput(sb.toString()))
		{
			// Without this flag, the base replace would validate its intermediate remove on its
			// own. For example, replacing all of "12" with "34" would pass through "", fail, and
			// leave "12".
			updating = true;
			super.replace(offs, len, str, a);
			updating = false;
		}
	}

	private boolean isValidInput(String contentTxt)
	{
		if (this.integerMode)
		{
			return this.isValidInteger(contentTxt);
		} 
		else
		{
			return this.isValidDecimal(contentTxt);
		}
	}

	// 检查整数是否符合范围
	private boolean isValidInteger(String p)
	{
		Integer value = null;
		try
		{
			// Text outside int range, or a lone "-", throws here and is refused.
			value = Integer.valueOf(p);
		} 
		catch (NumberFormatException e)
		{
			return false;
		}

		// 检查最小
		if (minValue != null)
		{
			// Bounds are inclusive: with min 1 and max 100, "100" passes and "101" fails. A
			// minimum also blocks typing from empty, so with min 10 the first digit "1" is refused
			// because 1 < 10.
			if (minValue.intValue() > value.intValue())
			{
				return false;
			}
		}

		// 检查最大
		if (maxValue != null)
		{
			if (maxValue.intValue() < value.intValue())
			{
				return false;
			}
		}
		return true;
	}

	// 检查是否为合法的浮点数
	private boolean isValidDecimal(String p)
	{
		try
		{
			Double.valueOf(p);
		} 
		catch (NumberFormatException e)
		{
			return false;
		}

		return true;
	}
}
