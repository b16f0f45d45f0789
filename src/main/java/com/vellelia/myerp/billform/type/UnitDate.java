/*
 * Defines the date control type for bill forms. It creates date unit data, turns the many raw
 * input forms into a Date, and formats captions with the configured date-time format.
 * checkAndSetData drives the main path: it converts the input, truncates it to midnight when
 * enabled, stores it, and then refreshes or clears the caption. Without allowNullDate, a missing
 * value is replaced by the current date. The format string is shared by captions, the inplace
 * editor and parsing, and its length switches truncation and time-only parsing.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitDate;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererDate;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.DateUnitData;
import unnamed.DateInplaceComponent3;

public class UnitDate implements IUnitDate, IUnitType
{

	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	/**
	 * 是否为瘦子控件
	 * <p>
	 * <code>true</code> 为瘦显示 <br>
	 * <code>false</code> 为胖显示
	 */
	private boolean lite = true;

	/**
	 * Only stored, reported and copied by cloneType; this class does not otherwise read it.
	 */
	private boolean sharedType = false;

	/**
	 * Reused for every time truncation on this instance instead of making a new Calendar per call.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Starts true and is cleared by setDateTimeFormat. Nothing in this class sets it back to true.
	 */
	private boolean truncateTime = true;

	/**
	 * When true, data may stay empty with a blank caption. When false, an empty input is replaced
	 * by the current date.
	 */
	private boolean allowNullDate = false;

	/**
	 * Pattern for captions and for the editor. A length of 8 makes parseDate treat input as time
	 * only, and any length other than 10 turns off truncation.
	 */
	private String dateTimeFormat = "";

	public UnitDate()
	{
	}

	@Override
	public void clearRef()
	{
	}

	@Override
	public int getTypeEnumValue()
	{
		return 11;
	}

	@Override
	public EControlType getControlType()
	{
		return EControlType.etDATETIME;
	}

	@Override
	public boolean isDisableType()
	{
		return false;
	}

	@Override
	public void setHorizontalAlignment(int horizontal)
	{
		this.horizontalAlignment = horizontal;
	}

	@Override
	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	@Override
	public void setVerticalAlignment(int vertical)
	{
		this.verticalAlignment = vertical;
	}

	@Override
	public int getVerticalAlignment()
	{
		return verticalAlignment;
	}

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment aHorizontal)
	{
		this.enumHorizontalAlignment = aHorizontal;
		// Also updates the Swing int alignment from the enum, so the two fields stay in step.
		setHorizontalAlignment(enumHorizontalAlignment.getSwingHorizontalAlignment());
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment()
	{
		return enumHorizontalAlignment;
	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment aVertical)
	{
		this.enumVerticalAlignment = aVertical;
		setVerticalAlignment(enumVerticalAlignment.getSwingVerticalAlignment());
	}

	@Override
	public EnumAlignment getEnumVerticalAlignment()
	{
		return enumVerticalAlignment;
	}

	public static UnitDate newInstance()
	{
		return new UnitDate();
	}

	@Override
	public IUnitData newUnitData()
	{
		// When nulls are not allowed, the new data holds the current moment with its time of day,
		// because no truncation happens here. The caption is formatted right away.
		if (!allowNullDate)
		{
			Date dateNow = new Date();
			DateUnitData dateUnitData = new DateUnitData(dateNow);
			dateUnitData.setCaption(this.formatCaption(dateUnitData));

			return dateUnitData;
		}
		else
		{
			DateUnitData dateUnitData = new DateUnitData(null);

			return dateUnitData;
		}
	}

	@Override
	public boolean isLite()
	{
		return lite;
	}

	@Override
	public void setLite(boolean lite)
	{
		this.lite = lite;
	}

	@Override
	public boolean checkAndSetData(IUnitListener listener, Object data, String oldCaption, IUnitData unitData, boolean currentPanelItemGrid,
			JComponent component, Object event)
	{
		boolean changed = false;

		Date oldDate = null;

		// The do/while(false) block lets a null input break out early while the conversion chain
		// below still runs as one block. The checks run in order: a Date is taken as is, and a
		// Double is read as epoch milliseconds. The text "null", Integer -1 and empty text all
		// mean no date. Other integers go through VariantConvertor, and everything else is parsed.
		do
		{
			if (data == null)
			{
				break;
			}

			if (data instanceof Date)
			{
				oldDate = (Date) data;
			}
			else if (data instanceof Double)
			{
				oldDate = new Date(((Double) data).longValue());
			}
			else if (data.equals("null") == true)
			{
				oldDate = null;
			}
			else if (data instanceof Integer)
			{
				if ((Integer) data == -1)
				{
					oldDate = null;
				}
				else
				{
					oldDate = VariantConvertor.toDate(data);
				}
			}
			else if (data.toString().length() == 0)
			{
				oldDate = null;
			}
			else
			{
				oldDate = parseDate(unitData, data);
			}
		} while (false);

		if (oldDate != null)
		{
			// Keeps year, month and day and zeroes the hours, minutes and seconds. For example, a
			// value at 14:35:20 becomes 00:00:00 of the same day. Milliseconds are not reset here.
			if (truncateTime)
			{
				calendar.setTime(oldDate);
				int y, m, d;
				y = calendar.get(Calendar.YEAR);
				m = calendar.get(Calendar.MONTH);
				d = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(y, m, d, 0, 0, 0);
				oldDate = calendar.getTime();
			}
		}

		// The caption is reformatted only when the value really changed, so an unchanged date
		// keeps its existing caption.
		changed = unitData.setData(oldDate);
		if (oldDate != null)
		{
			if (changed == true)
			{
				unitData.setCaption(this.formatCaption(unitData));
			}
		}
		else if (allowNullDate)
		{
			unitData.setCaption("");
		}
		else
		{
			// With nulls disallowed, an empty or unparsable input falls back to the current date.
			// The return value then reflects this second setData.
			changed = unitData.setData(DateUtil.getCurrDate());
			unitData.setCaption(this.formatCaption(unitData));
		}

		return changed;
	}

	/**
	 * Returns null on any parse failure, which sends checkAndSetData down its empty-value branch.
	 */
	private Date parseDate(IUnitData unitData, Object data)
	{
		boolean timeOnly = false;
		// An eight-character format is taken as time-only. The date part then comes from the
		// unit's current value, or from now if that value is empty. For example, input "08:30"
		// becomes that day in yyyy-MM-dd form, a space, then "08:30".
		if (dateTimeFormat != null && dateTimeFormat.length() == 8)
			timeOnly = true;

		String dataStrValue = data.toString();
		if (timeOnly == true)
		{
			Object unitDataObject = unitData.getData();
			if (unitDataObject == null || unitDataObject.toString().isEmpty() == true)
			{
				unitDataObject = new Date();
			}
			String dateString = DateUtil.format(unitDataObject, "yyyy-MM-dd");
			dataStrValue = dateString + ' ' + dataStrValue;
		}

		Date unitDateObject = null;
		try
		{
			unitDateObject = DateUtil.getDate(dataStrValue);
		}
		catch (Throwable e)
		{
			unitDateObject = null;
		}

		return unitDateObject;
	}

	/**
	 * Sets the caption on the data itself as well as returning it. Callers that store the returned
	 * string again therefore write the same text twice.
	 */
	private String formatCaption(IUnitData data)
	{
		if (data == null)
		{
			return "";
		}

		String str = DateUtil.format(data.getData(), dateTimeFormat);
		data.setCaption(str);

		return str;
	}

	@Override
	public IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext context, IUnitListener listener, JComponent relatedComponent,
			IUnitFocusListener focusListener, boolean forGrid, boolean breadSearch)
	{
		DateInplaceComponent3 iline = new DateInplaceComponent3();
		iline.newInstance(key, relatedComponent, context, focusListener, forGrid);
		// Empty-value permission and pattern are copied onto the editor before prepare receives
		// the data.
		iline.allowEmpty = allowNullDate;
		iline.dateEditor.setPattern(dateTimeFormat);
		iline.prepare(context, data, listener, breadSearch);

		return iline;
	}

	@Override
	public JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin)
	{
		JComponent editor;
		// Grid cells reuse one shared label and other contexts reuse one shared date renderer.
		// Each call sets every property it uses, so settings from the previous cell are
		// overwritten.
		if (context.isGridRenderer())
		{
			RendererLabel label = RendererLabel.INSTANCE_CELL;
			label.setBackground(context.getBackColor());
			label.setForeground(context.getForeColor());
			label.setFont(context.getFont());
			label.setHorizontalAlignment(context.getHorizontalAlignment());
			label.setText(data.getCaption());
			label.setPaintOptions(context.hasError(), context.getErrorType());
			label.setOpaque(true);

			editor = label;
		}
		else
		{
			RendererDate editorDate = RendererDate.INSTANCE;
			boolean enabled = context.isEnable();
			Color backColor = context.getBackColor();

			// The context's back color wins. The skin colors, normal or disabled depending on
			// enablement, are used only when no back color is set and a skin exists. With neither,
			// the background is set to null.
			if (backColor == null && skin != null) // 如果有皮肤和BackColor未被设定，则用皮肤的颜色
			{
				enabled = context.isEnable();
				if (enabled)
				{
					editorDate.setBackground(skin.getTextBackground());
				}
				else
				{
					editorDate.setBackground(skin.getTextDisableBackground());
				}
			}
			else
			{
				editorDate.setBackground(backColor);
			}

			editorDate.selectItem(data.getCaption());
			editorDate.setForeground(context.getForeColor());
			editorDate.setFont(context.getFont());
			editorDate.setHighlight(context.hasError(), context.getErrorType());

			editor = editorDate;
		}

		return editor;
	}

	@Override
	public ArrayList getControlProperties(boolean isGrid, boolean isComboGrid)
	{
		return EControlProperty.dateEditorPropertyList;
	}

	@Override
	public String getDesignInitCaption()
	{
		return "日期";
	}

	@Override
	public boolean isTooltipDisabled()
	{
		return false;
	}

	@Override
	public boolean isFocusableType()
	{
		return true;
	}

	@Override
	public boolean isDynamic4Cell()
	{
		return false;
	}

	@Override
	public boolean isEmptyData(Object data)
	{
		// Only null and the empty string count as empty; any Date or other value is non-empty.
		if (data == null || "".equals(data))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void setFocusPolicy(int newPolicy)
	{
		// NO-OP
	}

	@Override
	public boolean isAutoDropDown()
	{
		return false;
	}

	@Override
	public Color getDefaultForeColor()
	{
		return RendererDate.defaultForeground;
	}

	@Override
	public Color getDefaultBackColor()
	{
		return RendererDate.defaultBackground;
	}

	@Override
	public Font getDefaultFont()
	{
		return RendererDate.DEFAULT_FONT;
	}

	@Override
	public int getFitWidth(JComponent cmp, String text, boolean lite)
	{
		return CommonFitWidth.getFitWidth(cmp, text, lite);
	}

	@Override
	public void prepareEnv(IUnitListener listener)
	{
		// NO-OP
	}

	@Override
	public boolean isWantRecall()
	{
		return false;
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext context, IUnitListener listener, JComponent c,
			IUnitFocusListener focusListener, boolean forGrid, boolean breadSearch)
	{
		return null;
	}

	@Override
	public IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent c)
	{
		return null;
	}

	@Override
	public IHostComponent newModelComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent c)
	{
		return null;
	}

	@Override
	public IUnitType cloneType()
	{
		UnitDate unitDate = new UnitDate();
		unitDate.setLite(lite);
		// The clone's Swing alignments come from the enum values, not from the int fields. The
		// enum setters below derive them again.
		unitDate.setHorizontalAlignment(enumHorizontalAlignment.getSwingHorizontalAlignment());
		unitDate.setVerticalAlignment(enumVerticalAlignment.getSwingVerticalAlignment());
		unitDate.setEnumHorizontalAlignment(enumHorizontalAlignment);
		unitDate.setEnumVerticalAlignment(enumVerticalAlignment);
		unitDate.setSharedType(sharedType);
		unitDate.setAllowNullDate(allowNullDate);
		// Passing the format through the setter recomputes truncateTime on the clone from the
		// format's length, instead of copying the flag.
		unitDate.setDateTimeFormat(dateTimeFormat);

		return unitDate;
	}

	@Override
	public boolean isSupportInnerLabel()
	{
		return true;
	}

	@Override
	public boolean isLabel()
	{
		return false;
	}

	@Override
	public void setUnderline(JComponent cmp, boolean underline)
	{
		// TODO 未实现
		return;
	}

	@Override
	public void rebuild(IUnitData data)
	{
		rebuildData(data);
	}

	@Override
	public boolean isIgnoreEnable()
	{
		return false;
	}

	@Override
	public boolean isSharedType()
	{
		return sharedType;
	}

	@Override
	public void setSharedType(boolean isShared)
	{
		this.sharedType = isShared;
	}

	@Override
	public boolean isOnceEditType()
	{
		return false;
	}

	@Override
	public boolean isFocusInDisable()
	{
		return true;
	}

	@Override
	public Color getPrefForeColor(IUnitData data)
	{
		return null;
	}

	@Override
	public ArrayList getControlFieldType()
	{
		return EControlFieldType.dateFieldTypes;
	}

	@Override
	public void setDateTimeFormat(String format)
	{
		dateTimeFormat = format;
		// Only a non-null format of exactly 10 characters, such as yyyy-MM-dd, leaves truncation
		// in place. A null format changes nothing.
		if (format != null && format.length() != 10)
			truncateTime = false;
	}

	@Override
	public void setAllowNullDate(boolean allow)
	{
		this.allowNullDate = allow;
	}

	@Override
	public void setCaption(String caption, IUnitData data, JComponent component)
	{
		// TODO 未实现
		return;
	}

	@Override
	public void setInitCaption(String caption, IUnitData data, JComponent component)
	{
		// TODO 未实现
		return;
	}

	@Override
	public boolean isVerticalText()
	{
		return false;
	}

	@Override
	public void setVerticalText(boolean verticalText)
	{
		// TODO 未实现
		return;
	}

	@Override
	public void flushSetting(JComponent cmp, IRendererContext context, IUnitData data)
	{
		if (data != null)
		{
			// Reformats the caption after a setting change such as a new format. Null data is
			// ignored.
			data.setCaption(this.formatCaption(data));
		}
	}

	@Override
	public void rebuildData(IUnitData data)
	{
		// Expects DateUnitData; other IUnitData types make the cast throw. The data is cleared
		// only when nulls are allowed, and is left untouched otherwise.
		DateUnitData unitData = (DateUnitData) data;
		if (allowNullDate)
		{
			unitData.setData(null);
			unitData.setCaption("");
		}
	}

	@Override
	public String toHTML(IBillViewer region, IBillFormControl fc, boolean isRefresh) throws Throwable
	{
		String strValue;
		String key = fc.getKey();

		if (isRefresh == true)
		{
			// A refresh returns only the compact yyyyMMddHHmmss form of the value. The full render
			// wraps the raw toString value in a text input.
			strValue = DateUtil.format(region.getValue(key), "yyyyMMddHHmmss");

			return ("" + strValue);
		}
		else
		{
			Object value = region.getValue(key);
			strValue = value == null ? "" : value.toString();

			// The value is escaped because it sits inside a single-quoted attribute.
			String result = "<div><input yigoid='" + fc.getKey() + "' type='text' value='" + escapeAttribute(strValue) + "'> </input></div>";
			return result;
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b. Null becomes
	 * an empty string.
	 */
	private static String escapeAttribute(String text)
	{
		if (text == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
