/*
 * Serves bill data to the print engine through the report data-source interface, reading
 * everything from one bill context: its bill document, its environment and its expression
 * evaluator. Detail lines come from walking the row set of the first detail field found, while
 * header values and formulas are read or evaluated one at a time. Stored item indexes are shown as
 * their captions in both paths, and failures become the error message text in the printed cell
 * instead of propagating. The remaining interface methods return fixed values.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.MAPConfigUtil;
import com.vellelia.myerp.mid.web.util.MAPExpUtil;
import com.vellelia.myerp.print2.util.CellDataDefInfo;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.OutsideCellStorage;
import com.vellelia.myerp.print2.util.PrintDetailData;
import com.vellelia.myerp.print2.util.PrintDetailDataRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报表数据来源接口实现
 */
public final class BillReportDataSource implements IReportDataSource
{
	/**
	 * Set once in the constructor; every data method reads from it.
	 */
	private MBillContext context;

	public BillReportDataSource(MBillContext context)
    {
		this.context = context;
	}

	@Override
	public final PrintDetailData getDetailFieldValue(List dataDefs, String fieldSection, boolean passHide)
    {
        // Each data definition becomes one cell, in list order, of every detail line. The row set
        // is chosen lazily from the first definition that resolves to a bill field, and later
        // field definitions read their columns from that same row set.
        BillDocument billDoc = this.context.getBillDoc();
        PrintDetailData detailData = new PrintDetailData();

        int rowNo = 1;
        BKRowSet rowSet = null;
        // The index bound caps output at 100000 lines; normally the loop ends when rowNo passes
        // the row set size or when no row set was found.
        for (int index = 0; index <= 99999; index++)
        {
            PrintDetailDataRow row = new PrintDetailDataRow(index);

            for (Iterator iterator = dataDefs.iterator(); iterator.hasNext();)
            {
                try
                {
                    CellDataDefInfo dataDefInfo = (CellDataDefInfo) iterator.next();
                    BillMetaField metaField;
                    if ((metaField = billDoc.getMetaTable().MetaFields.Item(dataDefInfo.dataDefContent)) == null)
                    {
                        // Definitions that name no bill field are literals when their type is 1
                        // and are otherwise evaluated as expressions from their extra content;
                        // they repeat on every line.
                        if (dataDefInfo.dataDefType == 1)
                        {
                            row.add(dataDefInfo.dataDefContent);
                        }
                        else
                        {
                            row.add(VariantConvertor.toString(MAPExpUtil.evaluate(this.context, dataDefInfo.dataDefExtContent)));
                        }
                    }
                    else
                    {
                        // The row set is positioned on row 1 only the first time it is resolved;
                        // the loop tail moves it to each later row.
                        if (rowSet == null && (rowSet = billDoc.getRst(metaField.getDBLocation())) != null)
                        {
                            rowSet.bkUpdateBatch();
                            rowSet.bkBeforeFirst();
                            rowSet.absolute(rowNo);
                        }

                        if (rowSet != null)
                        {
                            String value = metaField.getDBColumnName();
                            // A position the row set reports as first or last yields an empty cell
                            // rather than a column value.
                            if (!rowSet.bkIsFirst() && !rowSet.bkIsLast())
                            {
                                String cellValue = rowSet.bkGetString(value);
                                // Fields with an item key store an index, so a numeric value is
                                // truncated to int and replaced by its caption: "2.0" becomes
                                // index 2 and then the caption of item 2.
                                if (!StringUtil.isBlankOrNull(metaField.getItemKey()) && StringUtil.isNumeric(cellValue))
                                {
                                    int itemIndex = Double.valueOf(cellValue).intValue();
                                    cellValue = VariantConvertor.toString(MAPConfigUtil.getCaption(this.context.getEnv(), metaField, itemIndex));
                                }

                                // A column named RowNo, in any case, prints the 1-based line
                                // counter instead of the stored value.
                                if ("RowNo".equalsIgnoreCase(value))
                                {
                                    row.add("" + rowNo);
                                }
                                else
                                {
                                    row.add(cellValue);
                                }
                            }
                            else
                            {
                                row.add("");
                            }
                        }
                        else
                        {
                            row.add("");
                        }
                    }
                }
                catch (Throwable e)
                {
                    // A failing cell holds the exception message, and the remaining definitions of
                    // the line are still filled.
                    row.add(e.getMessage());
                    DebugUtil.error(e);
                }
            }

            detailData.addLine(row);
            // Without a row set the definitions produce exactly one line.
            if (rowSet == null)
            {
                break;
            }
            try
            {
                rowNo++;
                // With bkSize 3, lines are built for rows 1, 2 and 3; rowNo then becomes 4 and the
                // loop stops.
                if (rowNo <= rowSet.bkSize())
                {
                    if (rowSet != null)
                    {
                        rowSet.absolute(rowNo);
                    }
                }
                else
                {
                    break;
                }
            }
            catch (Throwable e)
            {
                DebugUtil.error(e);
                // An error while moving to the next row returns the lines built so far.
                return detailData;
            }
        }

        return detailData;
	}

