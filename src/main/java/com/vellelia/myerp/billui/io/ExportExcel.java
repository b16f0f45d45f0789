/*
 * Copies a bill grid's visible rows and columns into an HSSF (.xls) workbook. The workbook is one
 * passed in, one loaded from a downloaded template, or a new one. The constructors store the grid,
 * left and top and then call init, which builds rowMap and colMap. These maps translate bill row
 * and column indexes into consecutive Excel indexes, leaving out hidden and zero-sized rows and
 * columns. exportData runs exportCellValue, which writes captions, adds merged regions and records
 * them in regionList. It then runs setExcelStyle, which styles the cells just written through the
 * shared font and style caches, then exportImages, then writeExcel. Column choices
 * (setExportColumns, setIsExport) must be made before export, and setFileOutURL before writeExcel.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitNumText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKException;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * POI 与 Excel数据交换的公共类
 * 
 */

public abstract class ExportExcel {

	/*
	 * 工作簿
	 */
	protected HSSFWorkbook wb;

	/*
	 * 要导出的sheet页
	 */
	protected HSSFSheet sheet;

	/*
	 * 作为模板的Excel表的sheet页索引
	 */
	protected int modelSheetAt;

	/*
	 * 数据来源的Grid
	 */
	protected BillFormGrid2 _grid;

	/*
	 * 单据model
	 */
	protected BillFormTableModel2 model;

	/*
	 * 模板路径
	 */
	protected String modelInURL = null;

	/*
	 * 导出路径
	 */
	protected String fileOutURL = null;

	/*
	 * 表格行数
	 */
	protected int rows;

	/*
	 * 表格列数
	 */
	protected int columns;

	/*
	 * 表格开始行
	 */
	protected int top = 1;

	/*
	 * 表格最左列
	 */
	protected int left = 0;

	/*
	 * 记录合并区域
	 */
	protected ArrayList<int[]> regionList;

	/*
	 * 选择的列的业务位置
	 */
	protected ArrayList<Integer> colList;

	/*
	 * 被选择的列
	 */
	protected ArrayList<Integer> selectedcols;

	/*
	 * 行索引
	 */
	protected Map<Integer, Integer> rowMap;

	/*
	 * 列索引
	 */
	protected Map<Integer, Integer> colMap;

	/*
	 * 字体缓存
	 */
	protected Map<String, HSSFFont> fontMap;

	/*
	 * 样式缓存
	 */
	protected Map<String, HSSFCellStyle> styleMap;

	/*
	 * 是否单据导出操作
	 */
	protected boolean isExport = true;

	/**
	 * 构造
	 * 
	 * @param grid
	 *            数据来源
	 * @param left
	 *            表格最左列
	 * @param top
	 *            表格开始行
	 * @param modelInURL
	 *            模板路径
	 */
	public ExportExcel(BillFormGrid2 grid, int left, int top, String modelInURL) throws Throwable {
		this._grid = grid;
		this.left = left;
		this.top = top;
		this.modelInURL = modelInURL;

		// init reads _grid, modelInURL and the still-null wb and sheet, so it has to run after
		// those fields are assigned; modelSheetAt keeps its int default of 0 here, so a template
		// opens at its first sheet.
		this.init();
	}

	/**
	 * 构造
	 * 
	 * @param grid
	 *            数据来源
	 * @param left
	 *            表格最左列
	 * @param top
	 *            表格开始行
	 * @param modelInURL
	 *            模板路径
	 * @param modelSheetAt
	 *            用作模板文件的sheet
	 */
	public ExportExcel(BillFormGrid2 grid, int left, int top, String modelInURL, int modelSheetAt) throws Throwable {
		this._grid = grid;
		this.left = left;
		this.top = top;
		this.modelInURL = modelInURL;
		this.modelSheetAt = modelSheetAt;

		// A negative modelSheetAt also ends at sheet 0, because init falls back to the first sheet
		// for any negative index.
		this.init();
	}

	/**
	 * 构造
	 * 
	 * @param grid
	 *            数据来源
	 * @param left
	 *            表格最左列
	 * @param top
	 *            表格开始行
	 * @param wb
	 *            工作簿
	 * @param sheet
	 *            指定sheet页
	 */
	public ExportExcel(BillFormGrid2 grid, int left, int top, HSSFWorkbook wb, HSSFSheet sheet) throws Throwable {
		this._grid = grid;
		this.left = left;
		this.top = top;
		this.wb = wb;
		this.sheet = sheet;

		// If either wb or sheet is null, init replaces both with a workbook created or loaded from
		// modelInURL, which this constructor leaves null, so a new workbook is made.
		this.init();
	}

	public HSSFWorkbook getWorkbook() {
		// Returns the same workbook the export writes into, so after exportDataOnly the caller can
		// save or stream it.
		return wb;
	}

