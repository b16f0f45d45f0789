/*
 * Holds a bill form's settings. loadFromBytes decodes them from a byte array, and equals compares
 * two instances field by field. loadFromBytes reads a fixed sequence of values from an
 * ObjectInputStream. The hasHeader and hasDataSource flags decide whether the header text and the
 * two maps are present in that sequence. The two key:value texts are also parsed by parseIntMap
 * into maps with upper-cased keys and integer values. A stream that ends early keeps every field
 * read before the end.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

/**
 * 表单设置：从字节数组读取，并按各字段比较是否相等。
 */
public final class BillFormSettings2 
{
    String formKey;//表单键
    private String formName;//表单名
    private String formTitle;//表单标题
    private String formCode;//表单代码
    private Date createDate;//表单创建日期
    private String creator;//创建人
    private String modifier;//修改人
    int width;
    int height;
    private boolean hasHeader;//是否含有表头
    private String headerText;//表头文本
    private int columnCount;//列数目
    
    private boolean hasDataSource;//是否有数据源
    private HashMapKeyIgnoreCase dataSourceMap; //数据源map
    private HashMapKeyIgnoreCase fieldMap; //字段map
    boolean showSummary; //显示摘要
    boolean showTotal; //显示合计
    boolean showFilter; //显示筛选
    boolean showRowNo;  //显示行号栏
    boolean autoOpen; //自动打开
    private String uiKey; //UI键
    int tabIndex; //所在页签的下标
    private int port; //端口
    private int threadCount; //线程数
    String billType; 
    String sheetName ="";
    private int pageSize =0;
    
    private boolean autoSave = false;
	/** 由 fieldMapText 解析出的映射，键为大写 */
	HashMap fieldMapIndex = null;
	/** 形如 key:value;key:value 的文本 */
	private String fieldMapText = "";

	/** 由 dataSourceText 解析出的映射，键为大写 */
	HashMap dataSourceIndex = null;

	/** 形如 key:value;key:value 的文本 */
	private String dataSourceText = "";

    /**
     * Fields keep their defaults until loadFromBytes fills them, so most String fields start out
     * null.
     */
    BillFormSettings2() {
    }

