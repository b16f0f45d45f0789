/*
 * Mutable holder of export settings, defaulting to the .xls extension, the Excel type name and
 * mode 0.
 */
package unnamed;

public final class ExcelExportConfig {
	/**
	 * 文件扩展名
	 */
	public String extension = ".xls";
	/**
	 * 名称
	 */
	public String typeName = "Excel";
	/**
	 * path描述
	 */
	public String pathLabel = "路径";
	/**
	 * 模式
	 */
	public int mode = 0;
	/**
	 * 备注
	 */
	public String remark = "";
}
