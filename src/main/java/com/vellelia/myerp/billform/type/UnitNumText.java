/*
 * Implements a numeric text-box cell type for bill forms: it parses input into a BigDecimal,
 * formats stored values into captions, paints a shared text-field renderer, and builds an in-place
 * numeric editor. One BKDecimalFormat owned by each instance drives both parsing in
 * checkAndSetData and formatting in getDisplayString, and the editor copies its digit settings.
 * The zero string, zero alignment, literal values and owner-data flag change how zero and special
 * values are shown. The getters and setters mostly forward to the format or store flags that
 * cloneType copies in part. toHTML produces a read-only string or an input element for web output.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitNumText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererTextField;
import com.vellelia.myerp.common.BKDecimalFormat;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

import unnamed.DecimalTextField;
import unnamed.NumericInplaceComponent;

public class UnitNumText implements IUnitNumText, IUnitType
{

    // 横向对齐
    private int horizontalAlignment = 2;
    // 纵向对齐
    private int verticalAlignment = 0;

    /**
     * These enum defaults agree with the int fields above, which hold the Swing constants LEFT (2)
     * and CENTER (0); the enum setters keep both forms in step.
     */
    private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
    private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

    /**
     * Only stored, returned and copied by cloneType; nothing in this class changes behaviour on
     * it.
     */
    private boolean lite = true;

    /**
     * Created in the constructor and never replaced, so every setter below changes this one
     * format, which both parses input and formats captions.
     */
    private BKDecimalFormat decimalFormat = null;

    private boolean sharedType = false;

    /**
     * Raw map from an exact BigDecimal to a fixed caption, created on the first addLiteralValue
     * call; BigDecimal.equals compares scale, so a key of 1.0 does not match a value of 1.00.
     */
    private HashMap literalValues = null;

    /**
     * Read only by getRendererComponent; null means zero values use the renderer context's
     * alignment like any other value.
     */
    private EnumAlignment zeroAlignment;

    /**
     * The renderer shows this for any zero or missing value whenever it is non-null, while
     * getDisplayString uses it only when showZero is false.
     */
    private String zeroString = null;

    /**
     * When true, getDisplayString asks the unit listener for every caption and skips literal
     * values, the zero string and the format.
     */
    private boolean ownerData = false;

    private boolean showZero = true;

    /**
     * Private, so instances come from newInstance; the defaults give exactly four decimal places,
     * up to 16 integer digits, groups of three, and DOWN rounding, which cuts toward zero, so
     * 1.23459 at four places becomes 1.2345.
     */
    private UnitNumText() {
        this.decimalFormat = new BKDecimalFormat();
        this.decimalFormat.setMinimumFractionDigits(4);
        this.decimalFormat.setMaximumFractionDigits(4);
        this.decimalFormat.setMaximumIntegerDigits(16);
        this.decimalFormat.setMinimumIntegerDigits(1);
        this.decimalFormat.setGroupingUsed(true);
        this.decimalFormat.setGroupingSize(3);
        this.decimalFormat.setRoundingMode(RoundingMode.DOWN);
    }

    @Override
    public JComponent getRendererComponent(IUnitData unitData, IRendererContext rendererContext, ISkin skin) {
        // Returns one of two static text fields shared across calls, picked by whether a grid is
        // rendering, so every property used below is reset on each call to avoid carrying over the
        // last cell's state.
        RendererTextField comp = rendererContext.isGridRenderer() ? RendererTextField.INSTANCE_CELL : RendererTextField.INSTANCE;
        String caption = "";

        // A null unitData or null data counts as zero here; any non-null data must be a BigDecimal
        // or the cast fails.
        BigDecimal bigValue = unitData == null || unitData.getData() == null ? BigDecimal.ZERO : (BigDecimal) unitData.getData();
        boolean realZeroString = false;
        // With a zero value and a zero string set, the zero string wins; otherwise the stored
        // caption is used, and with no unitData the caption stays empty.
        if (bigValue != null && bigValue.signum() == 0 && zeroString != null) {
            caption = zeroString;
            realZeroString = true;
        }
        if (!realZeroString && unitData != null) {
            caption = unitData.getCaption();
        }
        comp.setText(caption);

        // 边框风格
        comp.setBorderStyle(rendererContext.hasError(), rendererContext.getErrorType());
        // 前景色
        comp.setForeground(rendererContext.getForeColor());
        // 字体
        comp.setFont(rendererContext.getFont());

        // An explicit context back colour is used in both states; without one, enabled cells take
        // the context default and disabled cells take the skin's disabled colour.
        if (rendererContext.isEnable()) {
            if (rendererContext.getBackColor() != null) {
                comp.setBackground(rendererContext.getBackColor());
            } else {
                comp.setBackground(rendererContext.getDefaultBackColor());
            }
        } else {
            if (rendererContext.getBackColor() != null) {
                comp.setBackground(rendererContext.getBackColor());
            } else {
                comp.setBackground(skin.getTextDisableBackground());
            }
        }

        // 值为零且设置了零值对齐方式时，使用零值对齐方式
        bigValue = unitData == null || unitData.getData() == null ? BigDecimal.ZERO : (BigDecimal) unitData.getData();
        // The renderer takes its alignment from the context, not from this type's alignment
        // fields, except that a zero value with zeroAlignment set uses that instead.
        boolean showZeroString = bigValue != null && bigValue.signum() == 0;
        if (showZeroString && zeroAlignment != null) {
            comp.setHorizontalAlignment(zeroAlignment.getSwingHorizontalAlignment());
        } else {
            comp.setHorizontalAlignment(rendererContext.getHorizontalAlignment());
        }
        return comp;
    }

    @Override
    public void setLite(boolean lite) {
        this.lite = lite;
    }

    @Override
    public boolean isLite() {
        return this.lite;
    }

    @Override
    public IInplaceComponent newInplaceEditor(String text, IUnitData unitData, IRendererContext rendererContext,
            IUnitListener unitListener, JComponent parentCmp, IUnitFocusListener focusListener, boolean forIME,
            boolean blackSearch) {
        // newInstance has to run before the host component is cast, and prepare runs last so it
        // sees the format already configured.
        NumericInplaceComponent comp = new NumericInplaceComponent();
        comp.newInstance(text, parentCmp, rendererContext, focusListener, forIME);
        DecimalTextField edit = (DecimalTextField) comp.toComponent().toHostComponent();

        // Copies only digit and grouping settings to the editor's own format; cut-zero is forced
        // off so trailing fraction zeros stay while editing, and applyPattern runs after all
        // setters so they take effect.
        edit.format.setMinimumFractionDigits(decimalFormat.getMinimumFractionDigits());
        edit.format.setMaximumFractionDigits(decimalFormat.getMaximumFractionDigits());
        edit.format.setMaximumIntegerDigits(decimalFormat.getMaximumIntegerDigits());
        edit.format.setMinimumIntegerDigits(decimalFormat.getMinimumIntegerDigits());
        edit.format.setGroupingUsed(decimalFormat.isGroupingUsed());
        edit.format.setGroupingSize(decimalFormat.getGroupingSize());
        edit.format.setCutZero(false);
        edit.format.applyPattern();
        comp.prepare(rendererContext, unitData, unitListener, blackSearch);

        return comp;
    }

    @Override
    public IHostComponent newModelComponent(String text, IUnitData unitData, IUnitListener unitListener,
            IUnitFocusListener focusListener, JComponent parentCmp) {
        // No model component exists for this type; callers get null.
        return null;
    }

    @Override
    public IUnitData newUnitData() {
        return new UnitDataNum();
    }

    @Override
    public IHostComponent newHeavyComponent(String text, IUnitData unitData, IUnitListener unitListener,
            IUnitFocusListener focusListener, JComponent parentCmp) {
        // 数值类型控件不需要返回重量级组件
        return null;
    }

    public static UnitNumText newInstance() {
        return new UnitNumText();
    }

    @Override
    public void clearRef() {
    }

    @Override
    public int getTypeEnumValue() {
        return 18;
    }

    @Override
    public EControlType getControlType() {
        return EControlType.etNUMTEXTBOX;
    }

    @Override
    public boolean isDisableType() {
        return false;
    }

    @Override
    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    @Override
    public int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    @Override
    public void setVerticalAlignment(int alignment) {
        this.verticalAlignment = alignment;
    }

    @Override
    public int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    @Override
    public void setEnumHorizontalAlignment(EnumAlignment alignment) {
        this.enumHorizontalAlignment = alignment;
        this.setHorizontalAlignment(alignment.getSwingHorizontalAlignment());
    }

    @Override
    public EnumAlignment getEnumHorizontalAlignment() {
        return this.enumHorizontalAlignment;
    }

    @Override
    public void setEnumVerticalAlignment(EnumAlignment alignment) {
        this.enumVerticalAlignment = alignment;
        this.setVerticalAlignment(alignment.getSwingVerticalAlignment());
    }

    @Override
    public EnumAlignment getEnumVerticalAlignment() {
        return this.enumVerticalAlignment;
    }

    @Override
    public boolean isSharedType() {
        return sharedType;
    }

    @Override
    public void setSharedType(boolean value) {
        sharedType = value;
    }

    @Override
    public void prepareEnv(IUnitListener getter) {
    }

    @Override
    public boolean checkAndSetData(IUnitListener unitGetter, Object objValue, String text, IUnitData unitData,
            boolean isInputing, JComponent editCmp, Object caretPostionObject) {
        // Unrecognised value types, such as Long, and a null value leave data null, which stores
        // null with an empty caption.
        BigDecimal data = null;
        if (objValue != null) {
            if (objValue instanceof Double) {
                Double dv = (Double) objValue;
                // An infinite double throws before anything is stored; new BigDecimal(double)
                // keeps the exact binary value, so 0.1 becomes a long fraction that the format
                // then cuts to four places.
                if (dv.isInfinite()) {
                    throw new RuntimeException("除零错");
                } else {
                    data = new BigDecimal(dv.doubleValue());
                }
            } else if (objValue instanceof BigDecimal) {
                data = (BigDecimal) objValue;
            } else if (objValue instanceof String) {
                // Trimmed text is accepted only when the format consumes all of it; "12abc" stops
                // at index 2 of 5 and, like empty text, stores zero.
                String str = (String) objValue;
                str = str.trim();
                if (!str.isEmpty()) {
                    ParsePosition pp = new ParsePosition(0);
                    Number num = this.decimalFormat.parse(str, pp);
                    if (pp.getIndex() != 0 && pp.getIndex() >= str.length()) {
                        // The value goes through a double, and the stored BigDecimal is built
                        // from the double's shortest decimal text; a negative scale (1.0E+7 for
                        // 10000000) is set to 0, as getDisplayString parses toString() back.
                        data = BigDecimal.valueOf(num.doubleValue());
                        if (data.scale() < 0)
                            data = data.setScale(0);
                    } else {
                        data = BigDecimal.ZERO;
                    }
                } else {
                    data = BigDecimal.ZERO;
                }
            } else if (objValue instanceof Integer) {
                Integer dv = (Integer) objValue;
                // An Integer converts exactly, with scale 0.
                data = new BigDecimal(dv);
            }
        }
        // The data is stored before the caption is built, so on overflow it is reset to null with
        // an empty caption before the exception leaves, and the returned flag is lost.
        boolean b = unitData.setData(data);
        String s = "";
        if (data != null) {
            // A null display string means the integer part has more digits than the format allows.
            s = this.getDisplayString(unitGetter, data);
            if (s == null) {
                unitData.setData(null);
                unitData.setCaption("");
                throw new RuntimeException(data + "精度溢出");
            }
        }
        unitData.setCaption(s);
        return b;
    }


    @Override
    public void setOwnerData(boolean ownerData) {
        this.ownerData = ownerData;
    }


    // 返回null表示整数位数超出精度
    protected String getDisplayString(IUnitListener unitListener, BigDecimal value) {
        // Captions come from the listener in owner-data mode, else from a literal value, else the
        // zero string when zeros are hidden, else the decimal format.
        String result = null;
        if (this.ownerData) {
            RefParameter out = new RefParameter();
            // The listener writes the caption into the RefParameter; whatever it stores there must
            // be a String.
            unitListener.needOwnerData(value, out);
            result = (String) out.refValue;
        } else {
            if (this.literalValues != null) {
                result = (String) this.literalValues.get(value);
            }
            if (result == null) {
                if (!this.showZero && zeroString != null && value.signum() == 0) {
                    result = zeroString;
                } else {
                    // The value's toString is parsed back through the format, and any text the
                    // format cannot consume fully gives an empty caption, not null.
                    String str = value.toString();
                    ParsePosition pp = new ParsePosition(0);
                    Number number = this.decimalFormat.parse(str, pp);
                    if (pp.getIndex() != 0 && pp.getIndex() >= str.length()) {
                        // Integer digits are counted without sign or fraction: -12345.67 counts 5,
                        // 0.5 counts 1, and a 17-digit integer exceeds the default 16, returning
                        // null so the caller throws.
                        String integerDigits = value.toBigInteger().abs().toString();
                        if (integerDigits.length() > this.decimalFormat.getMaximumIntegerDigits()) {
                            result = null;
                        } else {
                            result = decimalFormat.format(number);
                        }
                    } else {
                        result = "";
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isOnceEditType() {
        return false;
    }

    @Override
    public void setVerticalText(boolean vertical) {
    }

    @Override
    public void setInitCaption(String text, IUnitData value, JComponent host) {
    }

    @Override
    public boolean isAutoDropDown() {
        return false;
    }

    @Override
    public Color getDefaultBackColor() {
        return RendererTextField.defaultBackground;
    }

    @Override
    public Color getDefaultForeColor() {
        return RendererTextField.defaultForeground;
    }

    @Override
    public Font getDefaultFont() {
        return RendererTextField.DEFAULT_FONT;
    }

    @Override
    public boolean isFocusableType() {
        return true;
    }

    @Override
    public void addLiteralValue(BigDecimal key, String value) {
        if (this.literalValues == null) {
            // Raw HashMap, created lazily; a repeated key replaces its earlier caption.
            this.literalValues = new HashMap();
        }
        this.literalValues.put(key, value);
    }

    @Override
    public boolean getCutZero() {
        return decimalFormat.isCutZero();
    }

    @Override
    public int getGroupingSize() {
        return decimalFormat.getGroupingSize();
    }

    @Override
    public boolean getGroupingUsed() {
        return decimalFormat.isGroupingUsed();
    }

    @Override
    public int getMaximumIntegerDigits() {
        return decimalFormat.getMaximumIntegerDigits();
    }

    @Override
    public int getMinimumIntegerDigits() {
        return decimalFormat.getMinimumIntegerDigits();
    }

    @Override
    public String getPrefix() {
        return decimalFormat.getPositivePrefix();
    }

    @Override
    public int getScale() {
        return decimalFormat.getMaximumFractionDigits();
    }

    @Override
    public String getSuffix() {
        // Always null; setSuffix stores nothing.
        return null;
    }

    @Override
    public void setCutZero(boolean cutZero) {
        // applyPattern follows so the cut-zero flag is applied to the format.
        decimalFormat.setCutZero(cutZero);
        decimalFormat.applyPattern();
    }

    @Override
    public void setGroupingSize(int groupingSize) {
        decimalFormat.setGroupingSize(groupingSize);
    }

    @Override
    public void setGroupingUsed(boolean groupingUsed) {
        decimalFormat.setGroupingUsed(groupingUsed);
    }

    @Override
    public void setMaximumIntegerDigits(int maximumIntegerDigits) {
        decimalFormat.setMaximumIntegerDigits(maximumIntegerDigits);
    }

    @Override
    public void setMinimumIntegerDigits(int minimumIntegerDigits) {
        decimalFormat.setMinimumIntegerDigits(minimumIntegerDigits);
    }

    @Override
    public void setPrefix(String prefixAndsuffix) {
        // The negative prefix is the prefix followed by a minus, so "$" shows -5 as "$-5.0000"
        // under the default four places.
        decimalFormat.setPositivePrefix(prefixAndsuffix);
        decimalFormat.setNegativePrefix(prefixAndsuffix + "-");
    }

    @Override
    public void setScale(int scale) {
        // Only the maximum fraction digits change; the minimum stays at the constructor's value
        // unless the format itself adjusts it.
        decimalFormat.setMaximumFractionDigits(scale);
    }

    @Override
    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    @Override
    public void setSuffix(String prefixAndsuffix) {
    }

    @Override
    public void setZeroAlignment(EnumAlignment zAlignment) {
        this.zeroAlignment = zAlignment;
    }

    @Override
    public void setZeroString(String zeroStr) {
        this.zeroString = zeroStr;
    }

    @Override
    public String getZeroString() {
        return this.zeroString;
    }

    @Override
    public void rebuild(IUnitData unitData) {

    }

    @Override
    public void setLawlessChar(String lawlessChar) {

    }

    @Override
    public boolean isLabel() {
        return false;
    }

    @Override
    public boolean isVerticalText() {
        return false;
    }

    @Override
    public void setCaption(String text, IUnitData unitData, JComponent comp) {
    }

    @Override
    public void setUnderline(JComponent comp, boolean underline) {
    }

    @Override
    public boolean isWantRecall() {
        return true;
    }

    @Override
    public IUnitType cloneType() {
        // Only lite, alignments, sharedType and cut-zero are copied; scale, grouping, integer
        // digits, prefix, zero string and alignment, showZero, owner data and literal values start
        // from the constructor's defaults.
        UnitNumText unitText = UnitNumText.newInstance();
        unitText.setLite(lite);
        unitText.setHorizontalAlignment(this.enumHorizontalAlignment.getSwingHorizontalAlignment());
        unitText.setVerticalAlignment(this.enumVerticalAlignment.getSwingVerticalAlignment());
        unitText.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
        unitText.setEnumVerticalAlignment(this.enumVerticalAlignment);
        unitText.setSharedType(this.sharedType);
        unitText.setCutZero(this.getCutZero());
        return unitText;
    }

    @Override
    public boolean isSupportInnerLabel() {
        return true;
    }

    @Override
    public ArrayList getControlProperties(boolean hasSu, boolean isReport) {
        // Report designs get the numeric-editor property list, others the decimal list; hasSu
        // plays no part.
        return isReport ? EControlProperty.numericEditorPropertyList : EControlProperty.decimalPropertyList;
    }

    @Override
    public ArrayList getControlFieldType() {
        return EControlFieldType.numberFieldTypes;
    }

    @Override
    public String getDesignInitCaption() {
        return "数值编辑框";
    }

    @Override
    public void flushSetting(JComponent unitComponent, IRendererContext rendererContext, IUnitData unitData) {
    }

    @Override
    public Color getPrefForeColor(IUnitData unitData) {
        // Negative values get red; zero, positive or missing data returns null.
        if (unitData != null) {
            Object val = unitData.getData();
            if (val != null) {
                BigDecimal dec = VariantConvertor.toBigDecimal(val);
                if (dec.signum() < 0)
                    return Color.red;
            }
        }

        return null;
    }

    @Override
    public boolean isIgnoreEnable() {
        return false;
    }

    @Override
    public boolean isFocusInDisable() {
        return true;
    }

    @Override
    public boolean isDynamic4Cell() {
        return false;
    }

    @Override
    public boolean isEmptyData(Object unitData) {
        // Only null counts as empty, so a stored zero is not empty.
        if (unitData == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTooltipDisabled() {
        return false;
    }

    @Override
    public void setFocusPolicy(int pressFocusButton) {

    }

	@Override
	public int getFitWidth(JComponent unitComponent,
			String uniKey, boolean notInputRule) {
		// Width calculation is delegated with the same arguments; this type adds nothing.
		return CommonFitWidth.getFitWidth(unitComponent, uniKey, notInputRule);
	}

    @Override
    public void rebuildData(IUnitData unitData) {}

	@Override
	public IInplaceComponent newModelInplaceEditor(String text,
			IUnitData unitData, IRendererContext rendererContext, IUnitListener unitListener,
			JComponent parentCmp, IUnitFocusListener focusListener, boolean forIME, boolean blackSearch) {
		// Always null; no model editor exists for this type.
		return null;
	}
	
	@Override
	public String toHTML(IBillViewer billViewer, IBillFormControl billViewerControl, boolean readOnly) throws Throwable {
		// String concatenation turns a null value into the text "null", so escapeHtml never sees
		// null for the value here.
		String key = billViewerControl.getKey();
		if (readOnly) {
			return escapeHtml(""+billViewer.getValue(key));
		}else {
			// Key and value go into single-quoted attributes; escapeHtml turns a single quote into
			// &#39;, so a value cannot end the attribute early.
			return "<div><input yigoid='"+escapeHtml(key)+"' type='text' value='"+escapeHtml(""+billViewer.getValue(key))+"'"+"></input></div>";
		}
	}

	private static String escapeHtml(String s) {
		// Null stays null, so a null key would be concatenated as the text "null".
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only the five characters that matter in HTML text and quoted attributes are
			// replaced; everything else is copied as is.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