    /**
     * 从字节数组读取各项设置；数据提前结束时保留已读到的值并返回 true。
     */
    public final boolean loadFromBytes(byte[] hex) {
        // Reads are positional, so the order below must match the order in which the bytes were
        // written; reading one field fewer or more shifts every later value.
        try {
            ByteArrayInputStream sisObject = new ByteArrayInputStream(hex);
            // The constructor reads the stream header outside the inner try, so an array too short
            // for the header goes to the outer catch and is rethrown instead of returning true.
            ObjectInputStream inputStream = new ObjectInputStream(sisObject);
            try {
                this.formKey    = inputStream.readUTF();
                this.formName   = inputStream.readUTF();
                this.formTitle  = inputStream.readUTF();
                this.formCode   = inputStream.readUTF();
                this.createDate = SerializeUtil.readJavaUtilDate(inputStream);
                this.creator    = inputStream.readUTF();
                this.modifier   = inputStream.readUTF();

                this.width  = inputStream.readInt();//width
                this.height = inputStream.readInt();//height
                this.hasHeader = inputStream.readBoolean();//表头
                
                // Header text is present in the stream only when the flag is true; otherwise
                // headerText keeps its previous value.
                if (this.hasHeader) {
                    
                    this.headerText = inputStream.readUTF();//表头文本
                }
                
                this.columnCount   = inputStream.readInt();//列数目
                this.hasDataSource = inputStream.readBoolean();//是否有数据源
                // Both maps are present only when the flag is true; otherwise they keep their
                // previous values.
                if (this.hasDataSource) {
                    
                    this.dataSourceMap = SerializeUtil.readObjectHashMapIgnoreCaseI(inputStream);
                    this.fieldMap      = SerializeUtil.readObjectHashMapIgnoreCaseI(inputStream);
                }
                this.showSummary = inputStream.readBoolean();
                this.showTotal   = inputStream.readBoolean();
                this.showFilter  = inputStream.readBoolean();
                this.showRowNo   = inputStream.readBoolean();
                this.uiKey = inputStream.readUTF();
                

                this.tabIndex    = inputStream.readInt();
                this.port        = inputStream.readInt();
                // A stored port of 0 becomes 38888, and equals then compares the adjusted value.
                if(port==0){this.port=38888;}//默认端口
                this.threadCount = inputStream.readInt();
                // A thread count of zero or below becomes 2; for example, -1 gives 2.
                if(threadCount<=0) {threadCount=2;}
                this.billType    = inputStream.readUTF();
                this.sheetName   = inputStream.readUTF();
                this.pageSize    = inputStream.readInt();
                this.autoOpen    = inputStream.readBoolean();
                
                this.fieldMapText  = inputStream.readUTF();
                // The raw text is kept as well, because equals compares the texts and not the
                // parsed maps.
                this.fieldMapIndex = parseIntMap(this.fieldMapText);
                this.dataSourceText  = inputStream.readUTF();
                this.dataSourceIndex = parseIntMap(this.dataSourceText);
                this.autoSave = inputStream.readBoolean();
                // 以下两项读出后不再使用
                inputStream.readInt();
                inputStream.readBoolean();
            } catch (EOFException e2) {
                return true;
            } finally {
                // The close runs before either return and before any IOException reaches the outer
                // catch.
                inputStream.close();
            }

            return true;
        } catch (IOException e) {
            // The original IOException is rethrown unchanged, and the caller does not have to
            // declare it; the throw keyword only satisfies the compiler, because sneakyThrow never
            // returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * 把 key:value;key:value 形式的文本解析为键大写、值为整数的映射；空文本返回 null。
     */
    private static HashMap parseIntMap(String str) {
        // Worked example: "a:1;B:2" gives {A=1, B=2}; keys are upper-cased, so "a:1;A:3" gives
        // {A=3}, where the later entry wins. Blank or null text gives null, not an empty map.
        HashMap collection = null;
        if (!StringUtil.isBlankOrNull(str)) {
            collection = new HashMap();
            String[] ncols = str.split(";");

            String current = null;
            String[] row   = null;

            for (String data : ncols) {
                row  = data.split(":");

                current=row[0].toUpperCase();
                collection.put(current, VariantConvertor.toInt(row[1]));
            }
        }
        return collection;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof BillFormSettings2)) {
            BillFormSettings2 factPropFile = (BillFormSettings2) obj;
            // headerText is compared only when hasHeader is true, and the maps only when
            // hasDataSource is true, using ObjectUtils.equals, which accepts nulls. The parsed
            // index maps are not compared; their source texts are.
            if (this.formKey.equals(factPropFile.formKey) //表单键
                    && this.formName.equals(factPropFile.formName)//表单名
                    && this.formTitle.equals(factPropFile.formTitle)//表单标题
                    && this.formCode.equals(factPropFile.formCode)//表单代码
                    && this.createDate.equals(factPropFile.createDate)//表单创建日期
                    && this.creator.equals(factPropFile.creator)//创建人
                    && this.modifier.equals(factPropFile.modifier)//修改人
                    && this.width == factPropFile.width && this.height == factPropFile.height
                    && this.hasHeader == factPropFile.hasHeader//表头
                    && (!this.hasHeader || this.headerText.equals(factPropFile.headerText))//无表头或表头文本相同
                    && this.columnCount == factPropFile.columnCount//列数目
                    && this.hasDataSource == factPropFile.hasDataSource//是否有数据源

                    && (!this.hasDataSource
                            || (ObjectUtils.equals(this.dataSourceMap, factPropFile.dataSourceMap)
                                    && ObjectUtils.equals(this.fieldMap, factPropFile.fieldMap)))
                    && this.showSummary == factPropFile.showSummary//显示摘要
                    && this.showTotal == factPropFile.showTotal//显示合计
                    && this.showFilter == factPropFile.showFilter//显示筛选
                    && this.showRowNo == factPropFile.showRowNo//显示行号栏
                    && this.uiKey.equals(factPropFile.uiKey)//UIKey
                     && this.tabIndex == factPropFile.tabIndex//页签下标
		            && this.port==factPropFile.port //端口
		            && this.threadCount==factPropFile.threadCount//线程数
		            && this.billType.equals(factPropFile.billType)
		            && this.sheetName.equals(factPropFile.sheetName)//SheetName
		            && this.pageSize==factPropFile.pageSize
		            && this.autoOpen==factPropFile.autoOpen//自动打开
		            && this.fieldMapText.equals(factPropFile.fieldMapText)
		            && this.dataSourceText.equals(factPropFile.dataSourceText)
		            && this.autoSave==factPropFile.autoSave//自动保存
                ) {
                return true;
            }
            return false;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
