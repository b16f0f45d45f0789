/*
 * Draws a JFreeChart over the grid and can export it as JPEG bytes. The constructor registers the
 * object as a data listener on the grid's model, so when a changed cell lies inside the data
 * cube's range, fireRefresh rebuilds the chart through the current creator. ensureCreator gets
 * that creator from ChartTypeRegistry for a chart type. The text getters turn the cube's bindings
 * into strings: for binding type 0 they join cell or index lists, and for type 1 they return
 * stored spec strings. paint draws the chart at its grid bounds shifted by the scroll offset, then
 * lets the base class add the frame and handles.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.dev.base.IChartCreator;
import com.vellelia.myerp.dev.base.IChartCreatorFactory;
import com.vellelia.myerp.dev.base.IChartDataCube;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;

import unnamed.CellIdList;
import unnamed.ChartTypeRegistry;

public class GridEmbeddedChart extends IGridEmbeddable implements IGridDataListener
{
    /**
     * Last chart built by fireRefresh. It stays null until a creator exists and a refresh has run,
     * and paint, renderJpeg and openInputStream then do nothing.
     */
    public JFreeChart chart = null;
    IChartCreator chartCreator = null;
    
    public IChartDataCube dataCube = null;
    /**
     * Compared by ensureCreator to decide whether to replace the creator. Only setChartType
     * changes it, so ensureCreator alone never updates it.
     */
    public int chartType = -1;

    private BillFormTableModel2 model = null;
    
    /**
     * One rectangle that paint rewrites on every call with the scroll-shifted bounds.
     */
    private Rectangle chartBounds = new Rectangle( -1, -1, -1, -1 );
    public GridEmbeddedChart(JBillFormGrid _grid)
    {
	// Registering here means later cell edits reach fireCellDataChanged without any further call.
	model = _grid.getModel();
	model.addDataListener(this);
    }
    
    public void setChartType(int _chartType)
    {
	chartType = _chartType;
    }
    
    public IChartDataCube getDataCube()
    {
	return dataCube;
    }
    
    public final int getBindingType()
    {
	// -1 stands for no cube. The cube's own type is returned unchanged.
	if ( dataCube != null )
	{
	    return dataCube.getBindingType();
	}
	else
	{
	    return -1;
	}
    }
    
    @Override
    public final EControlType getControlType()
    {
	return EControlType.etCHART;
    }
    
	
    public void fireRefresh()
    {
	
	// With no creator this keeps the previous chart. The creator may return a chart built from the
	// current dataCube, which may be null.
	if (chartCreator!=null)
	{
	    chart = chartCreator.crateChart(chartType,dataCube);
	}
	
	
    }
    
    public boolean ensureCreator(int _chartType)
    {
	boolean b = false;
	// Returns true only when the creator was replaced. The new creator can be null if no factory
	// is registered for _chartType.
	if ( chartCreator == null || chartType!=_chartType)
	{
	    chartCreator = createChartCreator(_chartType);
	    b=true;
	}
	return b;
    }
    
    /**
     * 根据图表类型创建图表生成器，找不到对应工厂时返回 null。
     */
    private static IChartCreator createChartCreator(int _chartType)
    {
	IChartCreator chartCreator = null;
	IChartCreatorFactory f = null;
	// A registry miss leaves chartCreator null and no factory is called.
	if ( ( f = ChartTypeRegistry.getCreatorFactory(_chartType) ) != null )
	{
	    chartCreator = f.createChartCreator(_chartType);
	}
	return chartCreator;
    }
    /* (non-Javadoc)
     * @see com.vellelia.myerp.billform.grid2.IGridEmbeddable#paint(java.awt.Graphics, int, int, boolean)
     */
    @Override
    public final void paint( Graphics g, int deltaX, int deltaY,boolean isFocus )
    {
	if ( chart != null )
	{
	    if ( bounds != null )
	    {
		// Bounds are in whole-grid pixels. Subtracting the deltas maps them onto the visible area:
		// bounds.x 300 with deltaX 120 draws at x 180.
		chartBounds.x = bounds.x - deltaX;
		chartBounds.y = bounds.y - deltaY;
		chartBounds.width = bounds.width;
		chartBounds.height = bounds.height;
		chart.draw((Graphics2D)g,chartBounds );
	    }
	}
	// Called after the chart is drawn so the frame and handles appear on top of it. With a null
	// chart only the frame and handles are drawn.
	super.paint(g, deltaX, deltaY, isFocus);
    }

    
    public final String getValueRangeText()
    {
	String vrt = "";
	if ( dataCube != null )
	{
	    switch ( dataCube.getBindingType())
	    {
		case 0:
		    // The cast requires any cube reporting type 0 or 1 to be a GridBindingDataCube;
		    // otherwise ClassCastException is thrown.
		    GridBindingDataCube cr_dc = (GridBindingDataCube)dataCube;
		    String out="";
		    // Cells in a list are joined as "row,column" with ":", and lists are joined with ";".
		    // Lists {(1,2),(1,3)} and {(4,0)} give "1,2:1,3;4,0".
		    for (CellIdList list:cr_dc.categoryCellSpans)
		    {
			String line="";
			for (CellID c:list.cells)
			{
			    line = line + c.rowIndex + "," +c.columnIndex + ":";
			}
			if (!line.isEmpty())
			{
			    line=line.substring(0,line.length()-1);
			}
			out = out + line + ";";
		    }
		    // Drops the trailing ";". A single empty list gives ";", which this turns into "".
		    if (!out.isEmpty())
		    {
			out = out.substring(0,out.length()-1);
		    }
		    vrt = out;
		    break;
		case 1:
		    GridBindingDataCube cn_dc = (GridBindingDataCube)dataCube;
		    vrt = cn_dc.categorySpec;
		    break;
		default:
		    break;
	    }
	}
	return vrt;
    }
    
    public final String getCategoryRangeText()
    {
	String crt = "";
	if ( dataCube != null )
	{
	    switch ( dataCube.getBindingType())
	    {
		case 0:
		    GridBindingDataCube cr_dc = (GridBindingDataCube)dataCube;
		    String out="";
		    // Same format as getValueRangeText, built from seriesCellSpans.
		    for (CellIdList list:cr_dc.seriesCellSpans)
		    {
			String line="";
			for (CellID c:list.cells)
			{
			    line = line + c.rowIndex + "," +c.columnIndex + ":";
			}
			if (!line.isEmpty())
			{
			    line=line.substring(0,line.length()-1);
			}
			out = out + line + ";";
		    }
		    if (!out.isEmpty())
		    {
			out = out.substring(0,out.length()-1);
		    }
		    crt = out;
		    break;
		case 1:
		    GridBindingDataCube cn_dc = (GridBindingDataCube)dataCube;
		    crt = cn_dc.seriesSpec;
		    break;
		default:
		    break;
	    }
	}
	return crt;
    }
    public final String getSeriesIndexText()
    {
	String out = "";
	if ( dataCube != null )
	{
	    switch ( dataCube.getBindingType())
	    {
		case 0:
		    GridBindingDataCube cr_dc = (GridBindingDataCube)dataCube;
		    String line="";
		    // Indexes are joined with commas: [0,2,5] gives "0,2,5", and an empty array gives "".
		    for (int i:cr_dc.categoryIndexes)
		    {
			line = line + i+",";
		    }
		    if (!line.isEmpty())
		    {
		        line=line.substring(0,line.length()-1);
		    }
		    out = line;
		    break;
		case 1:
		    GridBindingDataCube cn_dc = (GridBindingDataCube)dataCube;
		    out = cn_dc.categoryIndexSpec;
		    break;
		default:
		    break;
	    }
	}
	return out;
    }
    public final String getCategoryIndexText()
    {
	String out = "";
	if ( dataCube != null )
	{
	    switch ( dataCube.getBindingType())
	    {
		case 0:
		    GridBindingDataCube cr_dc = (GridBindingDataCube)dataCube;
		    String line="";
		    for (int i:cr_dc.seriesIndexes)
		    {
			line = line + i+",";
		    }
		    if (!line.isEmpty())
		    {
		        line=line.substring(0,line.length()-1);
		    }
		    out = line;
		    break;
		case 1:
		    GridBindingDataCube cn_dc = (GridBindingDataCube)dataCube;
		    out = cn_dc.seriesIndexSpec;
		    break;
		default:
		    break;
	    }
	}
	return out;
    }
    
    public final String getChartTitle()
    {
	
	return dataCube != null?dataCube.getTitle():"";
    }
    public final String getCategoryLabel()
    {
	return dataCube != null?dataCube.getCategoryLabel():"";
    }
    public final String getSeriesLabel()
    {
	return dataCube != null?dataCube.getSeriesLabel():"";
    }
    public final boolean isSeriesInRow()
    {
	// Defaults to true when there is no cube or its binding type is neither 0 nor 1.
	if (dataCube!=null
		&& (dataCube.getBindingType()==0
		  ||dataCube.getBindingType()==1
		  )
	   )
	{
	    GridBindingDataCube cube = (GridBindingDataCube)dataCube;
	    return cube.seriesInRow;
	}
	else
	{
	    return true;
	}
    }
    
    public final void setSeriesInRow2( boolean b )
    {
	if (dataCube!=null
		&& (dataCube.getBindingType()==0
		  ||dataCube.getBindingType()==1
		  )
	   )
	{
	    GridBindingDataCube cube = (GridBindingDataCube)dataCube;
	    // The setting is silently ignored for other binding types or a null cube.
	    cube.setSeriesInRow(b);
	}
    }
    
    
    public void attachModel(BillFormTableModel2 _model)
    {
	// Refreshes at once so the chart reflects the new model. This does not register a listener on
	// _model.
	model = _model; 
	fireRefresh();
    }
    
    public void detachModel()
    {
	// With model null, fireCellDataChanged stops refreshing, although this object stays registered
	// with the model it was built with.
	model = null;
    }

    /**
     * 数据单元改变时，若该单元在图表的数据范围内则刷新图表。
     */
    @Override
    public void fireCellDataChanged(int row, int column)
    {
	if ( model!=null && dataCube!=null && dataCube.isInRange(row,column) )
	{
	    fireRefresh();
	}
    }
    
    
    private byte[] renderJpeg(int width, int height)
    {
	byte[] b = null;
	if (chart!=null)
	{
	    // An RGB image without alpha suits the ImageIO JPEG writer. The result is null if there is
	    // no chart or the write fails.
	    BufferedImage bi = chart.createBufferedImage(width,height,BufferedImage.TYPE_INT_RGB,null);
	    System.out.println("Chart Image Type = "+bi.getType());
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    try
	    {
		ImageIO.write(bi,"jpg",os);
		b=os.toByteArray();
	    }
	    catch ( IOException e )
	    {
		e.printStackTrace();
	    }
	    finally
	    {
		try
		{
		    os.close();
		}
		catch ( IOException e )
		{
		    e.printStackTrace();
		}
	    }
	}
	return b;
    }

    
    /* (non-Javadoc)
     * @see com.vellelia.myerp.billform.grid2.IGridEmbeddable#toBytes()
     */
    @Override
    public byte[] toBytes()
    {
	byte[] b = null;
	// The image is rendered at the current bounds size in pixels, so setBounds must have been
	// called first.
	b=renderJpeg(bounds.width,bounds.height);
	return b;
    }
    
    @Override
    public final InputStream openInputStream()
    {
	InputStream is=null;
	// Returns null when no chart has been built yet.
	if (chart!=null)
	{
	    byte[] b = null;
	    b=toBytes();
	    is = new ByteArrayInputStream(b);
	}
	return is;
    }

    /**
     * Returned by getKey. It is public and set by callers.
     */
    public String key = null;
    /* (non-Javadoc)
     * @see com.vellelia.myerp.billform.grid2.IGridEmbeddable#getKey()
     */
    @Override
    public final String getKey()
    {
	return key;
    }
    
    /**
     * Not read anywhere in this class.
     */
    public Object tag = null;
    
}
