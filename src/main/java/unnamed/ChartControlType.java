/*
 * Chart control type for the bill form. It keeps the chart type, title, series label and category
 * label, and applies them to a UnitDataChart, whose dataCube holds the chart data. newUnitData
 * starts each unit with a SampleChartData cube, and checkAndSetData replaces that cube when it is
 * given an IChartDataCube. flushSetting pushes the stored settings onto the cube and builds the
 * chart, while rebuild reloads the cube and then builds. getRendererComponent wraps the unit data
 * in a ChartComponent for display, and the four editor and host factory methods return null.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitChart;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataChart;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.dev.base.IChartDataCube;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class ChartControlType implements IUnitChart, IUnitType {
   /**
    * Passed to UnitDataChart.setChartType by flushSetting; a new instance and every clone start
    * with 5.
    */
   private int chartType = 5;
   /**
    * The title and the two labels start null and are copied onto the data cube as they are on each
    * flushSetting.
    */
   private String chartTitle = null;
   private String seriesLabel = null;
   private String categoryLabel = null;

   public final void setChartType(int type) {
      this.chartType = type;
   }

   public final int getChartType() {
      return this.chartType;
   }

   public final void setChartTitle(String title) {
      this.chartTitle = title;
   }

   public final String getChartTitle() {
      return this.chartTitle;
   }

   public final void setSeriesLabel(String seriesLabel) {
      this.seriesLabel = seriesLabel;
   }

   public final String getSeriesLabel() {
      return this.seriesLabel;
   }

   public final void setCategoryLabel(String categoryLabel) {
      this.categoryLabel = categoryLabel;
   }

   public final String getCategoryLabel() {
      return this.categoryLabel;
   }

   /**
    * Returns the shared static list itself, so any change a caller makes to it is seen by every
    * other user of that list.
    */
   public final ArrayList getControlFieldType() {
      return EControlFieldType.clusterFieldTypes;
   }

   public final String getDesignInitCaption() {
      return "图表控件";
   }

   /**
    * isCell is ignored; isLite selects the lite list, otherwise the edit list. ControlPropertyUtil
    * asks for both variants.
    */
   public final ArrayList getControlProperties(boolean isCell, boolean isLite) {
      return isLite ? EControlProperty.chartPropertyList : EControlProperty.chartEditPropertyList;
   }

   public final boolean isVerticalText() {
      return false;
   }

   public final void setVerticalText(boolean isVerticalText) {
   }

   public final void setLite(boolean isLite) {
   }

   /**
    * Always reports true, because setLite stores nothing.
    */
   public final boolean isLite() {
      return true;
   }

   public final boolean isLabel() {
      return false;
   }

   public final EControlType getControlType() {
      return EControlType.etCHART;
   }

   public final boolean isWantRecall() {
      return false;
   }

   public final int getTypeEnumValue() {
      return 27;
   }

   /**
    * Only an IChartDataCube replaces the unit data's cube; any other value, including null, leaves
    * the cube unchanged, and true is returned either way. unitData is cast to UnitDataChart only
    * when a cube is supplied.
    */
   public final boolean checkAndSetData(IUnitListener listener, Object data, String caption, IUnitData unitData, boolean ignoreEditType, JComponent curControl, Object dataContext) {
      if (data != null && data instanceof IChartDataCube) {
         IChartDataCube cube = (IChartDataCube)data;
         ((UnitDataChart)unitData).dataCube = cube;
      }

      return true;
   }

   public final void setInitCaption(String caption, IUnitData unitData, JComponent control) {
   }

   public final void setCaption(String caption, IUnitData unitData, JComponent control) {
   }

   public final void setUnderline(JComponent control, boolean isUnderline) {
   }

   public final boolean isTooltipDisabled() {
      return false;
   }

   public final boolean isDisableType() {
      return true;
   }

   /**
    * The chart type and the cube's labels are set before buildChart so that the built chart uses
    * them. The unit data's cube must be non-null, or setTitle throws NullPointerException.
    */
   public final void flushSetting(JComponent control, IRendererContext rendererContext, IUnitData unitData) {
      UnitDataChart chartData = (UnitDataChart)unitData;
      chartData.setChartType(this.chartType);
      IChartDataCube cube = chartData.dataCube;
      cube.setTitle(this.chartTitle);
      cube.setSeriesLabel(this.seriesLabel);
      cube.setCategoryLabel(this.categoryLabel);
      chartData.buildChart();
   }

   public final Font getDefaultFont() {
      return null;
   }

   public final Color getDefaultBackColor() {
      return null;
   }

   public final Color getDefaultForeColor() {
      return null;
   }

   public final void setHorizontalAlignment(int alignment) {
   }

   public final int getHorizontalAlignment() {
      return 0;
   }

   public final void setVerticalAlignment(int alignment) {
   }

   public final int getVerticalAlignment() {
      return 0;
   }

   public final void setEnumVerticalAlignment(EnumAlignment alignment) {
   }

   public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
   }

   public final EnumAlignment getEnumVerticalAlignment() {
      return null;
   }

   public final EnumAlignment getEnumHorizontalAlignment() {
      return null;
   }

   public final boolean isSharedType() {
      return false;
   }

   public final void setSharedType(boolean sharedType) {
   }

   /**
    * The new unit data holds a SampleChartData cube until checkAndSetData supplies another one.
    */
   public final IUnitData newUnitData() {
   	return new UnitDataChart(new SampleChartData(), 1);
   }

   public final boolean isAutoDropDown() {
      return false;
   }

   public final boolean isFocusableType() {
      return false;
   }

   /**
    * Unlike flushSetting, this reloads the cube's data through load() and does not reapply the
    * title or labels; any exception from load propagates to the caller.
    */
   public final void rebuild(IUnitData data) throws Throwable {
      UnitDataChart chartData = (UnitDataChart)data;
      IChartDataCube cube = chartData.dataCube;
      cube.load();
      chartData.buildChart();
   }

   public final Color getPrefForeColor(IUnitData unitData) {
      return null;
   }

   public final void clearRef() {
   }

   /**
    * Settings are not copied: a type with chartType 3 and a title clones to chartType 5 with a
    * null title.
    */
   public final IUnitType cloneType() {
      return new ChartControlType();
   }

   public final IInplaceComponent newModelInplaceEditor(String cellKey, IUnitData unitData, IRendererContext rendererContext, IUnitListener listener, JComponent refControl, IUnitFocusListener focusListener, boolean isHeader, boolean isTreeCell) {
      return null;
   }

   /**
    * Each call creates a new ChartComponent bound to the given unit data; rendererContext and skin
    * are not used.
    */
   public final JComponent getRendererComponent(IUnitData unitData, IRendererContext rendererContext, ISkin skin) {
      ChartComponent chartComponent = new ChartComponent();
      chartComponent.setChartData((UnitDataChart)unitData);
      return chartComponent;
   }

   public final boolean isSupportInnerLabel() {
      return false;
   }

   public final void prepareEnv(IUnitListener listener) {
   }

   public final IInplaceComponent newInplaceEditor(String cellKey, IUnitData unitData, IRendererContext rendererContext, IUnitListener listener, JComponent refControl, IUnitFocusListener focusListener, boolean isHeader, boolean isTreeCell) {
      return null;
   }

   public final boolean isOnceEditType() {
      return false;
   }

   public final IHostComponent newHeavyComponent(String cellKey, IUnitData unitData, IUnitListener listener, IUnitFocusListener focusListener, JComponent refControl) {
      return null;
   }

   public final IHostComponent newModelComponent(String cellKey, IUnitData unitData, IUnitListener listener, IUnitFocusListener focusListener, JComponent refControl) {
      return null;
   }

   public final boolean isIgnoreEnable() {
      return false;
   }

   public final boolean isFocusInDisable() {
      return false;
   }

   public final void setFocusPolicy(int policy) {
   }

   public final boolean isDynamic4Cell() {
      return false;
   }

   /**
    * Only null and the empty string count as empty, so a chart cube object never does.
    */
   public final boolean isEmptyData(Object data) {
      return data == null || "".equals(data);
   }

   public final int getFitWidth(JComponent control, String caption, boolean isCell) {
      return CommonFitWidth.getFitWidth(control, caption, isCell);
   }

   public final void rebuildData(IUnitData unitData) {
   }

   public final String toHTML(IBillViewer viewer, IBillFormControl formControl, boolean isForExport) {
      // Export gives the chart title as plain text, which is null when no title is set; outside
      // export it always returns null.
      return isForExport ? this.chartTitle : null;
   }
}
