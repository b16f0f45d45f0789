/*
 * Declares the operations custom code uses to drive a bill form: reading and writing head,
 * fixed-row and grid cell values, switching visibility and enabled state, adding and deleting
 * rows, running UI operations, evaluating expressions, keeping UI variables and registering change
 * listeners. Most members come in two forms: a field key with a row suffix plus a row number, or a
 * grid index starting at 1 with row and column starting at 0. getGrid returns an IGrid for work on
 * one grid. getParentViewer, getChildViewer and the container methods return further IViewer
 * instances, so calls can move between related forms.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.common.IEnv;

import java.util.List;
import java.util.Map;

public interface IViewer {
	/** 指定表格`gridIndex`是否有空白行 */
	@Deprecated
	boolean hasBlankRow(int gridIndex) throws Throwable;
	
	/** 根据表格索引获取对应的表格，从1开始 */
	IGrid getGrid(int gridIndex) throws Throwable;
	
	/** 获取上下文参数 */
	IEnv getEnv() throws Throwable;
	
	/** 获取单据Document */
	IDocument getDocument() throws Throwable;
	
	/** 获取父窗口Viewer */
	IViewer getParentViewer() throws Throwable;
	
	/**
	 * Counterpart of getParentViewer that also returns an IViewer, so calls can walk between
	 * linked viewers in both directions.
	 */
	IViewer getChildViewer() throws Throwable;
	
	/** 获取当前激活的表格索引，从1开始 */
	int getActiveGrid() throws Throwable;
	
	/** 获取当前表格激活的行，从0开始 */
	@Deprecated
	int getActiveRow() throws Throwable;
	
	/** 获取指定表格`gridIndex`激活的行，row从0开始 */
	int getActiveRow(int gridIndex) throws Throwable;
	
	/** 获取当前表格激活的列，从0开始 */
	int getActiveCol() throws Throwable;
	
	/** 获取指定表格`gridIndex`的行数 */
	@Deprecated
	int getGridRowCount(int gridIndex) throws Throwable;
	
	/** 获取指定表格`gridIndex`的第一行数据的行索引 */
	@Deprecated
	int getGridFirstDataRow(int gridIndex) throws Throwable;
	
	/** 获取指定表格`gridIndex`的最后一行数据的行索引 */
	@Deprecated
	int getGridLastDataRow(int gridIndex) throws Throwable;
	
	/** 获取指定表格`gridIndex`的列数 */
	int getGridColumnCount(int gridIndex) throws Throwable;
	
	/** 根据列Key（row结尾）获取对应的列索引 */
	int getGridColumnIndexByKey(String colKey) throws Throwable;

	/** 获取表头字段值 */
	Object getHeadFieldValue(String fieldKey) throws Throwable;

	/** 获取固定行字段值 */
	Object getGridFixRowFieldValue(String fieldKey) throws Throwable;

	/** 根据列Key（row结尾）获取对应列的指定行`row`的单元格值 */
	Object getCellValue(String fieldKeyRow, int row) throws Throwable;

	/** 根据表格索引`gridIndex`获取指定表格的指定单元格(行、列)的值 */
	Object getCellValue(int gridIndex, int row, int col) throws Throwable;

	/** 设置表头字段指定字段Key的值 */
	void setHeadFieldValue(String fieldKey, Object value, boolean fireEditEvent) throws Throwable;

	/** 执行指定字段行`row`的dataBinding.commit操作，row < 0时，根据字段类型（是否是Get执行表头字段或表格固定行字段）提交 */
	void commitFieldValue(String fieldKeyRow, int row) throws Throwable;

	/** 设置固定行单元格的值 */
	void setGridFixRowFieldValue(String fieldKey, Object value, boolean fireEditEvent) throws Throwable;

	/** 设置第row行指定列的单元格值 */
	void setCellValue(String fieldKeyRow, int row, Object value, boolean fireEditEvent) throws Throwable;

	/** 设置表格索引为gridIndex的第row行，列索引为col的单元格值 */
	void setCellValue(int gridIndex, int row, int col, Object value, boolean fireEditEvent) throws Throwable;

	/** 获取表头字段可见性 */
	boolean getHeadFieldVisible(String fieldKey) throws Throwable;

	/** 设置表头字段可见性 */
	void setHeadFieldVisible(String fieldKey, boolean visible) throws Throwable;
	
	/** 获取指定字段行`fieldKeyRow`的所有单元格可见性（第一个可见单元格就返回true） */
	boolean getColumnVisible(String fieldKeyRow) throws Throwable;
	
	/** 获取指定表格`gridIndex`的指定列`col`对应的所有单元格可见性（第一个可见单元格就返回true） */
	boolean getColumnVisible(int gridIndex, int col) throws Throwable;
	
	/** 设置指定字段行`fieldKeyRow`对应列的的所有单元格可见性 */
	void setColumnVisible(String fieldKeyRow, boolean visible) throws Throwable;
	
	/** 设置指定表格`gridIndex`的指定列`col`对应的所有单元格可见性 */
	void setColumnVisible(int gridIndex, int col, boolean visible) throws Throwable;
	
	/** 设置指定表格`gridIndex`的指定行`row`可见性 */
	@Deprecated
	void setRowVisible(int gridIndex, int row, boolean visible) throws Throwable;
	
	/** 获取表头字段使能性 */
	boolean getHeadFieldEnable(String fieldKey) throws Throwable;

	/** 设置表头字段使能性 */
	void setHeadFieldEnable(String fieldKey, boolean enable) throws Throwable;
	
	/** 获取指定字段行`fieldKeyRow`的所有单元格使能性（第一个可见单元格就返回true） */
	boolean getColumnEnable(String fieldKeyRow) throws Throwable;
	
	/** 获取指定表格`gridIndex`的指定列`col`对应的所有单元格使能性（第一个可见单元格就返回true） */
	boolean getColumnEnable(int gridIndex, int col) throws Throwable;
	
	/** 设置指定字段行`fieldKeyRow`对应列的的所有单元格使能性 */
	void setColumnEnable(String fieldKeyRow, boolean enable) throws Throwable;
	
	/** 设置指定表格`gridIndex`的指定列`col`对应的所有单元格使能性 */
	void setColumnEnable(int gridIndex, int col, boolean enable) throws Throwable;
	
	/** 获取指定`fieldKeyRow`字段类单元格使能性 */
	boolean getCellEnable(String fieldKeyRow, int row) throws Throwable;
	
	/** 获取指定表格`gridIndex`的指定单元格使能性 */
	boolean getCellEnable(int gridIndex, int row, int col) throws Throwable;
	
	/** 设置指定`fieldKeyRow`字段类单元格使能性 */
	void setCellEnable(String fieldKeyRow, int row, boolean enable) throws Throwable;
	
	/** 设置指定表格`gridIndex`的指定单元格使能性 */
	void setCellEnable(int gridIndex, int row, int col, boolean enable) throws Throwable;
	
	/** 指定表格`gridIndex`添加一行（默认添加到最后一行），并返回新增行的索引 */
	@Deprecated
	int addNewRow(int gridIndex, int row) throws Throwable;
	
	/** 指定表格`gridIndex`删除指定行（默认删除最后一行） */
	void deleteRow(int gridIndex, int row) throws Throwable;
	
	/** 获取当前单据状态是否只读 */
	boolean isReadOnly() throws Throwable;
	
	/** 显示单据界面 */
	void showBill() throws Throwable;
	
	/** 调用所有表格的showGridData，显示所有表格数据 */
	void showData() throws Throwable;
	
	/** 显示指定表格`gridIndex`的数据 */
	@Deprecated
	void showGridData(int gridIndex) throws Throwable;
	
	/** 关闭当前单据界面 */
	IViewer UIClose() throws Throwable;
	
	/** 打开当前单据界面 */
	void open() throws Throwable;
	
	/** 显示当前单据界面 */
	void show(boolean bshow) throws Throwable;
	
	/** 设置指定按钮Key（optKey）使能性 */
	void setUIOptEnable(String optKey, boolean enable) throws Throwable;
	
	/** 执行指定按钮Key（optKey） */
	void runUIOperation(String optKey) throws Throwable;
	
	/** 计算表达式`exp`的值，`dtlKey`表示表达式的上下文 */
	Object evaluate(String exp, String dtlKey) throws Throwable;
	
	/** 获取单据主体ID */
	int getBillID() throws Throwable;
	
	/** 获取指定表格`gridIndex`的第`row`行对应单据分录ID */
	int getBillDtlID(int gridIndex, int row) throws Throwable;
	
	/** 获取指定表格指定单元格的的维度信息。`gridIndex`表示表格索引（从1开始），`row`表示行索引（从0开始），`col`表示列索引（从0开始）。<br/>
	 * 返回的Map对象都是Integer类型的Key，以对应顺序如：1.Body,2.ExchangeID,3.ExchangeDtlID,4.ClientOrgID, 5.OrgID,6.VenderID,7.CustomerID,8.DepartmentID,9.WorkShopID,
	 * 10.EmployeeID,11.ProjectID,12.ProductID,13.CurrencyID,14.MapNo,15.PeriodValue,16.DateValue,17.DateValue2,18.NumberValue,19.NumberValue2,20.StringValue1
	 */
	Map<?, ?> getGridCellDimension(int gridIndex, int row, int col) throws Throwable;
	
	/**
	 * 获取指定表格指定单元格的字段标识，返回的字段标识有可能为null。`gridIndex`表示表格索引（从1开始），`row`表示行索引（从0开始），`col`表示列索引（从0开始）。
	 */
	String getFieldKeyByCell(int gridIndex, int row, int col) throws Throwable;
	
	/** 设置界面临时变量，名称`varName`，值`value` */
	void setUIVariable(String varName, Object value) throws Throwable;
	
	/** 判断界面是否存在指定名称`varName`的变量 */
	boolean existsUIVariable(String varName) throws Throwable;
	
	/** 删除界面指定名称`varName`的变量 */
	void removeUIVariable(String varName) throws Throwable;
	
	/** 根据名称`varName`获取变量的值 */
	Object getUIVariable(String varName) throws Throwable;

	/** 设置当前表格激活的行row */
	@Deprecated
	void setActiveRow(int row) throws Throwable;
	
	/** 设置当前激活的表格为gridIndex */
	void setActiveGrid(int gridIndex) throws Throwable;
	
	/** 激活指定表格`gridIndex`的`row`行 */
	void setActiveGridRow(int gridIndex, int row) throws Throwable;
	
	/** 指定表格`gridIndex`的单元格是否是维度单元格 */
	boolean isDimensionCell(int gridIndex, int row, int col) throws Throwable;
	
	/** 根据标题`caption`获取指定标签页 */
	ITab getTab(String caption) throws Throwable;
	
	/** 根据容器标识`key`获取指定容器内的Viewer */
	IViewer getViewerInContainer(String key) throws Throwable;
	
	/** 根据容器索引`key`对应的表单标识`formKey`创建Viewer */
	IViewer createViewerInContainer(String key, String formKey) throws Throwable;
	
	/** 添加单元值改变事件监听器 */
	void addUIValueChangedListener(IUIValueChangedListener listener);

	/** 添加表头字段可见性改变事件监听器 */
	void addHeadFieldVisibleChangedListener(IHeadFieldVisibleChangedListener listener);
	
	/** 添加表格列可见性改变事件监听器 */
	void addGridColumnVisibleChangedListener(IGridColumnVisibleChangedListener listener);
	
	/** 添加表头字段错误信息改变事件监听器 */
	void addHeadFieldErrorInfoChangedListener(IHeadFieldErrorInfoChangedListener listener);
	
	/** 添加表格错误信息改变事件监听器 */
	void addGridFieldErrorInfoChangedListener(IGridFieldErrorInfoChangedListener listener);
	
	/** 添加激活行改变事件监听器 */
	void addActiveRowChangedListener(IActiveRowChangedListener listener);
	
	/** 获取表头字段错误信息 */
	String getHeadFieldErrorInfo(String fieldKey) throws Throwable;
	
	/** 设置表头字段错误信息 */
	void setHeadFieldErrorInfo(String fieldKey, String errorInfo);
	
	/** 获取依赖字段Key集合，传入表达式依赖的字段Key */
	List<String> getExpDependentFieldKeys(String fieldKeyRow) throws Throwable;
	
	/** 检验字段界面值`colKeyRow`，传入表头/固定行字段（Head、FixRow结尾）或者单元格列（Row结尾），指定`row`，如果是普通字段传入`-1` */
	void checkFieldUIValue(String fieldKeyRow, int row) throws Throwable;
	
	/**让单据界面加载使用指定的sql加载指定表格的数据**/
	void loadDataBySQL(int gridIndex, String sql) throws Throwable;
	
	/**
	 * 获取字段的值，适用于表格和表头字段 <br/>
	 * @param fieldKey 字段的rowIndex要有带过来，表头字段和固定表格字段都不用rowIndex ,如Voucher_NumberXxxRow=1
	 * @return
	 */
	Object getValue(String fieldKey)throws Throwable;

	/**
	 * 获取字段的EnumItemCache cache
	 *
	 */
	DicCache getDicCache(String fullKey) throws Throwable;
}
