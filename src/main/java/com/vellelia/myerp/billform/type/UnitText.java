/*
 * Describes a text-box control type for bill forms, holding its editing settings: maximum length,
 * text case, characters to strip, trimming, and the password, multi-line, multi-language and
 * alignment options. getRendererComponent reconfigures a shared renderer component on each call to
 * paint a value. newInplaceEditor and newHeavyComponent build a new editor and hand it the
 * settings, and flushSetting pushes the current settings onto an existing editor. checkAndSetData
 * normalizes an incoming value with the same settings, stores it in the IUnitData and refreshes
 * the caption. toHTML emits the value either as escaped text or as an HTML input element.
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
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererPasswordField;
import com.vellelia.myerp.billform.tool.RendererTextField;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.MultiLanguage;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.ConfigScrollPane;
import unnamed.HostPasswordField;
import unnamed.InplaceTextComponent;
import unnamed.InplaceTextComponent3;
import unnamed.PasswordInplaceEditor;
import unnamed.ReferenceEditorPanel;
import unnamed.ScrollEditorHost;
import unnamed.TextEditorComponent;
import unnamed.TextInplaceComponent;
import unnamed.TextUnitEditor2;
import unnamed.TextUtil;

// 单行文本编辑框的参数类
public class UnitText implements IUnitText, IUnitType {

    /**
     * Swing constant form of the alignment; setEnumHorizontalAlignment keeps it in step with the
     * enum field, but calling setHorizontalAlignment alone leaves the enum unchanged.
     */
    private int horizontalAlignment = SwingConstants.LEFT;

    private int verticalAlignment = SwingConstants.CENTER;

    /**
     * cloneType derives the clone's Swing alignment from this enum, not from horizontalAlignment.
     */
    private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;

    private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

    private boolean reserved = false;

    /**
     * When false, checkAndSetData also writes the new caption into the component passed to it.
     */
    private boolean lite = true;

    /**
     * Only stored, returned and copied by cloneType.
     */
    private boolean sharedType = false;

    /**
     * Also forces checkAndSetData to refresh the caption even when setData reports no change.
     */
    private boolean trim = false; // 是否消除字符串两端空格

    /**
     * Characters removed by TextUtil.removeChars in checkAndSetData and handed to editors as their
     * filter, pattern or mask; the empty default is passed through unchanged.
     */
    private String lawlessChar = "";

    // 最大长度，包括中文
    private int maxLength = 255;

    /**
     * Applied through TextUtil.convertCase in checkAndSetData and passed to the text editors.
     */
    private EnumTextCase textCase = EnumTextCase.eNOCHANGE;

    /**
     * Checked before multiLine in both renderer and editor selection, so a password field is never
     * multi-line; it also turns tooltips off and selects type password in toHTML.
     */
    private boolean password = false;

    /**
     * Checked after password; when set, isWantRecall returns false.
     */
    private boolean multiLine = false; // 多行

    /**
     * 是否多语言单行字符串
     */
    private boolean multiLang = false;

    /** 光标控制的分块信息*/
    private int focusPolicy = 0;

    /**
     * Returns one of the static shared renderer instances, reconfigured on every call, so the
     * returned component only reflects the most recent call and must be used before the next one.
     */
    public JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
        JComponent rtn = null;
        // The password renderer gets only the text; colours, font and error border from the
        // context are not applied.
        if (this.password) { // 密码
            RendererPasswordField tc = RendererPasswordField.INSTANCE;
            tc.setText(data.getCaption());
            rtn = tc;
        } else if (this.multiLine) { // 多行
            // When disabled, the multi-line renderer ignores the context back colour and uses only
            // the skin; with a null skin the background stays as the previous call left it on the
            // shared instance.
            ConfigScrollPane tc = ConfigScrollPane.sharedInstance;
            tc.setContent(data.getCaption());
            tc.setOptions(context.hasError(), context.getErrorType());
            tc.setForeground(context.getForeColor());
            tc.setFont(context.getFont());
            if (context.isEnable()) {
                if (context.getBackColor() != null) {
                    tc.setBackground(context.getBackColor());
                } else {
                    tc.setBackground(context.getDefaultBackColor());
                }
            } else {
                if (skin != null) {
                    tc.setBackground(skin.getTextDisableBackground());
                }
            }
            // Re-lays out the scroll pane after its content and font have changed.
            tc.validate();
            rtn = tc;
        } else { // 单行
            RendererTextField tc;
            // Grid cells use their own shared instance, separate from the one used for form
            // renderers.
            if (context.isGridRenderer()) {
                tc = RendererTextField.INSTANCE_CELL;
            } else {
                tc = RendererTextField.INSTANCE;
            }
            tc.setText(data.getCaption());
            tc.setBorderStyle(context.hasError(), context.getErrorType());
            tc.setForeground(context.getForeColor());
            tc.setFont(context.getFont());
            tc.setHorizontalAlignment(context.getHorizontalAlignment());

            // Background precedence: the context back colour always wins if set; otherwise the
            // default back colour when enabled, or the skin's disabled background when disabled.
            if (context.isEnable()) {
                if (context.getBackColor() != null) {
                    tc.setBackground(context.getBackColor());
                } else {
                    tc.setBackground(context.getDefaultBackColor());
                }
            } else {
                if (context.getBackColor() != null) {
                    tc.setBackground(context.getBackColor());
                } else {
                    // With no back colour and no skin, the shared instance keeps whatever
                    // background it was last given.
                    if (skin != null) {
                        tc.setBackground(skin.getTextDisableBackground());
                    }
                }
            }

            rtn = tc;
        }

        return rtn;
    }

    public void setLite(boolean b) {
        this.lite = b;
    }

    public boolean isLite() {
        return this.lite;
    }

    /**
     * Builds a new editor on each call, choosing in the order password, multi-line,
     * multi-language, then plain single-line. Each branch creates the component with newInstance,
     * configures its host with maxLength and lawlessChar (and textCase except for password), and
     * calls prepare with the data.
     */
    public IInplaceComponent newInplaceEditor(String uniqueName, IUnitData data, IRendererContext context, IUnitListener listener,
            JComponent parentComponent, IUnitFocusListener focusListener, boolean gridMode, boolean autoShowList) {
        IInplaceComponent unit = null;
        if (this.password) { // 密码
            PasswordInplaceEditor pieditor = new PasswordInplaceEditor();
            pieditor.newInstance(uniqueName, parentComponent, context, focusListener, gridMode);
            HostPasswordField te = (HostPasswordField) pieditor.toComponent()
                    .toHostComponent();
            // The password host gets the character filter and length limit only; textCase is not
            // applied to it.
            te.textDocument.filterChars = this.lawlessChar;
            te.textDocument.setMaxLength(this.maxLength);
            pieditor.prepare(context, data, listener, autoShowList);
            unit = pieditor;
        } else if (this.multiLine) { // 多行
            InplaceTextComponent itu = new InplaceTextComponent();
            itu.newInstance(uniqueName, parentComponent, context, focusListener, gridMode);
            ScrollEditorHost sea = (ScrollEditorHost) itu.toComponent();
            sea.setTextCase(this.textCase);
            sea.setInputMask(this.lawlessChar);
            sea.setHorizontalAlignment(this.maxLength);
            itu.prepare(context, data, listener, autoShowList);
            unit = itu;
        } else {
            if (multiLang) {
                InplaceTextComponent3 itu = new InplaceTextComponent3();
                itu.newInstance(uniqueName, parentComponent, context, focusListener, gridMode);
                // The flag is set before prepare; in this branch the editor's case, pattern and
                // length are applied only after prepare has run.
                itu.multiLanguage = true;
                itu.prepare(context, data, listener, autoShowList);
                TextEditorComponent te = itu.hostComponent.editor;
                te.setTextCase(this.textCase);
                te.setTextPattern(this.lawlessChar);
                te.setMaxLength(this.maxLength);
                unit = itu;
            } else {
                TextUnitEditor2 unitEditor = new TextUnitEditor2();
                // focusPolicy reaches the editor as rowIndex and is set before newInstance.
                unitEditor.rowIndex = this.focusPolicy;
                unitEditor.newInstance(uniqueName, parentComponent, context, focusListener, gridMode);
                TextEditorComponent te = (TextEditorComponent) unitEditor.toComponent()
                        .toHostComponent();
                te.setTextCase(this.textCase);
                te.setTextPattern(this.lawlessChar);
                te.setMaxLength(this.maxLength);
                unitEditor.prepare(context, data, listener, autoShowList);
                unit = unitEditor;
            }
        }
        return unit;
    }

    /**
     * Values of this type are held as UnitDataString.
     */
    public IUnitData newUnitData() {
        return new UnitDataString();
    }

    public static UnitText newInstance() {
        return new UnitText();
    }

    public void clearRef() {
    }

    public int getTypeEnumValue() {
        return 0;
    }

    public EControlType getControlType() {
        return EControlType.etTEXTBOX;
    }

    public boolean isDisableType() {
        return false;
    }

    public void setHorizontalAlignment(int align) {
        this.horizontalAlignment = align;
    }

    public int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public void setVerticalAlignment(int align) {
        verticalAlignment = align;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Updates both the enum and the Swing value; a null align throws NullPointerException when
     * getSwingHorizontalAlignment is called.
     */
    public void setEnumHorizontalAlignment(EnumAlignment align) {
        enumHorizontalAlignment = align;
        setHorizontalAlignment(align.getSwingHorizontalAlignment());
    }

    public EnumAlignment getEnumHorizontalAlignment() {
        return this.enumHorizontalAlignment;
    }

    /**
     * Same pairing as the horizontal setter: the enum and the Swing constant are updated together.
     */
    public void setEnumVerticalAlignment(EnumAlignment align) {
        this.enumVerticalAlignment = align;
        setVerticalAlignment(align.getSwingVerticalAlignment());
    }

    public EnumAlignment getEnumVerticalAlignment() {
        return this.enumVerticalAlignment;
    }

    public boolean isSharedType() {
        return this.sharedType;
    }

    public void setSharedType(boolean b) {
        this.sharedType = b;
    }

    public void setIsTrim(boolean b) {
        this.trim = b;
    }

    /**
     * Converts newData to a String (a Date through DateUtil.format with a null pattern, anything
     * else through toString), normalizes it, stores it with data.setData and refreshes the
     * caption. The return value is setData's result.
     */
    public boolean checkAndSetData(IUnitListener llistener, Object newData, String newCaption,
            IUnitData data, boolean hasOldData, JComponent comp, Object oldData) {
        // 首先做条件的检查，再设定
        String caption = null;
        String lang = App.getGlobalEnv().getLanguage();

        // In multi-language mode the stored value is a run of segments of the form
        // <lang>text</lang>, and the caption is the localized text taken from it.
        if (multiLang) {
            // 多语言字符串，检查是否有xml格式
            Object cutData = data.getData();
            String value = "";
            String multiValue = "";// 合成的多语言字符串
            String defLang = MultiLanguage.INSTANCE.getDefaultLang();// 默认语言
            String oldValue = null;
            if (newData != null) {
                if (!(newData instanceof String)) {
                    if (newData instanceof Date) {
                        newData = DateUtil.format((Date) newData, null);
                    } else {
                        newData = newData.toString();
                    }
                }
                value = newData.toString();
                // For tagged input, each segment is truncated to maxLength, case-converted and
                // stripped of lawless characters, and blank segments are dropped. Trim is not
                // applied, and no default-language segment is added. Example: "<a>x</a><b></b>"
                // becomes "<a>x</a>". The order follows the LinkedHashMap's insertion order.
                if (MultiLanguage.hasXmlElement(value)) {
                    // 包含xml的语言类型
                    LinkedHashMap<String, String> langList = MultiLanguage.parseTaggedTexts(value);
                    String curLang;
                    String text;
                    for (Iterator<String> iter = langList.keySet().iterator(); iter
                            .hasNext();) {
                        curLang = iter.next();
                        text = langList.get(curLang);
                        // 截断字符串
                        text = TextUtil.truncateToBytes(text, this.maxLength);
                        text = TextUtil.convertCase(text, this.textCase);
                        text = TextUtil.removeChars(text, this.lawlessChar);
                        if (!StringUtil.isBlankOrNull(text)) {
                            multiValue += "<" + curLang + ">" + text + "</" + curLang
                                    + ">";
                        }
                    }
                } else {
                    // 单纯的字符串
                    if (this.trim) {
                        value = value.trim();
                    }
                    // Plain input goes through trim, then truncation, then case conversion, then
                    // character removal, so trimmed spaces never count against maxLength.
                    String curValue = TextUtil.truncateToBytes(value, this.maxLength);// 当前语言的值
                    curValue = TextUtil.convertCase(curValue, this.textCase);
                    curValue = TextUtil.removeChars(curValue, this.lawlessChar);
                    if (curValue == null) {
                        curValue = "";
                    }
                    // When cutData is set but hasOldData is false, oldText is "". If the current
                    // language has no tag in oldText, multiValue stays "" here and only the
                    // default-language fill-in below can add to it.
                    if (cutData != null) {
                        // 用当前语言的新值替换原值中当前语言的部分
                        String oldText = hasOldData ? cutData.toString() : "";
                        if (MultiLanguage.containsTaggedText(lang, oldText)) {
                            oldValue = "<" + lang + ">"
                                    + MultiLanguage.INSTANCE.getMultiString(lang, oldText)
                                    + "</" + lang + ">";
                            String newValue = "";
                            if (curValue.length() > 0) {
                                newValue = "<" + lang + ">" + curValue + "</" + lang
                                        + ">";
                            }
                            // Replaces the current language's segment in place. Example: old
                            // "<a>x</a><b>y</b>", lang b, curValue "z" (with getMultiString
                            // returning "y") gives "<a>x</a><b>z</b>". An empty curValue removes
                            // the b segment.
                            multiValue = oldText.replace(oldValue, newValue);
                        }
                    } else if (curValue.length() > 0) {
                        // 原值为空时，以当前语言的值合成
                        multiValue = "<" + lang + ">" + curValue + "</" + lang + ">";
                    }
                    // 缺少默认语言时，以当前值补上默认语言
                    if ((curValue.length() > 0)
                            && !MultiLanguage.containsTaggedText(defLang, multiValue)) {
                        String pre = "<" + defLang + ">" + curValue + "</" + defLang + ">";
                        multiValue = pre + multiValue;
                    }
                }
            }
            // A null newData leaves multiValue as "", so in multi-language mode newData is never
            // null after this and the caption-clearing branch below is not reached.
            newData = multiValue;
            // 最后取一下当前语言的内容，去显示
            caption = MultiLanguage.INSTANCE.getLocalizedText(newData
                    .toString(), true);
        } else {
            if (newData != null) {
                if (!(newData instanceof String)) {
                    if (newData instanceof Date) {
                        newData = DateUtil.format((Date) newData, null);
                    } else {
                        newData = newData.toString();
                    }
                }
            }
            if (newData != null) {
                String cdata = newData.toString();
                if (this.trim) {
                    cdata = cdata.trim();
                }
                // 截断字符串
                cdata = TextUtil.truncateToBytes(cdata, this.maxLength);
                // 按设置转换大小写
                cdata = TextUtil.convertCase(cdata, this.textCase);
                // 移除非法字符
                cdata = TextUtil.removeChars(cdata, this.lawlessChar);
                // Guards against a normalization helper returning null, so an empty string is
                // stored instead of null.
                if (cdata == null) {
                    cdata = "";
                }
                newData = cdata;
                caption = cdata;
            }
        }
        boolean result = data.setData(newData);
        // The caption is updated only when setData reports a change, or always when trim is on.
        if (result || this.trim) {
            if (newData != null) {
                data.setCaption(caption);
            } else {
                // Clearing a null value also clears the extended caption.
                data.setCaption("");
                data.setExtendCaption("");
            }
        }

        // Only ScrollEditorHost, ReferenceEditorPanel and TextEditorComponent receive the new
        // caption; any other component type is left untouched.
        if (!this.isLite()) {
            if (comp != null) {
                if (comp instanceof ScrollEditorHost) {
                    ((ScrollEditorHost) comp).setText(data.getCaption());
                } else {
                    if (comp instanceof ReferenceEditorPanel) {
                        ((ReferenceEditorPanel) comp).editor.setText(data.getCaption());
                    } else {
                        if (comp instanceof TextEditorComponent) {
                            ((TextEditorComponent) comp).setText(data.getCaption());
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean isOnceEditType() {
        return false;
    }

    public void setVerticalText(boolean b) {
    }

    public boolean isAutoDropDown() {
        return false;
    }

    /**
     * The same defaults come from RendererTextField whether the field is a password, multi-line or
     * single-line field.
     */
    public Color getDefaultBackColor() {
        return RendererTextField.defaultBackground;
    }

    public Color getDefaultForeColor() {
        return RendererTextField.defaultForeground;
    }

    public Font getDefaultFont() {
        return RendererTextField.DEFAULT_FONT;
    }

    public boolean isFocusableType() {
        return true;
    }

    public void setInitCaption(String inputCaption, IUnitData inputData, JComponent comp) {

    }

    /**
     * Builds an editor with no renderer context and with gridMode and autoShowList off. Only
     * multiLang chooses the class; the password and multiLine flags are not consulted here.
     */
    public IHostComponent newHeavyComponent(String key, IUnitData data,
            IUnitListener listener, IUnitFocusListener focusListener, JComponent frame) {
        IHostComponent unit = null;
        if (multiLang) {
            TextInplaceComponent itu = new TextInplaceComponent();
            itu.newInstance(key, frame, null, focusListener, false);
            ScrollEditorHost sea = itu.ed.editor;
            sea.setTextCase(this.textCase);
            sea.setInputMask(this.lawlessChar);
            sea.setHorizontalAlignment(this.maxLength);
            itu.prepare(null, data, listener, false);
            unit = itu.toComponent();
        } else {
            InplaceTextComponent itu = new InplaceTextComponent();
            itu.newInstance(key, frame, null, focusListener, false);
            ScrollEditorHost sea = (ScrollEditorHost) itu.toComponent();
            sea.setTextCase(this.textCase);
            sea.setInputMask(this.lawlessChar);
            sea.setHorizontalAlignment(this.maxLength);
            itu.prepare(null, data, listener, false);
            unit = itu.toComponent();
        }
        return unit;
    }

    public String getLawlessChar() {
        return lawlessChar;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public EnumTextCase getTextCase() {
        return textCase;
    }

    public void setIsPassword(boolean password) {
        this.password = password;
    }

    public void setLawlessChar(String lawlessChar) {
        this.lawlessChar = lawlessChar;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public void setTextCase(EnumTextCase textCase) {
        this.textCase = textCase;
    }

    public boolean isLabel() {
        return false;
    }

    public boolean isVerticalText() {
        return false;
    }

    public void setCaption(String caption, IUnitData data, JComponent component) {
    }

    public void setUnderline(JComponent component, boolean underLine) {
    }

    /**
     * Multi-line fields return false; all others return true.
     */
    public boolean isWantRecall() {
        return this.multiLine ? false : true;
    }

    /**
     * Only the settings set below are copied. trim and focusPolicy keep their field defaults in the
     * clone.
     */
    public IUnitType cloneType() {
        // The enum setters below recompute the Swing alignments, so an int alignment previously
        // set directly with setHorizontalAlignment is replaced by the enum's equivalent in the
        // clone.
        UnitText utext = new UnitText();
        utext.setLite(lite);
        utext.setHorizontalAlignment(enumHorizontalAlignment.getSwingHorizontalAlignment());
        utext.setVerticalAlignment(enumVerticalAlignment.getSwingVerticalAlignment());
        utext.setEnumHorizontalAlignment(enumHorizontalAlignment);
        utext.setEnumVerticalAlignment(enumVerticalAlignment);
        utext.setSharedType(sharedType);
        utext.setMaxLength(maxLength);
        utext.setMultiLine(multiLine);
        utext.setTextCase(textCase);
        utext.setLawlessChar(lawlessChar);
        utext.setIsPassword(password);
        utext.setMultiLang(multiLang);
        return utext;
    }

    public boolean isSupportInnerLabel() {
        // 单行编辑框支持内标题
        return true;
    }

    /**
     * onlyLetter selects the upper-case text property list; otherwise the general text editor list
     * is returned.
     */
    public ArrayList getControlProperties(boolean fromHeadITab, boolean onlyLetter) {
        ArrayList rt = null;
        if (onlyLetter) {
            rt = EControlProperty.upperCaseTextPropertyList;
        } else {
            rt = EControlProperty.textEditorPropertyList;
        }
        return rt;
    }

    @Override
    public ArrayList getControlFieldType() {
        return EControlFieldType.keyFieldTypes;
    }

    /**
     * Default caption shown for a new control of this type in the designer.
     */
    public String getDesignInitCaption() {
        return "文本编辑框";
    }

    /**
     * compo must be a ScrollEditorHost or a ReferenceEditorPanel, since any other type fails the
     * cast. context must be non-null, and a null context back colour is passed straight to
     * setBackground.
     */
    public void flushSetting(JComponent compo, IRendererContext context, IUnitData data) {
        if (compo != null) {
            ScrollEditorHost sea = null;
            if (compo instanceof ScrollEditorHost) {
                sea = (ScrollEditorHost) compo;
            } else {
                sea = ((ReferenceEditorPanel) compo).editor;
            }
            sea.setTextCase(this.textCase);
            sea.setInputMask(this.lawlessChar);
            sea.setHorizontalAlignment(this.maxLength);
            sea.setFont(context.getFont());
            sea.setBackground(context.getBackColor());
            sea.setForeground(context.getForeColor());
        }
    }

    @Override
    public void rebuild(IUnitData data) {
    }

    @Override
    public Color getPrefForeColor(IUnitData data) {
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

    /**
     * Only null or the exact empty string count as empty; " " and non-String values are not empty.
     */
    @Override
    public boolean isEmptyData(Object value) {
        if (value == null || "".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isTooltipDisabled() {
        // Tooltips are disabled exactly when the field is a password field.
        return this.password;
    }

    @Override
    public void setFocusPolicy(int focusPolicy) {
        this.focusPolicy = focusPolicy;
    }

    @Override
    public int getFitWidth(JComponent c, String caption, boolean isChar) {
        // Fit width is delegated to CommonFitWidth with the same arguments.
        return CommonFitWidth.getFitWidth(c, caption, isChar);
    }

    @Override
    public void rebuildData(IUnitData data) {
    }

    /**
     * When isHtmlControlAble is true the value is written as escaped plain text; otherwise as an
     * editable input tagged with the control key. String.valueOf turns a null value into the text
     * "null".
     */
    public String toHTML(IBillViewer formViewer, IBillFormControl formControl,
            boolean isHtmlControlAble) throws Throwable {
        String key = formControl.getKey();
        String output = "";
        if (isHtmlControlAble) {
            // 以纯文本方式输出
            output = escapeHtml(String.valueOf(formViewer.getValue(key)));
        } else {
            // 可编辑的
            output = "<div><input yigoid='" + key + "' type='" + (this.password ? "password" : "text") + "' value='"
                    + escapeHtml(String.valueOf(formViewer.getValue(key))) + "'></input></div>";
        }
        return output;
    }

    // 转义HTML文本及属性值中的特殊字符
    private static String escapeHtml(String text) {
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again. For example, "a<'b" becomes "a&lt;&#39;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * No model editor is provided for this type; callers receive null.
     */
    public IInplaceComponent newModelInplaceEditor(String uniqueName, IUnitData data,
            IRendererContext context, IUnitListener listener,
            JComponent parentComponent, IUnitFocusListener focusListener,
            boolean gridMode, boolean autoShowList) {
        return null;
    }

    public void prepareEnv(IUnitListener listener) {

    }

    /**
     * No model component is provided for this type; callers receive null.
     */
    public IHostComponent newModelComponent(String key, IUnitData data,
            IUnitListener listener, IUnitFocusListener focusListener, JComponent frame) {
        return null;
    }

    /**
     * Decides whether checkAndSetData, newInplaceEditor and newHeavyComponent treat values as
     * tagged multi-language text.
     */
    @Override
    public void setMultiLang(boolean multiLang) {
        this.multiLang = multiLang;
    }
}
