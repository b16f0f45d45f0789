/*
 * Describes a progress-bar control type for bill forms: cells are drawn by the shared
 * RendererProgressBar, and newHeavyComponent creates a live HostProgressBar for a host component.
 * The range and position methods act on that bar once it exists and otherwise on a RangeModel, so
 * values can be set before a bar is created. Alignment is kept both as an EnumAlignment and as the
 * Swing int derived from it. Most other interface methods return fixed answers marking the type as
 * not focusable, not editable and without captions.
 */
package unnamed;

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
import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billform.tool.RendererProgressBar;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class ProgressBarUnitType implements IUnitType, IUnitTypeProgressBar {
   private int horizontalAlignment = 0;
   private int verticalAlignment = 0;
   private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
   private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
   private boolean lite = false;
   private boolean sharedType = false;
   /**
    * Set only by newHeavyComponent and cleared by clearRef; while it is null, range calls go to
    * rangeModel.
    */
   private HostProgressBar progressBar = null;
   // Holds the range and value while no heavy component exists
   private RangeModel rangeModel = new RangeModel(this);

   @Override
   public final JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
      // The same renderer instance serves every cell, whatever the data, context or skin.
      return RendererProgressBar.INSTANCE;
   }

   @Override
   public final void setLite(boolean lite) {
      this.lite = lite;
   }

   @Override
   public final boolean isLite() {
      return this.lite;
   }

   @Override
   public final IUnitData newUnitData() {
      return new BooleanUnitData();
   }

   @Override
   public final IInplaceComponent newInplaceEditor(String name, IUnitData data, IRendererContext context, IUnitListener listener, JComponent host, IUnitFocusListener focusListener, boolean instanceFlag, boolean prepareFlag) {
      // newInstance runs first to build the editor for the host, and prepare then binds the
      // context, data and listener to it.
      InplaceEditorComponent2 editor = new InplaceEditorComponent2();
      editor.newInstance(name, host, context, focusListener, instanceFlag);
      editor.prepare(context, data, listener, prepareFlag);
      return editor;
   }

   @Override
   public final void clearRef() {
      // Releases both the bar and the fallback range model held by this type.
      this.progressBar = null;
      this.rangeModel = null;
   }

   @Override
   public final int getTypeEnumValue() {
      return 23;
   }

   @Override
   public final EControlType getControlType() {
      return EControlType.etPROGRESS;
   }

   @Override
   public final boolean isDisableType() {
      return false;
   }

   @Override
   public final void setHorizontalAlignment(int alignment) {
      this.horizontalAlignment = alignment;
   }

   @Override
   public final int getHorizontalAlignment() {
      return this.horizontalAlignment;
   }

   @Override
   public final void setVerticalAlignment(int alignment) {
      this.verticalAlignment = alignment;
   }

   @Override
   public final int getVerticalAlignment() {
      return this.verticalAlignment;
   }

   @Override
   public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
      this.enumHorizontalAlignment = alignment;
      // The Swing int is recomputed from the enum, so it matches the enum set last;
      // setHorizontalAlignment alone changes only the int.
      this.horizontalAlignment = alignment.getSwingHorizontalAlignment();
   }

   @Override
   public final EnumAlignment getEnumHorizontalAlignment() {
      return this.enumHorizontalAlignment;
   }

   @Override
   public final void setEnumVerticalAlignment(EnumAlignment alignment) {
      this.enumVerticalAlignment = alignment;
      // As with the horizontal setter, the int follows the enum.
      this.verticalAlignment = alignment.getSwingVerticalAlignment();
   }

   @Override
   public final EnumAlignment getEnumVerticalAlignment() {
      return this.enumVerticalAlignment;
   }

   @Override
   public final boolean isSharedType() {
      return this.sharedType;
   }

   @Override
   public final void setSharedType(boolean sharedType) {
      this.sharedType = sharedType;
   }

   @Override
   public final boolean checkAndSetData(IUnitListener listener, Object value, String text, IUnitData data, boolean beforeCheck, JComponent component, Object extra) {
      // Reports false for any input without touching the data.
      return false;
   }

   @Override
   public final boolean isOnceEditType() {
      return false;
   }

   @Override
   public final void setVerticalText(boolean verticalText) {
   }

   @Override
   public final boolean isAutoDropDown() {
      return false;
   }

   @Override
   public final Color getDefaultBackColor() {
      return RendererProgressBar.DEFAULT_BACKGROUND;
   }

   @Override
   public final Color getDefaultForeColor() {
      return RendererProgressBar.DEFAULT_FOREGROUND;
   }

   @Override
   public final Font getDefaultFont() {
      return null;
   }

   @Override
   public final boolean isFocusableType() {
      return false;
   }

   @Override
   public final IHostComponent newHeavyComponent(String name, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent host) {
      // Each call replaces the kept bar; the new bar starts with range 0 to 10, and values stored
      // earlier in rangeModel are not copied to it.
      this.progressBar = HostProgressBar.wrap(host, focusListener, false);
      this.progressBar.setMaximum(10);
      this.progressBar.setMinimum(0);
      return this.progressBar;
   }

   @Override
   public final IHostComponent newModelComponent(String name, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent host) {
      // Neither a model component nor a model editor exists for this type; both factory methods
      // return null.
      return null;
   }

   @Override
   public final IInplaceComponent newModelInplaceEditor(String name, IUnitData data, IRendererContext context, IUnitListener listener, JComponent host, IUnitFocusListener focusListener, boolean instanceFlag, boolean prepareFlag) {
      return null;
   }

   @Override
   public final int getMaxPos() {
      // Reads the live bar when one exists, else rangeModel; the other range getters and setters
      // follow the same rule.
      return this.progressBar != null ? this.progressBar.getMaximum() : this.rangeModel.getMaximum();
   }

   @Override
   public final int getMinPos() {
      return this.progressBar != null ? this.progressBar.getMinimum() : this.rangeModel.getMinimum();
   }

   @Override
   public final int getPos() {
      return this.progressBar != null ? this.progressBar.getValue() : this.rangeModel.getValue();
   }

   @Override
   public final void setMaxPos(int max) {
      if (this.progressBar != null) {
         this.progressBar.setMaximum(max);
      } else {
         this.rangeModel.setMaximum(max);
      }

   }

   @Override
   public final void setMinPos(int min) {
      if (this.progressBar != null) {
         this.progressBar.setMinimum(min);
      } else {
         this.rangeModel.setMinimum(min);
      }

   }

   @Override
   public final void setPos(int pos) {
      if (this.progressBar != null) {
         this.progressBar.setValue(pos);
         // The repaint is forced at once through update with the bar's graphics, and skipped when
         // getGraphics returns null, for example before the bar is displayable.
         if (this.progressBar.getGraphics() != null) {
            this.progressBar.update(this.progressBar.getGraphics());
         }
      } else {
         this.rangeModel.setValue(pos);
      }

   }

   @Override
   public final void setString(String text) {
      // Text and the painted flag have no fallback store, so calls made before newHeavyComponent
      // are lost.
      if (this.progressBar != null) {
         this.progressBar.setString(text);
      }

   }

   @Override
   public final void setStringPainted(boolean painted) {
      if (this.progressBar != null) {
         this.progressBar.setStringPainted(painted);
      }

   }

   @Override
   public final boolean isLabel() {
      return false;
   }

   @Override
   public final boolean isVerticalText() {
      return false;
   }

   @Override
   public final void setCaption(String caption, IUnitData data, JComponent component) {
   }

   @Override
   public final void setInitCaption(String caption, IUnitData data, JComponent component) {
   }

   @Override
   public final void setUnderline(JComponent component, boolean underline) {
   }

   @Override
   public final boolean isWantRecall() {
      return false;
   }

   @Override
   public final IUnitType cloneType() {
      // The new instance starts with its own RangeModel and no bar, so range, position and text
      // are not copied; only the settings below are.
      ProgressBarUnitType copy = new ProgressBarUnitType();
      copy.lite = this.lite;
      // These two assignments are overwritten by the enum setters below, which derive the same
      // ints, so an int set directly through setHorizontalAlignment or setVerticalAlignment is not
      // carried into the copy.
      copy.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
      copy.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
      copy.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
      copy.setEnumVerticalAlignment(this.enumVerticalAlignment);
      copy.sharedType = this.sharedType;
      return copy;
   }

   @Override
   public final boolean isSupportInnerLabel() {
      return false;
   }

   @Override
   public final ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay) {
      // Returns the same shared list whatever the two flags say.
      return EControlProperty.rangePropertyList;
   }

   @Override
   public final ArrayList getControlFieldType() {
      return EControlFieldType.gridFieldTypes;
   }

   @Override
   public final String getDesignInitCaption() {
      return "进度条";
   }

   @Override
   public final void flushSetting(JComponent component, IRendererContext context, IUnitData data) {
   }

   @Override
   public final void rebuild(IUnitData data) {
   }

   @Override
   public final Color getPrefForeColor(IUnitData data) {
      return null;
   }

   @Override
   public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean escapeHtml) {
      // No HTML form is produced for this type; callers get null.
      return null;
   }

   @Override
   public final boolean isIgnoreEnable() {
      return false;
   }

   @Override
   public final boolean isFocusInDisable() {
      return false;
   }

   @Override
   public final boolean isDynamic4Cell() {
      return false;
   }

   @Override
   public final boolean isEmptyData(Object value) {
      // Only null or the empty string count as empty; a blank string or the number 0 does not.
      return value == null || "".equals(value);
   }

   @Override
   public final boolean isTooltipDisabled() {
      return false;
   }

   @Override
   public final void setFocusPolicy(int policy) {
   }

   @Override
   public final int getFitWidth(JComponent component, String text, boolean hasDropButton) {
      // Width fitting is passed unchanged to CommonFitWidth.
      return CommonFitWidth.getFitWidth(component, text, hasDropButton);
   }

   @Override
   public final void prepareEnv(IUnitListener listener) {
   }

   @Override
   public final void rebuildData(IUnitData data) {
   }
}