	/*
	 * 根据实例化模板路径与单据模型，初始化相关的属性
	 */
	protected void init() throws Throwable {
		/*
		 * 单据模型
		 */
		this.model = this._grid.getModel();
		/*
		 * 视图的行数列数
		 */
		this.rows = this.model.getRowCount();
		// rows and columns are read once here; setRowMap, setColMap and every later loop use these
		// counts, so later changes to the model's size are not seen.
		this.columns = this.model.getColumnCount();

		// A workbook is kept only when both wb and sheet were supplied; one without the other is
		// discarded.
		if (this.wb == null || this.sheet == null) {
			if (StringUtil.isBlankOrNull(this.modelInURL)) {
				/*
				 * 创建工作簿和sheet
				 */
				this.wb = new HSSFWorkbook();
				this.sheet = wb.createSheet();
			} else {
				/*
				 * 解析模板文件
				 */
				byte[] bytes = FileDownload.instance.downloadFile(this.modelInURL);
				// The template is downloaded as one byte array and parsed from memory, so no
				// temporary file is written.
				InputStream in = new ByteArrayInputStream(bytes);
				POIFSFileSystem fs = new POIFSFileSystem(in);
				this.wb = new HSSFWorkbook(fs);
				bytes = null;
				// modelSheetAt is used only when it is zero or more; otherwise the first sheet of
				// the template is used.
				if (this.modelSheetAt >= 0) {
					this.sheet = wb.getSheetAt(this.modelSheetAt);
				} else {
					this.sheet = wb.getSheetAt(0);
				}
			}
		}

		this.colList = new ArrayList<Integer>();
		this.regionList = new ArrayList<int[]>();
		this.selectedcols = new ArrayList<Integer>();
		this.rowMap = new HashMap<Integer, Integer>();
		this.colMap = new HashMap<Integer, Integer>();
		// The maps are built from top and left as they are now, so setTop or setLeft called after
		// construction change the export loops but not these mappings.
		this.setRowMap();
		this.setColMap();
		this.fontMap = new HashMap<String, HSSFFont>();
		// The "default" font is created once per workbook and attached by getDefaultStyle to every
		// style it resets.
		this.fontMap.put("default", wb.createFont());
		this.styleMap = new HashMap<String, HSSFCellStyle>();

	}

	/*
	 * 导出数据
	 */
	public void exportData() {
		// Any Throwable from the four steps is wrapped in a RuntimeException, so callers need no
		// throws clause.
		try {
			/*
			 * 写入表格内容
			 */
			this.exportCellValue();

			/*
			 * 写入样式
			 */
			this.setExcelStyle();

			/*
			 * 导出其他内容
			 */
			this.exportImages();
			/*
			 * 写文件
			 */
			this.writeExcel();

		} catch (Throwable e) {
			throw new RuntimeException("导出数据失败", e);
		}
	}

	/*
	 * 导出数据，但不写文件
	 */
	public void exportDataOnly() {
		// Same steps as exportData minus writeExcel, so fileOutURL may stay unset; the result is
		// read through getWorkbook.
		try {
			/*
			 * 写入表格内容
			 */
			this.exportCellValue();

			/*
			 * 写入样式
			 */
			this.setExcelStyle();

			/*
			 * 导出其他内容
			 */
			this.exportImages();

		} catch (Throwable e) {
			throw new RuntimeException("导出数据失败", e);
		}
	}

	/*
	 * 写入表格内容
	 */
	protected void exportCellValue() throws Throwable {

		// Appends to selectedcols from colList, isExport, left and columns, so setExportColumns
		// and setIsExport must already have been called.
		this.setSelectedColumns();
		HSSFRow xlsRow = null;
		HSSFCell xlsCell = null;
		int excelRowIndex;
		int billRowIndex;

		int countRow = 0;

		// Uses the same visible and positive-height filter as setRowMap, which guarantees that
		// rowMap.get below finds the key.
		for (billRowIndex = top; billRowIndex < rows; billRowIndex++) {
			BillFormRow2 modelRow = this.model.getRowByIndex(billRowIndex);
			if (modelRow.isVisible()) {
				if (modelRow.getDefHeight() > 0) {
					excelRowIndex = rowMap.get(billRowIndex);
					xlsRow = sheet.getRow((short) excelRowIndex);
					if (xlsRow == null) {
						xlsRow = sheet.createRow((short) excelRowIndex);
						// Model heights are scaled by 13.5/17 points, e.g. a height of 34 gives 27
						// points. A row that already exists in a template keeps its own height.
						xlsRow.setHeightInPoints((short) (13.5 * modelRow.getDefHeight() / 17));
					}
					for (int i = 0; i < selectedcols.size(); i++) {
						int billColIndex = selectedcols.get(i);
						Integer excelColIndex = colMap.get(billColIndex);
						if (excelColIndex != null) {
							BillFormCell2 modelCell = modelRow.getCell((short) billColIndex);
							BillFormColumn2 modelColumn = this.model.getColumnByIndex(billColIndex);

							if (modelCell != null && modelColumn._visible) {
								// POI column width is in 1/256 of a character; 36.7 units per
								// model width unit turns a width of 100 into 3670.
								sheet.setColumnWidth(excelColIndex.shortValue(),
										(short) (36.7 * modelColumn._width));
								// Only a merge head whose corner rows and columns are all mapped
								// yields a region; the same call adds the region to regionList for
								// setRegionStyle.
								Region region = getMergedRegion(modelRow, modelColumn, modelCell);
								if (region != null) {
									sheet.addMergedRegion(region);
								}

								// 写入表格
								String captions = this.model.getCaptionAt(
										billRowIndex, billColIndex);
								if (captions != null) {
									HSSFRichTextString xlsText = new HSSFRichTextString(
											captions);
									xlsCell = xlsRow.getCell(excelColIndex
											.shortValue());
									// Text is written only into a newly created cell, so a cell
									// already present in a template keeps its content.
									if (xlsCell == null) {
										xlsCell = xlsRow
												.createCell(excelColIndex
														.shortValue());
										xlsCell.setCellValue(xlsText);
									}
								}
							}
						}
					}
					countRow = countRow + 1;
				}
			}
		}
	}

