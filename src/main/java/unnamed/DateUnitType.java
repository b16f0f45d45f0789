/*
 * Date unit type of the bill form. It turns incoming values into a yyyyMMdd integer held in
 * numeric unit data and builds the caption from that number. It also supplies renderers for grid
 * and form display, creates the inline editor and renders the value as HTML. Alignment is held
 * both as bill enums and as Swing constants, and the enum setters keep the two in step. Many of
 * the other interface methods return fixed answers or do nothing.
 */
package unnamed;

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
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataNum;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class DateUnitType implements IUnitDate, IUnitType
{
    /**
     * Swing alignment values used by renderers; the enum setters overwrite them, while the int
     * setters change them without touching the enum fields.
     */
    private int horizontalAlignment = SwingConstants.LEFT;
    private int verticalAlignment = SwingConstants.CENTER;
    private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
    private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

    private boolean lite = true;
    private boolean sharedType = false;  // 默认为false

    /**
     * Pattern handed to each inline editor; setDateTimeFormat leaves it unchanged, so it stays
     * yyyyMMdd.
     */
    private String dateFormat = "yyyyMMdd";

    public final void clearRef()
    {
    }

    public final int getTypeEnumValue()
    {
        return 11;
    }

    public final EControlType getControlType()
    {
        return EControlType.etDATETIME;
    }

    public final boolean isDisableType()
    {
        return false;
    }

    public final void setHorizontalAlignment(int horizontalAlignment)
    {
        this.horizontalAlignment = horizontalAlignment;
    }

    public final int getHorizontalAlignment()
    {
        return this.horizontalAlignment;
    }

    public final void setVerticalAlignment(int verticalAlignment)
    {
        this.verticalAlignment = verticalAlignment;
    }

    public final int getVerticalAlignment()
    {
        return this.verticalAlignment;
    }

    /**
     * Also sets the Swing value derived from the enum, so both forms agree.
     */
    public final void setEnumHorizontalAlignment(EnumAlignment enumHorizontalAlignment)
    {
        this.enumHorizontalAlignment = enumHorizontalAlignment;
        this.setHorizontalAlignment(enumHorizontalAlignment.getSwingHorizontalAlignment());
    }

    public final EnumAlignment getEnumHorizontalAlignment()
    {
        return enumHorizontalAlignment;
    }

    public final void setEnumVerticalAlignment(EnumAlignment enumVerticalAlignment)
    {
        this.enumVerticalAlignment = enumVerticalAlignment;
        this.setVerticalAlignment(enumVerticalAlignment.getSwingVerticalAlignment());
    }

    public final EnumAlignment getEnumVerticalAlignment()
    {
        return enumVerticalAlignment;
    }

    public final boolean isSharedType()
    {
        return sharedType;
    }

    public final void setSharedType(boolean sharedType)
    {
        this.sharedType = sharedType;
    }

    /**
     * Builds the stored number p. A numeric input goes through BillHelper.parInteger as an int, a
     * Date is formatted as yyyyMMdd and parsed the same way, and any other type leaves p at zero.
     * The number is then parsed back with DateUtil.getDate as a validity check, and if that or
     * setData throws, null is stored instead. The caption is refreshed only when setData reports
     * success, and that result is returned.
     */
    public final boolean checkAndSetData(IUnitListener unitListener, Object objData, String caption,
                                 IUnitData data, boolean fromUI, JComponent container, Object extendInfo)
    {
        BigDecimal p = BigDecimal.ZERO;

        if (objData != null)
        {
            if (BillHelper.isNumeric(objData))
            {
                p = new BigDecimal(BillHelper.parInteger(objData).intValue());
            }
            else if (objData instanceof Date)
            {
                p = new BigDecimal(BillHelper.parInteger(DateUtil.format((Date) objData, "yyyyMMdd")).intValue());
            }
        }
        else
        {
            // With no input, the current date becomes the stored value rather than leaving the
            // cell empty.
            p = new BigDecimal(BillHelper.parInteger(DateUtil.format(new Date(), "yyyyMMdd")).intValue());
        }

        boolean b;
        try
        {
            // 校验是否为合法日期
            DateUtil.getDate(p.toString(), "yyyyMMdd");
            b = data.setData(p);
        }
        catch (Exception e)
        {
            b = data.setData(null);
        }

        if (b)
            data.setCaption(refreshCaption(data));

        return b;
    }

    /**
     * Turns the data into caption text and also stores it on the unit. A Date becomes its yyyyMMdd
     * number, a BigDecimal is printed as is (5 gives "5"), and null gives an empty caption. Any
     * other data type fails the cast with ClassCastException.
     */
    private static String refreshCaption(IUnitData unitData)
    {
        BigDecimal p = null;
        if (unitData.getData() instanceof Date)
        {
            p = new BigDecimal(BillHelper.parInteger(DateUtil.format((Date) unitData.getData(), "yyyyMMdd")).intValue());
        }
        else
        {
            p = (BigDecimal) unitData.getData();
        }

        String str = "";
        if (p != null)
            str = p.toString() + "";
        unitData.setCaption(str);

        return str;
    }

    public final boolean isOnceEditType()
    {
        return false;
    }

    public final void setVerticalText(boolean vt)
    {
    }

    /**
     * Numeric unit data matches the BigDecimal that checkAndSetData stores.
     */
    public final IUnitData newUnitData()
    {
        return new UnitDataNum();
    }

    public final boolean isFocusableType()
    {
        return true;
    }

    public final boolean isAutoDropDown()
    {
        return false;
    }

    public final void setDateTimeFormat(String f)
    {

    }

    public final Color getDefaultBackColor()
    {
        return RendererDate.defaultBackground;
    }

    public final Color getDefaultForeColor()
    {
        return RendererDate.defaultForeground;
    }

    public final Font getDefaultFont()
    {
        return RendererDate.DEFAULT_FONT;
    }

    public final void setAllowNullDate(boolean allowNullDate)
    {

    }

    /**
     * Both branches reconfigure a shared singleton renderer and return it, so the component
     * reflects only the latest call. Grid cells use the label renderer. Elsewhere the date
     * renderer takes the skin's enabled or disabled text background when the context gives no back
     * color; with no color and no skin, the background is set to null.
     */
    public final JComponent getRendererComponent(IUnitData data, IRendererContext intf, ISkin skin)
    {
        JComponent com;
        if (intf.isGridRenderer())   // 表格渲染器
        {
            RendererLabel rl = RendererLabel.INSTANCE_CELL;
            rl.setBackground(intf.getBackColor());

            rl.setForeground(intf.getForeColor());
            rl.setFont(intf.getFont());
            rl.setHorizontalAlignment(intf.getHorizontalAlignment());

            // A caption of "0" is shown blank, so a zero value displays as an empty cell.
            rl.setText(blankIfZero(data.getCaption()));

            rl.setPaintOptions(intf.hasError(), intf.getErrorType());
            rl.setOpaque(true);
            com = rl;
        }
        else
        {
            RendererDate rd = RendererDate.INSTANCE;
            intf.isEnable();

            Color c = intf.getBackColor();
            if (c == null && skin != null)
            {
                if (intf.isEnable())
                    rd.setBackground(skin.getTextBackground());
                else
                    rd.setBackground(skin.getTextDisableBackground());
            }
            else
            {
                rd.setBackground(c);
            }
            // The form renderer blanks a zero caption the same way grid cells do.
            rd.selectItem(blankIfZero(data.getCaption()));

            rd.setForeground(intf.getForeColor());
            rd.setFont(intf.getFont());
            rd.setHighlight(intf.hasError(), intf.getErrorType());
            com = rd;
        }
        return com;
    }

    /**
     * Only the text "0" is blanked, so "00" is kept; a null caption throws NullPointerException.
     */
    private static String blankIfZero(String caption)
    {
        if (caption.equalsIgnoreCase("0"))
            return "";

        return caption;
    }

    /**
     * No heavy component is provided; callers receive null.
     */
    public final IHostComponent newHeavyComponent(String name, IUnitData data, IUnitListener listener,
                                                  IUnitFocusListener focusListener, JComponent ownerComponent)
    {
        return null;
    }

    public final void setLite(boolean b)
    {
        this.lite = b;
    }

    public final boolean isLite()
    {
        return lite;
    }

    public final boolean isLabel()
    {
        return false;
    }

    public final void setCaption(String caption, IUnitData data, JComponent container)
    {
    }

    public final void setUnderline(JComponent container, boolean bUnderline)
    {
    }

    public final void setInitCaption(String caption, IUnitData data, JComponent container)
    {
    }

    public final boolean isWantRecall()
    {
        return false;
    }

    /**
     * The int alignments are rebuilt from the enums, so a value set only through
     * setHorizontalAlignment or setVerticalAlignment is not carried into the copy; dateFormat
     * stays at its default.
     */
    public final IUnitType cloneType()
    {
        DateUnitType cm = new DateUnitType();
        cm.lite = this.lite;
        cm.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
        cm.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();

        cm.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
        cm.setEnumVerticalAlignment(this.enumVerticalAlignment);
        cm.sharedType = this.sharedType;

        return cm;
    }

    public final boolean isSupportInnerLabel()
    {
        return true;
    }

    public final boolean isVerticalText()
    {
        return false;
    }

    public final ArrayList getControlProperties(boolean fromDesigner, boolean fromTableEvent)
    {
        return EControlProperty.dateEditorPropertyList;
    }

    public final ArrayList getControlFieldType()
    {
        return EControlFieldType.dateFieldTypes;
    }

    public final String getDesignInitCaption()
    {
        return "日期";
    }

    /**
     * Recomputes the caption from the current data; the component and context are not used.
     */
    public final void flushSetting(JComponent c, IRendererContext intf, IUnitData data)
    {

        if (data != null)
            data.setCaption(refreshCaption(data));
    }

    public final void rebuild(IUnitData data)
    {
    }

    public final Color getPrefForeColor(IUnitData data)
    {
        return null;
    }

    public final boolean isIgnoreEnable()
    {
        return false;
    }

    public final boolean isFocusInDisable()
    {
        return true;
    }

    public final boolean isDynamic4Cell()
    {
        return false;
    }

    /**
     * Only null and the empty string count as empty; a zero number is treated as data.
     */
    public final boolean isEmptyData(Object cellValue)
    {
        if (cellValue == null || "".equals(cellValue))
            return true;
        else
            return false;

    }

    public final boolean isTooltipDisabled()
    {
        return false;
    }

    public final void setFocusPolicy(int focusPolicy)
    {
    }

    public final int getFitWidth(JComponent c, String caption, boolean forGrid)
    {
        return CommonFitWidth.getFitWidth(c, caption, forGrid);
    }

    public final void rebuildData(IUnitData data)
    {
    }

    /**
     * For printing, the value is formatted with pattern yyyyMMddHHmmss and emitted as plain text.
     * Otherwise it becomes a text input inside a div, with the control key in a yigoid attribute
     * and the value from StringUtil.CStr inserted verbatim.
     */
    public final String toHTML(IBillViewer viewer, IBillFormControl c, boolean render4Print) throws Throwable
    {
        String yigoKey = c.getKey();
        String html = "";

        if (render4Print)
        {
            Object obj = viewer.getValue(yigoKey);

            String cpv = DateUtil.format(obj, "yyyyMMddHHmmss");
            html = html + cpv;
        }
        else
        {
            String cpv = StringUtil.CStr(viewer.getValue(yigoKey));
            html = html + "<div>";
            html = html + "<input yigoid='" + c.getKey() + "' type='text' value='" + cpv + "'> </input>";
            html = html + "</div>";
        }

        return html;
    }

    /**
     * Calls newInstance, then sets this type's date pattern on the editor, then calls prepare with
     * the data and listener; editEnable is passed through to prepare.
     */
    public final IInplaceComponent newInplaceEditor(String name, IUnitData data, IRendererContext intf,
                                                    IUnitListener listener, JComponent owner, IUnitFocusListener focusListener,
                                                    boolean forGrid,boolean editEnable)
    {
        DateInplaceComponent2 dc = new DateInplaceComponent2();
        dc.newInstance(name, owner, intf, focusListener, forGrid);
        dc.dateEditor.setPattern(this.dateFormat);
        dc.prepare(intf, data, listener,editEnable);
        return dc;
    }        // 新建可编辑控件

    /**
     * No model editor or model component is offered for dates; both factories return null.
     */
    public final IInplaceComponent newModelInplaceEditor(String name, IUnitData data, IRendererContext intf,
                                                         IUnitListener listener, JComponent owner, IUnitFocusListener focusListener, boolean forGrid,boolean editEnable)
    {


        return null;
    }

    public final IHostComponent newModelComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent component)
    {
        return null;
    }

    public final void prepareEnv(IUnitListener intf)
    {

    }
}