	/**
	 * 根据字段Key获取单据值
	 *
	 * @param fieldKey
	 * @param pageNumber
	 * @param pageCount
	 * @return
	 */
	@Override
	public final String getInterfaceFieldValue(String fieldKey, int pageNumber, int pageCount)
	{
		String fieldValue;
		BillMetaField metaField;
		try
		{
			// Header values use the same caption translation as detail cells, and any failure
			// returns the exception message as the printed value.
			fieldValue = VariantConvertor.toString(this.context.getBillDoc().GetFieldValueByKey(fieldKey));
			if ((metaField = this.context.getBillDoc().getMetaTable().MetaFields.Item(fieldKey)) != null && !StringUtil.isBlankOrNull(metaField.getItemKey()) && StringUtil.isNumeric(fieldValue))
			{
				int itemIndex = Double.valueOf(fieldValue).intValue();
				fieldValue = VariantConvertor.toString(MAPConfigUtil.getCaption(this.context.getEnv(), metaField, itemIndex));
			}

			return fieldValue;
		}
		catch (Throwable e)
		{

			return e.getMessage();

		}
	}

	/**
	 * 根据公式获取单据值
	 *
	 * @param fieldFormula
	 * @param t
	 * @param pageNumber
	 * @param pageCount
	 * @return
	 */
	@Override
	public final String getInterfaceFieldNameByFormula(String fieldFormula, String t, int pageNumber, int pageCount)
	{
		try
		{
			// The formula is evaluated against the bill context; the type argument and page
			// numbers do not affect the result.
			String r = VariantConvertor.toString(MAPExpUtil.evaluate(this.context, fieldFormula));
			return r;
		}
		catch (Throwable e)
		{

			return e.getMessage();

		}
	}

	/**
	 * 根据字段key获取客户化样式信息
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public final boolean getWYSIWYGInfo(String fieldKey, RefParameter pageNumber, ArrayList pageCount, ArrayList cellBorder)
	{
		// Reports success without filling the supplied lists.
		return true;

	}

	/**
	 * 生成报表外围单元格信息
	 */
	@Override
	public final boolean getWYSIWYGCellInfo(int startRow, int startColumn, int endRow, int endColumn, int sheetName, OutsideCellStorage fontInfo)
	{

		// Always false; no outside cell information is produced.
		return false;

	}

	///////////////以下为未实现////////////////////////
	@Override
	public final List getExpandField(String fieldName, String tableKey)
	{

		return null;

	}

	@Override
	public final List getExpandFieldTitle(String fieldName, String tableKey)
	{

		return null;

	}

	@Override
	public final ArrayList getExpandSrcFlds()
	{

		return null;

	}

	@Override
	public final ArrayList getExpandTarFlds()
	{

		return null;

	}

	@Override
	public final boolean isExpand()
	{

		return false;

	}

	@Override

	public final boolean isCellVisible(String fieldName)
	{

		return false;

	}

	@Override
	public final Boolean evalInterfaceFormula(String token, String rowKey, int recordIndex, int pageIndex)
	{

		return null;

	}

	@Override
	public final String getInterfaceFormulaValue2(String rowKey, String key, int recordIndex, int pageIndex)
	{

		return null;

	}

	@Override
	public final List getExpandField(String oid)
	{
		return null;

	}

	@Override
	public final List getExpandFieldTitle(String oid)
	{
		return null;

	}

	@Override
	public final void setPrintFieldKey(String fieldKey)
	{

	}

	@Override
	public final InputStream getImageByFormula(String fomula, String cellId)
	{
		return null;

	}

	@Override
	public final InputStream getImageByPath(String path, String cellId)
	{
		return null;
	}

	@Override
	public final void resetRow(int beginRow)
	{

	}

	@Override
	public final InputStream getChartByKey(String chartKey, int pageNumber, int pageCount)
	{
		return null;
	}

	@Override
	public final String getConfigPath(Env env)
	{
		// The environment argument is not used; the path comes from the shared bundle.
		return SharedBundle.getConfigPath("");
	}

	@Override
	public final Object getInterfaceFieldObjectByFormula(String key, String fieldValueFormula, int recordIndex, int pageIndex)
	{
		return null;
	}

}