	protected void exportImages() {
		// With no embeddables, no drawing patriarch is created, so the sheet stays without a
		// drawing layer.
		if (this.model.getEmbeddableCount() == 0) {
			return;
		}
		HSSFPatriarch patriarch = this.sheet.createDrawingPatriarch();
		for (int i = 0; i < this.model.getEmbeddableCount(); i++) {
			IGridEmbeddable embeddable = this.model.getEmbeddable(i);
			byte[] imageBytes = null;
			int anchIndex = 0;
			// Embeddables whose toBytes returns null are skipped entirely.
			imageBytes = embeddable.toBytes();
			if (imageBytes != null) {
				double height = embeddable.getBounds().getHeight();
				double width = embeddable.getBounds().getWidth();
				double colDistance = embeddable.getBounds().x;
				double rowDistance = embeddable.getBounds().y;

				// The embeddable's pixel bounds are turned into the bill rows and columns holding
				// its top-left and bottom-right corners, searching over the whole model.
				int billRowFrom = this.model.getRowIndex(0, this.model
						.getRowCount() - 1, (int) rowDistance);
				int billColFrom = this.model.getModelColumnIndex(0, this.model
						.getColumnCount() - 1, (int) colDistance);
				int billRowTo = this.model.getRowIndex(0,
						this.model.getRowCount() - 1, (int) (rowDistance
								+ height));
				int billColTo = this.model.getModelColumnIndex(0, this.model
						.getColumnCount() - 1, (int) (colDistance + width));

				int excelRowFrom = 0;
				int excelRowTo = 0;
				int excelColFrom = 0;
				int excelColTo = 0;

				// A row or column missing from the maps (hidden, or before top/left) leaves
				// that side of the anchor at Excel row or column 0.
				if (this.rowMap != null) {
					if (this.rowMap.get(billRowFrom) != null)
						excelRowFrom = this.rowMap.get(billRowFrom);
					// A negative end index is replaced by the last row, and below by the last
					// column; a negative start index is not handled this way.
					if (billRowTo < 0)
						billRowTo = this.model.getRowCount() - 1;
					if (this.rowMap.get(billRowTo) != null)
						excelRowTo = this.rowMap.get(billRowTo);
				}
				if (this.colMap != null) {
					if (this.colMap.get(billColFrom) != null)
						excelColFrom = this.colMap.get(billColFrom);
					if (billColTo < 0)
						billColTo = this.model.getColumnCount() - 1;
					if (this.colMap.get(billColTo) != null)
						excelColTo = this.colMap.get(billColTo);
				}

				int rowFromHeight = 0;
				int colFromWidth = 0;
				int rowToHeight = 0;
				int colToWidth = 0;

				double x1 = 0;
				double y1 = 0;
				double x2 = 0;
				double y2 = 0;

				double dx1 = 0;
				double dy1 = 0;
				double dx2 = 0;
				double dy2 = 0;

				x1 = this.model.getColumnByIndex(billColFrom)._defLeft;
				y1 = this.model.getRowByIndex(billRowFrom)._top;
				x2 = this.model.getColumnByIndex(billColTo)._defLeft;
				y2 = this.model.getRowByIndex(billRowTo)._top;

				// The offsets are the picture corners' distances from the left or top edge of the
				// bill cells they fall in, e.g. x 120 in a column starting at 100 gives dx1 = 20.
				dx1 = colDistance - x1;
				dy1 = rowDistance - y1;
				dx2 = colDistance + width - x2;
				dy2 = rowDistance + height - y2;

				rowFromHeight = this.model.getRowByIndex(billRowFrom)
						.getDefHeight();
				colFromWidth = this.model.getColumnByIndex(billColFrom)
						.getWidth();
				rowToHeight = this.model.getRowByIndex(billRowTo)
						.getDefHeight();
				colToWidth = this.model.getColumnByIndex(billColTo).getWidth();
				// 结束端偏移量过大时，改用结束单元格的宽或高
				if (dx2 > 255)
					dx2 = colToWidth;
				if (dy2 > 255)
					dy2 = rowToHeight;
				// HSSFClientAnchor measures x offsets in 1024ths of a cell and y offsets in
				// 256ths, so each offset is scaled by its cell size; e.g. dx1 20 in an 80-wide
				// column gives 255.
				HSSFClientAnchor anchor = new HSSFClientAnchor(
						(int) (dx1 / colFromWidth * 1023),
						(int) (dy1 / rowFromHeight * 255),
						(int) (dx2 / colToWidth * 1023),
						(int) (dy2 / rowToHeight * 255), (short) excelColFrom,
						excelRowFrom, (short) excelColTo, excelRowTo);
				if (anchor != null) {
					try {
						// A failure while adding one picture is printed and skipped, so the
						// remaining embeddables are still placed.
						try {
							anchIndex = wb.addPicture(imageBytes, 5);
							patriarch.createPicture(anchor, anchIndex);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} catch (Throwable e) {
						throw e;
					}
				}
			}
		}
	}

	/*
	 * 设置excel的样式
	 */
	protected void setExcelStyle() {
		// Non-merged cells are styled first, then each merged region gets its head cell's style,
		// then page setup; setNonRegionStyle skips merged cells, so the two passes do not overlap.
		this.setNonRegionStyle();
		this.setRegionStyle();
		this.setPrintStyle();
	}

	/*
	 * 设置打印样式
	 */
	protected void setPrintStyle() {
		sheet.getPrintSetup();
		sheet.setHorizontallyCenter(true);
		sheet.setVerticallyCenter(true);
		// Margin indexes 0 to 3 are POI's left, right, top and bottom margins, so all four are set
		// to zero.
		sheet.setMargin((short) 2, (double) 0);
		sheet.setMargin((short) 3, (double) 0);
		sheet.setMargin((short) 0, (double) 0);
		sheet.setMargin((short) 1, (double) 0);
	}

	/**
	 * @param style
	 *            要查找的样式
	 * @return 样式缓存中样式属性相同的HSSFCellStyle
	 */
	public HSSFCellStyle getStyleFromStyleMap(HSSFCellStyle style) {
		// The key is built from the attribute values. Cells with equal attributes share one
		// workbook style, which keeps the workbook's style count small.
		String attributes = getStyleAttributes(style);
		HSSFCellStyle exitStyle = this.styleMap.get(attributes);

		if (exitStyle == null) {
			exitStyle = wb.createCellStyle();
			// The cached style is a clone, because callers pass the shared object from
			// getDefaultStyle, which the next call resets and reuses.
			exitStyle.cloneStyleFrom(style);
			this.styleMap.put(attributes, exitStyle);
		}

		return exitStyle;
	}

	/*
	 * 设置非合并区域样式
	 */
	protected void setNonRegionStyle() {
		try {
			int excelRowIndex;
			BillFormColumn2 columnModel = null;
			IUnitType unitType = null;
			// 用于设置表格非合并区域的样式
			for (int i = top; i < rows; i++) {
				BillFormRow2 rowModel = this.model.getRowByIndex(i);
				if (rowModel.isVisible()) {
					if (rowModel.getDefHeight() > 0) {
						// The row exists: exportCellValue created it, or it was already in the
						// sheet, for the same bill rows.
						excelRowIndex = rowMap.get(i);
						HSSFRow hssfRow = this.sheet
								.getRow((short) excelRowIndex);
						// The Excel column is looked up in colMap, as when the values were written.
						int j = 0;
						while (j < selectedcols.size()) {
							Integer mappedCol = colMap.get(selectedcols.get(j));
							// Columns missing from colMap (hidden, zero width or left of left)
							// have no Excel cell and are skipped.
							HSSFCell hssfCell = mappedCol == null ? null : hssfRow
									.getCell(mappedCol.shortValue());
							if (hssfCell != null) {
								int billColIndex = selectedcols.get(j);
								HSSFCellStyle style = getDefaultStyle();
								BillFormCell2 cellModel = null;

								if (rowModel != null) {
									cellModel = rowModel
											.getCell((short) billColIndex);
									columnModel = this.model
											.getColumnByIndex(billColIndex);
									unitType = this.model.getCellUnitType(
											cellModel, columnModel);
								}
								// Merged cells are left to setRegionStyle, which styles a whole
								// region from its head cell.
								if (cellModel != null
										&& !cellModel.isMerged()
										&& columnModel._visible
										&& style != null) {

									// 设置边框（位标志：1左 2上 4右 8下）
									BillFormBorderInfo borderInfo = cellModel
											.getBorderInfo();
									if (!cellModel.isMerged()
											&& borderInfo != null) {
										if ((borderInfo.border & 1) != 0) {
											style
													.setBorderLeft((short) borderInfo.leftWidth);
										}
										if ((borderInfo.border & 4) != 0) {
											style
													.setBorderRight((short) borderInfo.rightWidth);
										}
										if ((borderInfo.border & 2) != 0) {
											style
													.setBorderTop((short) borderInfo.topWidth);
										}
										if ((borderInfo.border & 8) != 0) {
											style
													.setBorderBottom((short) borderInfo.bottomWidth);
										}
									}
									/*
									 * 设置字体
									 */
									HSSFFont hssfFont = getHSSFFont(i,
											billColIndex);
									if (hssfFont != null) {
										style.setFont(hssfFont);
									}

									Color backColor = cellModel.getBackColor();

									// 设置cell的背景颜色
									if (backColor != null) {
										style
												.setFillForegroundColor(getHSSFColor(backColor));
										style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
									}

									/*
									 * 设置对齐方式
									 */
									if (unitType.getHorizontalAlignment() >= 0) {
										if (getHSSFHAlignment(model,
												columnModel, cellModel) != 0) {
											style
													.setAlignment((short) getHSSFHAlignment(
															model, columnModel,
															cellModel));
										} else {
											style
													.setAlignment(HSSFCellStyle.ALIGN_LEFT);
										}
									} else {
										style
												.setAlignment(HSSFCellStyle.ALIGN_LEFT);
									}
									
									// For vertical alignment, a negative model value gives
									// centered; any other value is passed through
									// getHSSFVAlignment unchanged.
									if (unitType.getVerticalAlignment() >= 0) {
										style
												.setVerticalAlignment((short) getHSSFVAlignment(
														model, columnModel,
														cellModel));
									} else {
										style
												.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
									}

									// Wrapping is on for every styled cell, so long captions grow
									// downward within the fixed column width.
									style.setWrapText(true);

									if (hssfCell != null) {
										hssfCell
												.setCellStyle(getStyleFromStyleMap(style));
									}
								}
							}

							j++;
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Runtime failures are passed through BKException.dealEx, so callers see the
			// application's own exception type.
			throw BKException.dealEx(e);
		}

	}

	/*
	 * 设置合并区域的样式
	 */

	protected void setRegionStyle() {
		IUnitType unitType = null;
		BillFormColumn2 column2 = null;
		for (int i = 0; i < regionList.size(); i++) {
			// Each entry holds the Excel first row, first column, last row and last column, then
			// the bill row and column of the head cell.
			int[] region = regionList.get(i);
			// The head cell supplies the font, color, alignment, borders and number format used
			// for every cell of the region.
			BillFormCell2 cell2 = this.model.getCell(region[4], region[5]);
			column2 = this.model.getColumnByIndex(region[5]);
			unitType = this.model.getCellUnitType(cell2, column2);
			BillFormBorderInfo borderInfo = cell2.getBorderInfo();
			int rowFrom = region[0];
			int colFrom = region[1];
			int rowTo = region[2];
			int colTo = region[3];

			HSSFCellStyle style = getDefaultStyle();
			// 设置字体
			HSSFFont font = getHSSFFont(region[4], region[5]);
			if (font != null) {
				style.setFont(font);
			}
			// 设置cell的背景颜色
			if (cell2.getBackColor() != null) {
				style.setFillForegroundColor(getHSSFColor(cell2.getBackColor()));
				style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			}

			if (unitType.getHorizontalAlignment() >= 0) {
				style.setAlignment((short) getHSSFHAlignment(this.model,
						column2, cell2));

			} else {
				style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			}
			// 设置垂直对齐
			if (unitType.getVerticalAlignment() >= 0) {
				style.setVerticalAlignment((short) getHSSFVAlignment(this.model,
						column2, cell2));
			} else {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			}
			if (borderInfo != null) {
				// 设置边框（位标志：1左 2上 4右 8下）
				if ((borderInfo.border & 1) != 0) {
					style.setBorderLeft((short) borderInfo.leftWidth);
				}
				if ((borderInfo.border & 4) != 0) {
					style.setBorderRight((short) borderInfo.rightWidth);
				}
				if ((borderInfo.border & 2) != 0) {
					style.setBorderTop((short) borderInfo.topWidth);
				}
				if ((borderInfo.border & 8) != 0) {
					style.setBorderBottom((short) borderInfo.bottomWidth);
				}
			}

			// Only merged regions receive a number format here; a value of -1 (non-numeric cell)
			// leaves the default format.
			short dataformat = this.getDataFormat(region[4], region[5]);
			if (dataformat > 0)
				style.setDataFormat(dataformat);

			style.setWrapText(true);
			HSSFRow regionRow;
			HSSFCell regionCell;
			// Cells that were never created (no caption written) are skipped, so parts of a region
			// may stay unstyled.
			for (int row = rowFrom; row <= rowTo; row++) {
				regionRow = this.sheet.getRow((short) row);
				for (int col = colFrom; col <= colTo; col++) {
					if (regionRow != null) {
						regionCell = regionRow.getCell((short) col);
						if (regionCell != null) {
							regionCell.setCellStyle(getStyleFromStyleMap(style));
						}
					}
				}
			}
		}
	}

	/**
	 * 根据java.awt.Color获取颜色索引，灰度色统一使用25%灰色
	 */
	public static short getHSSFColor(Color c) {
		// The conversion itself is done by ExportExcelForMultiPages.getHSSFColor, so both classes
		// map colors in the same way.
		return ExportExcelForMultiPages.getHSSFColor(c);
	}

	protected boolean isCellNumric(int rowIndex, int columnIndex) {
		boolean isNumric = false;
		IUnitType unitType = this.model.getCellUnitType(rowIndex, columnIndex);
		// A cell counts as numeric only when its unit type is the numeric text box control.
		if (unitType.getControlType() == EControlType.etNUMTEXTBOX) {
			isNumric = true;
		}
		return isNumric;
	}

	protected boolean isCellZeroString(int rowIndex, int columnIndex,
			String Caption) {
		IUnitNumText unitNum;
		IUnitType unitType = this.model.getCellUnitType(rowIndex, columnIndex);
		if (unitType != null
				&& unitType.getControlType() == EControlType.etNUMTEXTBOX) {
			// unitType不为空并且是数值类型的
			unitNum = (IUnitNumText) unitType;
			if (unitNum != null) {
				// The caption is compared with the unit's zero string ignoring case; non-numeric
				// cells always give false.
				return Caption.equalsIgnoreCase(unitNum.getZeroString());
			}
		}
		return false;
	}

	protected short getFontColor(int rowIndex, int columnIndex) {
		// -1 means "no color"; getHSSFFont treats it as such.
		short color = -1;
		IUnitType unitType = this.model.getCellUnitType(rowIndex, columnIndex);
		if (unitType != null
				&& unitType.getControlType() == EControlType.etNUMTEXTBOX) {
			double value = VariantConvertor.toDouble(this.model.getValueAt(
					rowIndex, columnIndex));
			// Negative numbers get red, but a cell fore color, checked next, overrides that.
			if (value < 0) {
				// 负数字体红色
				color = HSSFColor.RED.index;
			}
		}
		BillFormCell2 cell = this.model.getCell(rowIndex, columnIndex);
		if (cell.getForeColor() != null)
			color = getHSSFColor(cell.getForeColor());
		return color;
	}

	/*
	 * 获取字体样式，可能需要修改的地方
	 */
	protected HSSFFont getHSSFFont(int rowIndex, int columnIndex) {
		BillFormColumn2 columnConfig = this.model.getColumnByIndex(columnIndex);
		BillFormCell2 cellConfig = this.model.getCell(rowIndex, columnIndex);
		Font font = cellConfig.getFont(columnConfig, null);
		short color = getFontColor(rowIndex, columnIndex);

		// Returning null lets the caller keep the default font when there is nothing to change.
		if (font == null && color < 0) {
			return null;
		}

		// 根据输入的各种字体属性组合成一个字符串，用来hash
		String key = "";
		if (color < 0) {
			// Short.MAX_VALUE (0x7FFF) is the value of POI's HSSFFont.COLOR_NORMAL, used both as
			// the key part and as the font color when none was found.
			color = Short.MAX_VALUE;
		}
		if (font != null) {
			// Division binds before concatenation, so the key holds size/1.31 as a double: italic
			// false, bold true, size 12 and no color give "falsetrue" then about 9.16, then
			// "_32767".
			key = "" + font.isItalic() + font.isBold()
					+ (short) ((int) font.getSize2D()) / 1.31 + "_" + color;
		} else {
			key = "default_" + color;
		}

		if (this.fontMap.get(key) == null) {
			synchronized (fontMap) {
				HSSFFont f = wb.createFont();
				f.setFontName("宋体");
				if (font != null) {

					// 字号按1.31换算
					f
							.setFontHeightInPoints((short) (int) (font
									.getSize2D() / 1.31));
					f.setItalic(font.isItalic());// 斜体
					if (font.isBold()) {
						f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// 加粗体
					}
				}
				f.setColor(color);

				fontMap.put(key, f);
			}
		}

		return this.fontMap.get(key);
	}

	protected String createDataFormatString(IUnitNumText unitNumText) {
		// E.g. grouping on with scale 2 gives "#,##0.00"; grouping off with scale 0 gives "#0".
		String dataFormat = "#0";
		if (unitNumText.getGroupingUsed()) {
			dataFormat = "#,##0";
		}
		if (unitNumText.getScale() > 0) {
			dataFormat = dataFormat + ".";
			for (int i = 0; i < unitNumText.getScale(); i++) {
				dataFormat = dataFormat + "0";
			}
		}
		return dataFormat;
	}

	protected short getDataFormat(int rowIndex, int columnIndex) {
		short dataformat = -1;
		IUnitType unitType = this.model.getCellUnitType(rowIndex, columnIndex);
		if (unitType != null
				&& unitType.getControlType() == EControlType.etNUMTEXTBOX) {
			if (unitType != null) {
				HSSFDataFormat format = wb.createDataFormat();
				String formatStr = this
						.createDataFormatString((IUnitNumText) unitType);
				// A built-in Excel format index is used when one matches; otherwise the string is
				// registered as a custom format in this workbook.
				dataformat = HSSFDataFormat.getBuiltinFormat(formatStr);
				if (dataformat < 0) {
					dataformat = format.getFormat(formatStr);
				}
			}
		}
		// -1 is returned for cells that are not numeric text boxes.
		return dataformat;
	}

	/*
	 * UnitType中的水平对齐方式常量转化为Excel中的水平对齐常量
	 */
	public static int getHSSFHAlignment(BillFormTableModel2 model,
			BillFormColumn2 column2, BillFormCell2 cell2) {
		// Model values 2, 0 and 4 map to left, center and right; any other value, including
		// negatives, returns 0.
		int align = 0;
		IUnitType unitType = model.getCellUnitType(cell2, column2);
		if (unitType.getHorizontalAlignment() >= 0) {
			switch (unitType.getHorizontalAlignment()) {
			case 2:
				align = HSSFCellStyle.ALIGN_LEFT;
				break;
			case 0:
				align = HSSFCellStyle.ALIGN_CENTER;
				break;
			case 4:
				align = HSSFCellStyle.ALIGN_RIGHT;
				break;
			default:
				break;
			}
		}
		return align;
	}

	/*
	 * UnitType中的垂直对齐方式常量转化为Excel中的垂直对齐常量
	 */
	public static int getHSSFVAlignment(BillFormTableModel2 model,
			BillFormColumn2 column2, BillFormCell2 cell2) {
		// Model values 0, 1 and 3 map to center, top and bottom; any other value returns 0.
		int valign = 0;
		IUnitType unitType = model.getCellUnitType(cell2, column2);
		if (unitType.getVerticalAlignment() >= 0) {
			switch (unitType.getVerticalAlignment()) {
			case 0:
				valign = HSSFCellStyle.VERTICAL_CENTER;
				break;
			case 1:
				valign = HSSFCellStyle.VERTICAL_TOP;
				break;
			case 3:
				valign = HSSFCellStyle.VERTICAL_BOTTOM;
				break;
			default:
				break;
			}
		}
		return valign;
	}

	/*
	 * 保存文件到服务器硬盘
	 */
	public void writeExcel() throws Throwable {
		String fileName = "";
		// fileOutURL must have been set through setFileOutURL; ".xls" is appended unless the name
		// already ends with it.
		fileName = this.fileOutURL.trim();

		if (!fileName.endsWith(".xls")) {
			fileName += ".xls";
		}

		FileOutputStream out = null;
		try {
			/*
			 * 导出路径不存在时新建目录
			 */
			File parentDir = new File(fileName).getParentFile();
			// Missing parent directories are created so that FileOutputStream can open the path.
			if (parentDir != null && !parentDir.exists()) {
				parentDir.mkdirs();
			}

			out = new FileOutputStream(fileName);
			wb.write(out);
		} finally {
			// The stream is closed in finally, also when wb.write fails.
			if (out != null)
				out.close();
		}

		// Only in the web middle-tier mode is the written file handed to
		// AttachmentUtil.writeWebCommand.
		if (App.isWebMid()) {
			AttachmentUtil.writeWebCommand(new File(fileName));
		}
	}

	/*
	 * 获取合并的区域，同时记录到regionList中
	 */
	protected Region getMergedRegion(BillFormRow2 row2, BillFormColumn2 column2,
			BillFormCell2 cell2) {
		BillFormMergeInfo mergeInfo = cell2.getMergeInfo();
		// Only the head cell of a merge produces a region; the other cells of the merge return
		// null.
		if (cell2.isMergedHead() && mergeInfo != null
				&& mergeInfo.isMergedHead()) {
			int[] billRegion = new int[6];
			int row1;
			int col1;

			row1 = row2.getModelIndex();
			// Model indexes of the row and column are used as map keys, not the loop indexes.
			col1 = column2.getModelIndex();
			billRegion[4] = row1;
			billRegion[5] = col1;

			// All four corners must be mapped. E.g. a head at bill row 5, column 2 with row flag 2
			// and column flag 3 needs rows 5 and 6 and columns 2 and 4; if one is hidden, no merge
			// is made.
			if (this.rowMap.get(row1) != null
					&& this.colMap.get(col1) != null
					&& this.rowMap.get(row1 + mergeInfo.getMergedRowFlag() - 1) != null
					&& this.colMap.get(col1 + mergeInfo.getMergedColumnFlag()
							- 1) != null) {
				int rowFrom = this.rowMap.get(row1);
				int colFrom = this.colMap.get(col1);
				int rowTo = this.rowMap.get(row1
						+ mergeInfo.getMergedRowFlag() - 1);
				int colTo = this.colMap.get(col1
						+ mergeInfo.getMergedColumnFlag() - 1);

				billRegion[0] = rowFrom;
				billRegion[1] = colFrom;
				billRegion[2] = rowTo;
				billRegion[3] = colTo;
				regionList.add(billRegion);

				Region region = new Region((short) rowFrom, (short) colFrom,
						(short) rowTo, (short) colTo);

				return region;
			}
		}
		return null;
	}

	protected String getStyleAttributes(HSSFCellStyle style) {

		if (style != null) {
			// The values are joined without separators; the result is the styleMap key.
			StringBuffer buf = new StringBuffer();
			buf.append(style.getBorderTop());
			buf.append(style.getBorderBottom());
			buf.append(style.getBorderLeft());
			buf.append(style.getBorderRight());
			buf.append(style.getFillBackgroundColor());
			buf.append(style.getFillForegroundColor());
			buf.append(style.getAlignment());
			buf.append(style.getVerticalAlignment());
			buf.append(style.getWrapText());
			buf.append(style.getFontIndex());
			buf.append(style.getFillPattern());
			buf.append(style.getDataFormat());
			return buf.toString();
		} else {
			return null;
		}
	}

	protected HSSFCellStyle getDefaultStyle() {
		// 判断是否有默认格式的cellstyle
		HSSFCellStyle style = styleMap.get("Default");
		if (style == null) {
			style = wb.createCellStyle();
			this.styleMap.put("Default", style);
		}
		if (style != null) {
			style.setBorderTop(HSSFCellStyle.BORDER_NONE);
			style.setBorderBottom(HSSFCellStyle.BORDER_NONE);
			style.setBorderLeft(HSSFCellStyle.BORDER_NONE);
			style.setBorderRight(HSSFCellStyle.BORDER_NONE);
			style.setFillBackgroundColor(HSSFColor.AUTOMATIC.index);
			style.setAlignment(HSSFCellStyle.ALIGN_GENERAL);
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
			style.setWrapText(false);
			HSSFFont font = this.fontMap.get("default");
			if (font != null)
				style.setFont(font);
			style.setFillPattern(HSSFCellStyle.NO_FILL);
		}
		return style;
	}

	protected void setRowMap() {
		int excelRowIndex = 0;

		// Rows at or after top that are visible with a positive height get consecutive Excel
		// indexes, e.g. with top 1 and bill row 2 hidden: 1→0, 3→1, 4→2.
		for (int billRowIndex = top; billRowIndex < rows; billRowIndex++) {
			BillFormRow2 row2 = this.model.getRowByIndex(billRowIndex);
			if (row2.isVisible()) {
				if (row2.getDefHeight() > 0) {
					rowMap.put(billRowIndex, excelRowIndex);
					excelRowIndex++;
				}
			}
		}
	}

	protected void setColMap() {
		int excelColIndex = 0;

		// Same scheme for columns from left: only visible columns with a positive width are
		// numbered, starting at 0.
		for (int billColIndex = left; billColIndex < columns; billColIndex++) {
			BillFormColumn2 column2 = this.model.getColumnByIndex(billColIndex);
			if (column2._visible) {
				if (column2._width > 0) {
					colMap.put(billColIndex, excelColIndex);
					excelColIndex++;
				}
			}
		}
	}

	protected void setSelectedColumns() {
		// 目标列，在select的基础上再进行选择
		// 如果本身有选择的列。并且是单据导出的数据
		// 把选择的列加入作为目标列
		if (colList.size() > 0 && isExport) {
			for (int i = 0; i < colList.size(); i++) {
				selectedcols.add(colList.get(i));
			}
		} else if (colList.size() > 0 && !isExport) {
			// 非单据模板导出，在所有的列中减去被选择的列
			for (int i = left; i < columns; i++) {
				boolean selected = false;
				for (int j = 0; j < colList.size(); j++) {
					if (i == colList.get(j)) {
						selected = true;
						break;
					}
				}
				if (!selected)
					selectedcols.add(i);
			}
		} else {
			// 没有选择列则加入所有的列
			for (int i = left; i < columns; i++) {
				selectedcols.add(i);
			}
		}
	}

	/*
	 * 设置导出表格顶部
	 */
	public void setTop(int value) {
		// Affects the row loops of export and styling; rowMap was built with the top value at
		// construction.
		this.top = value;
	}

	/*
	 * 设置导出表格的左边界
	 */
	public void setLeft(int value) {
		// Affects the column loops; colMap was built with the left value at construction.
		this.left = value;
	}

	/*
	 * 设置导出的列
	 */
	public void setExportColumns(int column) {

		// Columns left of left are ignored; the others are used only by a later setSelectedColumns
		// call, so this must come before export.
		if (column >= this.left)
			this.colList.add(column);
	}

	/**
	 * 是否单据导出操作
	 * 
	 * @param isExport
	 *            the isExport to set
	 */
	public void setIsExport(boolean isExport) {
		// Decides whether setExportColumns columns are the ones exported (true) or the ones left
		// out (false).
		this.isExport = isExport;
	}

	/**
	 * @param fileOutURL
	 *            导出路径
	 */
	public void setFileOutURL(String fileOutURL) {
		// Needed before writeExcel or exportData; the directory part is created when writing if it
		// does not exist.
		this.fileOutURL = fileOutURL;
	}

}
