/*
 * A unit type for a data-relation canvas control. It reports the control type, field types and
 * properties, returns the shared renderer, builds a DRScrollTreePainter around a DRTreePainter as
 * the heavy component, and creates UnitDataRelationData as its data. checkAndSetData does the real
 * work: it updates the tree model held by the data, lays it out, stores the model's JSON in the
 * data's element array, and hands the model to the renderer. relationKey, set through
 * setRelationKey, is passed to DRModelUtil on each call. Most other members return fixed defaults
 * or do nothing.
 */
package com.vellelia.myerp.billui.canvas;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererCanvas;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public class UnitDataRelation implements IUnitType, IUnitDataRelation {

    public static UnitDataRelation newInstance() {
        return new UnitDataRelation();
    }


    /**
     * Returns false and changes nothing for a non-empty String; every other value, including null
     * and an empty string, leads to a rebuild and returns true.
     */
    public boolean checkAndSetData(IUnitListener listener, Object obj, String caption, IUnitData data, boolean refreshSrcData, JComponent renderer, Object itemkey) throws Throwable {
        //非空字符串不处理
        if (obj instanceof String && !((String) obj).isEmpty()) {
            return false;
        }
        // data must be a UnitDataRelationData, as newUnitData creates, or this cast throws
        // ClassCastException.
        UnitDataRelationData imageData = (UnitDataRelationData) data;
        imageData.setData(obj);

        ModelDRTreeModel model = imageData.getModel();

        // A DRLevelItem selects a node by its layer key, id, code and name before relayout; the
        // model's stack is not cleared on this path.
        if (obj instanceof DRLevelItem) {
            DRLevelItem item = (DRLevelItem) obj;
            DRModelUtil.getNode(model, relationKey, item.layerItemKey, item.id, item.code, item.name);
            model.doTreeLayout();
        } else {
            DRModelUtil.getRootNode(model, relationKey);
            model.doTreeLayout();
            model.clearStack();
        }

        // UnitDataRelationData.getData returns this element array, so readers of the data see the
        // JSON rather than obj.
        String value = model.toJson();
        imageData.setElementArray(value);

        // When a renderer is given, it must be a DRScrollTreePainter, as newHeavyComponent builds,
        // or the cast fails.
        if (renderer != null) {
            DRScrollTreePainter imageComp = (DRScrollTreePainter) renderer;
            imageComp.setModel(model);
        }
        return true;
    }

    public void clearRef() {

    }

    /**
     * Returns a fresh instance, so relationKey and isLite are not carried over: the clone starts
     * with an empty key and isLite false.
     */
    public IUnitType cloneType() {
        return newInstance();
    }

    public void flushSetting(JComponent renderer, IRendererContext renderCtx, IUnitData data) {

    }

    public ArrayList<EBillFieldType> getControlFieldType() {
        return EControlFieldType.CanvasFieldType;
    }

    public ArrayList<EControlProperty> getControlProperties(boolean isGrid, boolean isVertical) {
        return EControlProperty.CanvasProperties;
    }

    public EControlType getControlType() {
        return EControlType.etDATARELATION;
    }

    public Color getDefaultBackColor() {
        return null;
    }

    public Font getDefaultFont() {

        return null;
    }

    public Color getDefaultForeColor() {
        return null;
    }

    public String getDesignInitCaption() {
        return "画布";
    }

    public EnumAlignment getEnumHorizontalAlignment() {

        return null;
    }

    public EnumAlignment getEnumVerticalAlignment() {
        return null;
    }

    public int getFitWidth(JComponent renderer, String caption, boolean editable) {
        return 0;
    }

    public int getHorizontalAlignment() {
        return EnumAlignment.eaLEFTORTOP.getSwingHorizontalAlignment();
    }

    public Color getPrefForeColor(IUnitData data) {
        return null;
    }

    /**
     * Every unit gets the same shared RendererCanvas.INSTANCE rather than a component of its own.
     */
    public JComponent getRendererComponent(IUnitData unitData, IRendererContext renderCtx, ISkin skin) {
        RendererCanvas rt = RendererCanvas.INSTANCE;
        return rt;
    }

    public int getTypeEnumValue() {
        return 41;
    }

    public int getVerticalAlignment() {
        return EnumAlignment.eaLEFTORTOP.getSwingVerticalAlignment();
    }

    public boolean isAutoDropDown() {
        return false;
    }

    public boolean isDisableType() {
        return false;
    }

    public boolean isDynamic4Cell() {
        return false;
    }

    /**
     * Reports false for any value, including null.
     */
    public boolean isEmptyData(Object oData) {
        return false;
    }

    public boolean isFocusInDisable() {
        return false;
    }

    public boolean isFocusableType() {
        return false;
    }

    public boolean isIgnoreEnable() {

        return false;
    }

    public boolean isLabel() {
        return false;
    }

    private boolean isLite = false;

    @Override
    public boolean isLite() {
        return isLite;
    }

    @Override
    public boolean isOnceEditType() {
        return false;
    }

    public boolean isSharedType() {
        return false;
    }

    public boolean isSupportInnerLabel() {
        return false;
    }

    public boolean isTooltipDisabled() {
        return false;
    }

    public boolean isVerticalText() {
        return false;
    }

    public boolean isWantRecall() {
        return false;
    }

    /**
     * Each call builds a new DRScrollTreePainter around a DRTreePainter that receives this type
     * and the listener; key, unitData, dlg and parent are not used.
     */
    public IHostComponent newHeavyComponent(String key, IUnitData unitData, IUnitListener itemListener, IUnitFocusListener dlg, JComponent parent) {
        return new DRScrollTreePainter(new DRTreePainter(this, itemListener));
    }

    public IHostComponent newModelComponent(String key, IUnitData unitData, IUnitListener itemListener, IUnitFocusListener dlg, JComponent parent) {
        return null;
    }

    public IInplaceComponent newInplaceEditor(String caption, IUnitData data, IRendererContext renderCtx, IUnitListener listener, JComponent panel, IUnitFocusListener dlg, boolean idGrid, boolean withLeft) {
        return null;
    }

    /**
     * Starts with empty string data, and the new object's field initialiser gives it a fresh
     * ModelDRTreeModel.
     */
    public IUnitData newUnitData() {
        UnitDataRelationData imageData = new UnitDataRelationData("");
        return imageData;
    }

    public void prepareEnv(IUnitListener listener) throws Throwable {

    }

    public void rebuild(IUnitData data) throws Throwable {

    }

    public void rebuildData(IUnitData data) throws Throwable {
    }

    public void setCaption(String caption, IUnitData data, JComponent comp) {
    }

    public void setEnumHorizontalAlignment(EnumAlignment alignment) {
    }

    public void setEnumVerticalAlignment(EnumAlignment v) {
    }

    public void setFocusPolicy(int focusPolicy) {
    }

    public void setHorizontalAlignment(int position) {
    }

    public void setInitCaption(String caption, IUnitData data, JComponent comp) {
    }

    public void setLite(boolean b) {
        this.isLite = b;
    }

    public void setSharedType(boolean value) {
    }

    public void setUnderline(JComponent comp, boolean underline) {
    }

    public void setVerticalAlignment(int position) {
    }

    public void setVerticalText(boolean value) {
    }

    public String toHTML(IBillViewer billViewer, IBillFormControl ctrl, boolean isError) throws Throwable {
        return null;
    }

    public IInplaceComponent newModelInplaceEditor(String caption, IUnitData data, IRendererContext renderCtx, IUnitListener listener, JComponent panel, IUnitFocusListener dlg, boolean idGrid, boolean withLeft) {
        return null;
    }

    /**
     * Defaults to empty; checkAndSetData passes it to DRModelUtil, and this class has no getter
     * for it.
     */
    private String relationKey = "";

    @Override
    public void setRelationKey(String relationKey) {
        this.relationKey = relationKey;
    }

}
