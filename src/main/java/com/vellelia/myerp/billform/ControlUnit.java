/*
 * Models one cell of a bill form grid: its grid position, its visibility, enabled and selection
 * bits, its style overrides and its error and tooltip text. Rendering, data checking, captions and
 * inplace editors are handed to an IUnitType, which works on an IUnitData holding the current
 * value. User events raised by editors through the IUnitListener methods are passed on to a
 * BillFormUnitListener, usually tagged with this control's key. Methods that reach the owner
 * panel, such as setData, the three-argument endEdit, flushEndEdit and refreshUI, dereference
 * ownerPanel without a null check, so setOwnerPanel must run before them. Data is created in the
 * constructor when a type is given, and is recreated on demand after reset clears it.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.skin.SkinManager;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ControlUnit implements IBillFormControl, IBillFormErrorInfo, IRendererContext, IUnitListener {
	private int top = 0;
	private int left = 0;
	private int rowSpan = 0;
	private int columnSpan = 0;
	protected String key = "";
	protected IUnitType unitType = null;
	protected IUnitData unitData = null;
	// bit 1: visible, bit 2: enabled, bit 4: externally visible
	protected int flags = 7;
	public IBillFormPanel ownerPanel = null;
	private Color backColor = null;
	private Color foreColor = null;
	private Font font = null;
	private BillFormUnitListener unitListener = null;
	private ImageIcon imageIcon = null;
	private int tabOrder = -1;
	private boolean underLine = true;
	private ControlUnit majorControl = null;
	protected ControlUnit innerLabel = null;
	private String error = null;
	private ParaCollection extendData = null;
	private String fieldCaption = "";
	// bit 1: selected, bit 2: externally selected
	private int selectFlags = 0;
	private boolean buddyControl = false;
	private Object relationMetaField = null;
	private int overlapIndex = -1;
	private IBillFormControl nextControl = null;
	private boolean internalError = false;
	private String toolTip = "";
	private int errorType = 0;

	/**
	 * top and left start at -1 and both spans at 0, so the control has no grid place until
	 * setPosition or the single setters run. The data object is built from the type before the
	 * model component, because newModelComponent receives that data.
	 */
	public ControlUnit(String unitkey, IUnitType unitTyp, BillFormUnitListener unitListener, boolean noUseEditor) {
		super();
		this.key = unitkey;
		this.top = -1;
		this.left = -1;
		this.rowSpan = 0;
		this.columnSpan = 0;
		this.unitType = unitTyp;

		this.unitListener = unitListener;
		if (this.unitType != null) {
			this.unitData = unitTyp.newUnitData();
			// Only in web middle-tier mode, and only for rights-module types, a rights component
			// is also built, with this control passed as its owner.
			if (CommonApp.isWebMid() && (this.unitType instanceof UnitRightModules)) {
				((UnitRightModules) this.unitType).newRightComponent(unitkey, this.unitData, this);
			}
		}

		// Subclasses can override isModelRequired to skip building the model component.
		if (this.isModelRequired()) {
			unitTyp.newModelComponent(this.key, this.unitData, this, null, null);
		}
	}

	protected boolean isModelRequired() {
		return true;
	}

	@Override
	public int getColumnSpan() {
		return columnSpan;
	}

	@Override
	public int getLeft() {
		return left;
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}

	@Override
	public int getTop() {
		return top;
	}

	@Override
	public void setTop(int top) {
		this.top = top;
	}

	@Override
	public void setLeft(int left) {
		this.left = left;
	}

	@Override
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	@Override
	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	@Override
	public void setPosition(int top, int left, int rowSpanCount, int columnSpanCount) {
		this.top = top;
		this.left = left;
		this.rowSpan = rowSpanCount;
		this.columnSpan = columnSpanCount;
	}

	@Override
	public int getBottom() {
		// The bottom row is inclusive. For example, top 3 with rowSpan 2 gives 3 + 2 - 1 = 4. With
		// rowSpan 0 the result is top - 1.
		return top + rowSpan - 1;
	}

	@Override
	public int getRight() {
		// The right column is inclusive in the same way. For example, left 5 with columnSpan 3
		// gives 7.
		return left + columnSpan - 1;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public IUnitType getType() {
		return unitType;
	}

	@Override
	public boolean isGrid() {
		return false;
	}

	@Override
	public boolean isTreeGrid() {
		return false;
	}

	@Override
	public boolean isLiteComponent() {
		// When the application cannot paint, every control counts as lite. Otherwise the type
		// decides, and a control with no type counts as heavy.
		if (!CommonApp.canPaint()) {
			return true;
		}
		if (unitType != null) {
			return unitType.isLite();
		}
		return false;
	}

	/**
	 * Only bit 1 changes here, and the inner label is switched along with it. The
	 * external-visibility bit 4 is set separately through setExtVisible.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			this.flags |= 1;
		} else {
			this.flags &= ~1;
		}
		if (this.innerLabel != null) {
			this.innerLabel.setVisible(visible);
		}
	}

	@Override
	public boolean isVisible() {
		if ((flags & 1) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setExtVisible(boolean visible) {
		if (visible) {
			this.flags |= 4;
		} else {
			this.flags &= ~4;
		}
	}

	@Override
	public boolean isExtVisible() {
		if ((flags & 4) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setEnable(boolean enable) {
		// Types that ignore enabling leave bit 2 as it is, so for them this call does nothing and
		// isEnable keeps its earlier answer.
		if (unitType.isIgnoreEnable()) {
			return;
		}
		if (enable) {
			this.flags |= 2;
		} else {
			this.flags &= ~2;
		}
	}

	@Override
	public boolean isEnable() {
		if ((flags & 2) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public JComponent toComponent() {
		return null;
	}

	@Override
	public JComponent toFocusComponent() {
		return null;
	}

	@Override
	public JComponent getRendererComponent(int x, int y, int width, int height) {
		// The type builds or supplies the component for the current data and skin. Only its bounds
		// are set here, to the cell rectangle the caller passes.
		JComponent component = unitType.getRendererComponent(unitData, this, SkinManager.getSkin());
		component.setBounds(x, y, width, height);
		return component;
	}

	@Override
	public IInplaceComponent newEditorComponent(boolean heavyWeight) {
		// Each call asks the type for a new inplace editor over this control's key and data, with
		// this control passed both as the control and as the renderer context.
		return unitType.newModelInplaceEditor(key, unitData, this, this, null, null, false, heavyWeight);
	}

	public IInplaceComponent newModelEditorComponent(boolean heavyWeight) {
		return unitType.newModelInplaceEditor(key, unitData, this, this, null, null, false, heavyWeight);
	}

	@Override
	public IInplaceComponent getEditorComponent() {
		return null;
	}

	@Override
	public void clearEditorComponent() {
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	@Override
	public Color getBackColor() {
		return this.backColor;
	}

	@Override
	public boolean isInplaceEnable() {
		return isEnable();
	}

	public void setFont(Font font) {
		this.font = font;
	}

	@Override
	public Font getFont() {
		// A font set on the control wins. Otherwise the type's default is used, and the same
		// fallback applies to the foreground colour.
		if (font != null) {
			return font;
		}
		return unitType.getDefaultFont();
	}

	public void setUnderLine(boolean underline) {
		this.underLine = underline;
	}

	@Override
	public boolean isUnderLine() {
		return this.underLine;
	}

	public void setForeColor(Color color) {
		this.foreColor = color;
	}

	@Override
	public Color getForeColor() {
		if (this.foreColor != null) {
			return foreColor;
		}
		return unitType.getDefaultForeColor();
	}

	public void setImageIcon(ImageIcon icon) {
		this.imageIcon = icon;
	}

	@Override
	public ImageIcon getImageIcon() {
		return imageIcon;
	}

	public void setHorizontalAlignment(int alignment) {
		// Alignment lives on the unit type, not in a field here, so reading and writing both go
		// through unitType.
		unitType.setHorizontalAlignment(alignment);
	}

	@Override
	public int getHorizontalAlignment() {
		return unitType.getHorizontalAlignment();
	}

	public void setVerticalAlignment(int alignment) {
		unitType.setVerticalAlignment(alignment);
	}

	@Override
	public int getVerticalAlignment() {
		return unitType.getVerticalAlignment();
	}

	public void setEnumHorizontalAlignment(EnumAlignment alignment) {
		unitType.setEnumHorizontalAlignment(alignment);
	}

	public EnumAlignment getEnumHorizontalAlignment() {
		return unitType.getEnumHorizontalAlignment();
	}

	public void setEnumVerticalAlignment(EnumAlignment alignment) {
		unitType.setEnumVerticalAlignment(alignment);
	}

	public EnumAlignment getEnumVerticalAlignment() {
		return unitType.getEnumVerticalAlignment();
	}

	public JComponent getHeavyComponent() {
		return null;
	}

	/**
	 * The data object is created if it is missing, since reset can leave it null. The heavy
	 * component passed on is whatever getHeavyComponent returns, which is null in this class.
	 */
	public void setInitCaption(String caption) {
		if (unitData == null) {
			unitData = unitType.newUnitData();
		}
		JComponent component = getHeavyComponent();
		unitType.setInitCaption(caption, unitData, component);
	}

	/**
	 * A control with an inner label shows its caption there, so the caption goes to the label.
	 * Otherwise the data and the type are updated, a live editor for this control gets the caption
	 * too, and the panel is redrawn.
	 */
	public void setCaption(String caption) {
		if (this.hasInnerLabel()) {
			this.getInnerLabel().setCaption(caption);
		} else {
			if (unitData != null) {
				unitData.setCaption(caption);
			}
			JComponent component = getHeavyComponent();
			unitType.setCaption(caption, unitData, component);
			if (ownerPanel != null) {
				IBillFormControl ctrl = ownerPanel.getEditingControl();
				if (ctrl == this) {
					IHostComponent hostComp = ownerPanel.getEditingComponent();
					if (hostComp != null) {
						hostComp.setEditorCaption(caption);
					}
				}
				ownerPanel.redraw();
			}
		}
	}

	@Override
	public String getCaption() {
		// getCaption returns the label's caption when an inner label exists, while getDataCaption
		// always reads this control's own data and gives null when that data is missing.
		if (this.hasInnerLabel()) {
			return this.innerLabel.getCaption();
		}
		return getDataCaption();
	}

	@Override
	public String getDataCaption() {
		if (unitData == null) {
			return null;
		}
		return unitData.getCaption();
	}

	public boolean isTooltipDisabled() {
		return getType().isTooltipDisabled();
	}

	@Override
	public boolean isGridRenderer() {
		return false;
	}

	public AbstractButton getAbstractButton() {
		return null;
	}

	public void setMajorControl(ControlUnit major) {
		majorControl = major;
	}

	public ControlUnit getMajorControl() {
		return majorControl;
	}

	public boolean hasMajorControl() {
		if (majorControl != null) {
			return true;
		}
		return false;
	}

	public void setInnerLabel(ControlUnit label) {
		this.innerLabel = label;
	}

	public ControlUnit getInnerLabel() {
		return this.innerLabel;
	}

	public boolean hasInnerLabel() {
		if (innerLabel != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFocusable() {
		// Disable-type units never take focus. For the others, focus follows the enabled bit.
		if (this.unitType.isDisableType()) {
			return false;
		}
		return isEnable();
	}

	@Override
	public void setOwnerPanel(IBillFormPanel panel) {
		ownerPanel = panel;
	}

	@Override
	public IBillFormPanel getOwnerPanel() {
		return ownerPanel;
	}

	@Override
	public void refreshUI() {
		// A lite control has no component of its own, so the whole owner panel is refreshed. A
		// heavy one paints its own component at once over its full size.
		if (isLiteComponent()) {
			ownerPanel.refreshUI();
		} else {
			JComponent comp = toComponent();
			comp.paintImmediately(0, 0, comp.getWidth(), comp.getHeight());
		}
	}

	@Override
	public void endEdit(boolean data, boolean bool, Object attachment) {
		// The editor is deactivated only if this control is the one being edited, so calling this
		// on any other control leaves the active editor alone.
		IBillFormControl ctrl = ownerPanel.getEditingControl();
		if (ctrl == this) {
			ownerPanel.deactivateInplace(null, data, bool, attachment);
		}
	}

	@Override
	public void flushEndEdit(boolean flush) {
		ownerPanel.flushEndEdit(flush);
	}

	@Override
	public void endEdit() {
		// This ends editing on a different current control, and only when that control is lite. It
		// passes data true and false for the second flag, while this control's own edit is left as
		// it is.
		if (ownerPanel != null) {
			IControlMgr mgr = ownerPanel.getControlMgr();
			IBillFormControl ctrl = mgr.getCurrentControl();
			if (ctrl != null && ctrl != this) {
				if (ctrl.isLiteComponent()) {
					ctrl.endEdit(true, false, null);
				}
			}
		}
	}

	@Override
	public void reset() {
		// After reset, getData and getCaption give null until setData, setDataImmedi or
		// setInitCaption recreate the data.
		unitData = null;
	}

	@Override
	public void clearRef() {
		unitType.clearRef();
	}

	@Override
	public boolean isLabel() {
		return unitType.isLabel();
	}

	@Override
	public Font getControlFont() {
		return getFont();
	}

	@Override
	public int getControlHorizontalAlignment() {
		return getHorizontalAlignment();
	}

	@Override
	public int getControlVerticalAlignment() {
		return getVerticalAlignment();
	}

	@Override
	public Integer[] blurQuery(IBlurQuery dictionary, String filterString) {
		// With no listener there is no result, and callers get null rather than an empty array.
		if (unitListener != null) {
			return unitListener.blurQuery(getKey(), dictionary, filterString);
		}
		return null;
	}

	@Override
	public void checkBoxClicked(boolean checked, boolean byUser) {
	}

	@Override
	public void cltDblClick() {
		if (unitListener != null) {
			unitListener.cltDblClick(getKey());
		}
	}

	@Override
	public void cltRClick() {
		if (unitListener != null) {
			unitListener.cltRClick(getKey());
		}
	}

	@Override
	public void dicBrowseButtonClick(RefParameter p) {
		if (unitListener != null) {
			unitListener.dicBrowseButtonClick(getKey(), p);
		}
	}

	@Override
	public void editButtonClick() {
	}

	@Override
	public void editPicButtonClick() {
		if (unitListener != null) {
			unitListener.editPicButtonClick(getKey());
		}
	}

	@Override
	public void fireTrigger(String name) {
		if (unitListener != null) {
			unitListener.fireTrigger(name);
		}
	}

	@Override
	public void keyChar(char valueChar) {
	}

	@Override
	public void keyEnter() {
		// sneakyThrow lets checked throwables from the listener pass through an interface method
		// that does not declare them. The same pattern is used in unitButtonClick, unitOnChanging,
		// setDataImmedi, rebuild and toHTML.
		try {
			if (unitListener != null) {
				unitListener.keyEnter(getKey());
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void needDicFilter(RefParameter p) {
		if (unitListener != null) {
			unitListener.needDicFilter(getKey(), p);
		}
	}

	@Override
	public void needDicWhereClause(RefParameter p) {
		if (unitListener != null) {
			unitListener.needDicWhereClause(getKey(), p);
		}
	}

	@Override
	public void needOwnerData(Object extraData, RefParameter p) {
		if (unitListener != null) {
			unitListener.fireNeedOwnerData(key, extraData, p);
		}
	}

	@Override
	public IDictionary needDictionary(RefParameter p, boolean addBlank) {
		if (unitListener != null) {
			return unitListener.needDictionary(key, p, addBlank);
		}
		return null;
	}

	@Override
	public IDictionary needMultiDictionary(RefParameter p) {
		if (unitListener != null) {
			return unitListener.needMultiDictionary(key, p);
		}
		return null;
	}

	@Override
	public Object popupDicBrowse(Integer[] itemKeys, String paraJson, String titleCaption) {
		if (unitListener != null) {
			return unitListener.popupDicBrowse(this.key, itemKeys, paraJson, titleCaption);
		}
		return null;
	}

	@Override
	public void transferFocus() {
	}

	@Override
	public void unitButtonClick() {
		try {
			if (unitListener != null) {
				unitListener.buttonClicked(key);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public boolean unitOnChanged(Object data, String caption, Object attachment)
			throws Throwable {
		// The listener hears of a change only when setData reports that the type accepted and
		// stored the value. A rejected value returns false without any notice.
		if (this.setData(data, caption, true, attachment)) {
			if (unitListener != null) {
				unitListener.unitChanged(getKey());
			}
			return true;
		}
		return false;
	}

	@Override
	public void unitOnChanging() {
		try {
			if (unitListener != null) {
				unitListener.unitChanging(getKey());
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void setError(String errorString) {
		this.error = errorString;
	}

	@Override
	public void removeError() {
		this.error = null;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getToolErr() {
		return error;
	}

	@Override
	public String getError() {
		// Both texts present gives the error first, then the tooltip, joined by an HTML line break
		// in web mode and by a newline elsewhere. For example, error "Required" and tooltip "Code"
		// give "Required\nCode" on the desktop. A tooltip alone is returned as is, and otherwise
		// the error is returned, which may be null.
		String rst = null;
		if (!StringUtil.isBlankOrNull(toolTip)) {
			if (!StringUtil.isBlankOrNull(error)) {
				if (CommonApp.isWebMid()) {
					rst = "<html>" + error + "<br/>" + toolTip + "</html>";
				} else {
					rst = error + "\n" + toolTip;
				}
			} else {
				rst = toolTip;
			}
		} else {
			rst = error;
		}
		return rst;
	}

	public void setDefaultToolTipText(String tooltip) {
		this.toolTip = tooltip;
	}

	public boolean setData(Object data, String extraData, boolean hasRead, Object attachment)
			throws Throwable {
		return setData(data, extraData, hasRead, null, null, attachment);
	}

	/**
	 * The type checks the value and stores it in the data. A repaint is done only on success and
	 * outside web mode. The open editor is then refilled from the data whether or not the value
	 * was accepted, so it shows what is actually stored. The two RefParameter arguments are
	 * accepted but not passed on.
	 */
	public boolean setData(Object data, String extraData, boolean hasRead, RefParameter nameMark, RefParameter valueMark,
			Object attachment) throws Throwable {
		boolean rst = false;
		if (unitData == null) {
			unitData = unitType.newUnitData();
		}
		JComponent component = getHeavyComponent();
		rst = unitType.checkAndSetData(this, data, extraData, unitData, hasRead, component, attachment);
		if (rst) {
			if (!CommonApp.isWebMid()) {
				this.ownerPanel.toComponent().repaint();
			}
		}

		IBillFormControl ctrl = ownerPanel.getEditingControl();
		if (ctrl == this) {
			IInplaceComponent editor = this.ownerPanel.getInplaceComponent();
			if (editor != null) {
				editor.pushData(unitData);
			}
		}
		return rst;
	}

	/**
	 * Unlike setData, this first calls ensureHeavy, passes no attachment, and neither repaints the
	 * panel nor refills an open editor. Checked throwables are rethrown unchecked.
	 */
	public boolean setDataImmedi(Object data, String extraData, boolean hasRead) {
		boolean rst = false;
		try {
			if (unitData == null) {
				unitData = unitType.newUnitData();
			}
			ensureHeavy();
			JComponent component = this.getHeavyComponent();
			rst = unitType.checkAndSetData(this, data, extraData, unitData, hasRead, component, null);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return rst;
	}

	@Override
	public void ensureHeavy() {
	}

	@Override
	public void ensureLite() {
	}

	public Object getData() {
		if (unitData != null) {
			return unitData.getData();
		}
		return null;
	}

	public Object getCustomData() {
		if (unitData != null) {
			return unitData.getCustomData();
		}
		return null;
	}

	public IUnitData getUnitData() {
		return unitData;
	}

	public void setExtendData(String key, String value) {
		// The collection is created on the first write. Existing keys are overwritten with set and
		// new keys are added with put, so each key holds one value.
		if (extendData == null) {
			extendData = new ParaCollection();
		}
		if (extendData.exists(key)) {
			extendData.set(key, value);
		} else {
			extendData.put(key, value);
		}
	}

	public String getExtendData(String key) {
		if (extendData == null) {
			return null;
		}
		return extendData.get(key);
	}

	@Override
	public boolean hasError() {
		// An empty error string counts as no error, just like null.
		if (error != null && error.length() != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void recall() {
	}

	@Override
	public String getFieldCaption() {
		return fieldCaption;
	}

	@Override
	public void setFieldCaption(String caption) {
		this.fieldCaption = caption;
	}

	@Override
	public Color getDefaultBackColor() {
		return unitType.getDefaultBackColor();
	}

	@Override
	public void setSelected(boolean selected) {
		// Selecting also sets the external bit through setExtSelected, so both bits move together.
		// setExtSelected alone changes only bit 2.
		if (selected) {
			this.selectFlags |= 1;
		} else {
			this.selectFlags &= ~1;
		}
		setExtSelected(selected);
	}

	@Override
	public boolean isSelected() {
		if ((selectFlags & 1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setExtSelected(boolean selected) {
		if (selected) {
			this.selectFlags |= 2;
		} else {
			this.selectFlags &= ~2;
		}
	}

	@Override
	public boolean isExtSelected() {
		if ((selectFlags & 2) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public IBillFormControl getBuddyControl() {
		// The buddy control returned is the inner label, while isBuddyControl reports a separate
		// flag set through setBuddyControl.
		return innerLabel;
	}

	@Override
	public boolean isBuddyControl() {
		return buddyControl;
	}

	public void setBuddyControl(boolean isbc) {
		buddyControl = isbc;
	}

	@Override
	public IBillFormControl cloneControl() {
		// The clone gets a cloned type and the same listener, and it builds its own data and model
		// component in the constructor. Position, back and fore colours, font, buddy flag, field
		// caption and the data caption are copied over. The value, flags, error, tooltip, icon,
		// tab order, inner label, major control and owner panel are not copied.
		ControlUnit unit = new ControlUnit(key, unitType.cloneType(), unitListener, false);
		unit.setPosition(top, left, rowSpan, columnSpan);
		unit.setBackColor(backColor);
		unit.setFont(font);
		unit.setBuddyControl(buddyControl);
		unit.setFieldCaption(fieldCaption);
		unit.setForeColor(foreColor);
		if (this.unitData != null) {
			unit.setInitCaption(this.unitData.getCaption());
		}
		return unit;
	}

	@Override
	public void detach() {
		// A heavy control's component is taken off the panel before the panel reference is
		// dropped. Lite controls own no component to remove.
		if (!isLiteComponent() && ownerPanel != null) {
			ownerPanel.removeHeavyComponent(toComponent(), false);
		}
		ownerPanel = null;
	}

	@Override
	public void setRelationMetaField(Object field) {
		relationMetaField = field;
	}

	@Override
	public Object getRelationMetaField() {
		return relationMetaField;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void setOverlapIndex(int value) {
		this.overlapIndex = value;
	}

	@Override
	public int getOverlapIndex() {
		return overlapIndex;
	}

	@Override
	public void setNextControl(IBillFormControl ctrl) {
		this.nextControl = ctrl;
	}

	@Override
	public IBillFormControl getNextControl() {
		return nextControl;
	}

	@Override
	public void flushSetting() {
		IUnitType type = getType();
		if (type != null) {
			type.flushSetting(getHeavyComponent(), this, unitData);
		}
	}

	public void invalidateUnitData() {
	}

	@Override
	public boolean isInternalError() {
		return internalError;
	}

	@Override
	public void setInternalError(boolean interError) {
		this.internalError = interError;
	}

	public void removeInternalError(int pos) {
		// The request goes to the listener only while the internal error flag is set. The flag
		// itself is not cleared here; setInternalError does that.
		if (internalError) {
			if (unitListener != null) {
				unitListener.removeInternalError(key, pos);
			}
		}
	}

	@Override
	public void correctFocus() {
	}

	@Override
	public boolean isGridEnable() {
		return true;
	}

	@Override
	public void rebuild() {
		try {
			// Checked throwables from the type are rethrown unchecked. rebuildData, by contrast,
			// declares Throwable and lets callers handle it.
			unitType.rebuild(unitData);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public void rebuildData() throws Throwable {
		unitType.rebuildData(unitData);
	}

	@Override
	public void setInitFocusMark(boolean b) {
	}

	@Override
	public boolean isPanel() {
		return false;
	}

	@Override
	public int getErrorType() {
		return errorType;
	}

	@Override
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public String getCustomTooltip(RefParameter p) {
		if (unitListener != null) {
			// Unlike most forwards here, the listener receives this control itself rather than its
			// key.
			return unitListener.fireNeedCustomToolTip(this, p);
		}
		return null;
	}

	@Override
	public String getBlurQueryPropKeys() {
		if (unitListener != null) {
			return unitListener.getBlurQueryPropKeys(this.key);
		}
		return null;
	}

	public void setTabOrder(int order) {
		this.tabOrder = order;
	}

	@Override
	public int getTabOrder() {
		return this.tabOrder;
	}

	@Override
	public boolean is4Designer() {
		return false;
	}

	@Override
	public String toHTML(IBillViewer viewer, boolean isOutline) {
		// HTML output is built by the type from this control's state. Checked throwables are
		// rethrown unchecked.
		try {
			if (this.hasMajorControl()) {
				return this.unitType.toHTML(viewer, this, isOutline);
			}
			return this.unitType.toHTML(viewer, this, isOutline);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void activate() {
	}

	@Override
	public void fireNodeSelChanged() {
		// These diagram and property events go to the listener with no null check, so they need a
		// listener to be set. fireDoPropertyAction passes only the action code, without the key.
		unitListener.fireNodeSelChanged(key);
	}

	@Override
	public void fireTransitionSelChanged() {
		unitListener.fireTransitionSelChanged(key);
	}

	@Override
	public void fireDiagramSelected() {
		unitListener.fireDiagramSelected(key);
	}

	@Override
	public void fireDoPropertyAction(String actionCode) {
		unitListener.fireDoPropertyAction(actionCode);
	}

	@Override
	public void fireCalcDropItems(List ctrls, List dropItems, RefParameter p) {
		unitListener.fireCalcDropItems(key, ctrls, dropItems, p);
	}

	@Override
	public Object fireNeedDynamicContent(Object reserved) {
		return unitListener.fireNeedDynamicContent(key, reserved);
	}

	public void prepareEnv() {
		if (unitType != null) {
			// Failures while preparing the type are logged and swallowed, so the caller carries
			// on.
			try {
				unitType.prepareEnv(this);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
	}

	// Rethrows any throwable unchanged without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable escapes unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e), so the
		// compiler sees that the branch ends there.
		throw (T) thrown;
	}
}
