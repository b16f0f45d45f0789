/*
 * Formula function that returns the byte size at the path in params[0] as a Double. A file gives
 * its length, and a directory gives the recursive sum of every file beneath it, added up as
 * double.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;

/**
 * 获取路径下所有文件大小的函数
 * 参数：
        1. 文件或目录路径
 * 输出：
        1. 总大小，使用double数值型，单位是字节
 *      2. 如果为文件，返回文件大小；
 *      3. 如果为目录，返回目录中所有文件大小。
 *
 */
public final class FileSizeFunction implements com.vellelia.myerp.mid.IMidFunctionImpl
{
	
	@SuppressWarnings("unused")
	private FileSizeFunction(WebFormula webFormulaImpl)
	{
		
	}
	
	/**
	 * 当前只支持一个参数，路径
	 */
	public Object eval(MBillContext ctx, String name, Object[] params)
	{
		// params must hold at least one element, or this index throws.
		String path = VarUtil.toString(params[0]);
		File directory = new File(path);
        double size = 0;
        if (directory.isDirectory())
        {
            size = this.sumFileSizes(directory);
        }
        else
        {
            // A missing path also lands here, and File.length gives 0 for it, so the result is
            // 0.0.
            size = directory.length();
        }
        return Double.valueOf(size);
	}

	// 获取所有文件大小
	private double sumFileSizes(File directory)
	{
		double size = 0;
        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be listed, so that subtree counts as 0
        // instead of failing the whole sum.
        if (files == null)
        {
            return size;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                size += this.sumFileSizes(file);
            }
            else
            {
                size += file.length();
            }
        }
        return size;
    }
}
