package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Stack;

import javax.sql.RowSetMetaData;

public class MBillDoc implements IMidSubOperation {
	
	/**
	 * 生成树形结构
	 * @param dbm DBManager
	 * @param sTbl 档案名称
	 * @param sFilter 生成树形结构的条件;
	 *	比如sFilter = "code like '123%'"或sFilter = "id in (1,2,3)"，为空时生成所有结构
	 * @return 包含树形结构的记录集，列有id,code,name,tleft,tright,ParentID,level,treepath，按TreePath排序
	 * @throws Throwable 
	 */
	private static BKRowSet pGenTreestructure(DBManager dbm, String sTbl, String sFilter) throws Throwable
	{
		String sSQL;
		//从数据库取需要的部分
		if(sFilter.length()>0)
		{
			sSQL = "select id,tleft,tright from "+ sTbl +" where "+sFilter;
			BKRowSet rstParent = dbm.getResultSet(sSQL);
			rstParent.bkFirst();
			String sTempFilter="";
			
			while(!rstParent.bkIsAfterLast())
			{
				sTempFilter = sTempFilter +"(Tleft>="+ rstParent.bkGetInt("tleft")+" and TRight<="+rstParent.bkGetInt("TRight")+") or";
				rstParent.bkNext();
			}
			 sTempFilter=StringUtil.mid(sTempFilter,0,sTempFilter.length()-2);//去掉最后的or
			 sSQL = "select id,code,name,tleft,tright,PARENTID,\"LEVEL\",code as treepath from "+ sTbl +" where id<>-1 and "+sTempFilter+" order by \"LEVEL\"";
		}
		else//sFilter为空的时候得到所有数据
		{
			 sSQL = "select id,code,name,tleft,tright,PARENTID,\"LEVEL\",code as treepath from "+ sTbl +" where id<>-1 order by \"LEVEL\"";
		}
		BKRowSet rst = dbm.getResultSet(sSQL);
		rst.bkFirst();
		/* 
		 * 记录已按level由小到大排序
		 *     level为1的节点：treePath=\\code
		 *     非叶子节点的子节点：treePath=父节点的treePath+\\code
		 *     treepath用来排序
		 */
		while(!rst.bkIsAfterLast())
		{
		     if(rst.bkGetInt("tleft")+1!= rst.bkGetInt("tright"))
		     {  
		    	 
		            if(rst.bkGetInt("LEVEL")==1)//没有上级节点
		            	{
		                 rst.bkUpdateObject("TreePath","\\"+rst.bkGetObject("Code"));
		            	}
		              
		              String sTreePath=rst.bkGetString("treepath");
		              Integer nParentID=rst.bkGetInt("id");
		              String sBackRstBkmkStr = rst.getRowSetStatus();//备份当前的记录位置
			          rst.setFilter("ParentID="+nParentID);
			          if(rst.bkSize()>0)
			          {
			               while(!rst.bkIsAfterLast())  
			               {
			            	   rst.bkUpdateObject("TreePath", sTreePath+"\\"+rst.bkGetObject("Code"));
			            	   rst.bkNext();
			               }
			           }
			           rst.setRowSetStatus(sBackRstBkmkStr);
			     }
		       else if(rst.bkGetInt("LEVEL")==1)
		       {
		    	   rst.bkUpdateObject("TreePath", "\\"+rst.bkGetObject("Code"));
		       }
	 
	          rst.bkNext();
		}

	    rst.bkFirst();
	    rst.bkSort("TreePath ASC");//TreePath在字母排序是正确的结果        		
		return rst;
	}
	
	/**
	 * 生成合计值列表
	 * @param oMetaFlds 字段集
	 * @param oItemFld 档案字段
	 * @param oPropFld 分组字段
	 * @param bShowDtl 是否显示明细
	 * @param rstData 源数据行集
	 * @param rstDic 字典数据行集
	 * @param lLevel 汇总级别
	 * @param bHasNodeType 是否有节点类型
	 * @throws Throwable 
	 */
	private static void pBuildSubData(BillMetaFieldCollection oMetaFlds,BillMetaField oItemFld,BillMetaField oPropFld,Boolean bShowDtl,BKRowSet rstData,BKRowSet rstDic,Integer lLevel,Boolean bHasNodeType) throws Throwable
	{
		BillMetaFieldCollection oDicFlds=new BillMetaFieldCollection();
		BillMetaFieldCollection oDataFlds=new BillMetaFieldCollection();
		for (BillMetaField oFld : oMetaFlds.values())
		{
			if(oFld.CanSort && oFld.FieldType==EBillFieldType.ebftItemProp && oFld.getItemFieldKey().equalsIgnoreCase(oItemFld.Key))
			{
				oDicFlds.Add(oFld);
			}
			if (oFld.SubTotal)
			{
				oDataFlds.Add(oFld);
			}
		}
		//生成每项数据缓存
		Object[] vData=null;
		if (oDataFlds.Count() > 0)	//有合计数据字段存在，Level data1 data2...
		{
			vData=new Object[oDataFlds.Count() + 2];
			for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
			{
				vData[l] = 0;
			}
		}
         rstDic.bkFirst();	
         rstData.bkFirst();
         rstData.bkUpdateBatch();
         BKBookmark vBkmk = rstData.getBookMark();

		if(!bHasNodeType)
		{	
			pUnitRst(rstDic,rstData,oPropFld,oItemFld, oDicFlds,vBkmk);
			
			rstData.bkFirst();
			vData[0]=0;	//起始Level
			
			pRptEspecailSubData(rstData, oDataFlds, oPropFld, bShowDtl, vData,lLevel);
		}
		else
		{
			while (!rstDic.bkIsAfterLast())
			{
				String sDic = rstDic.bkGetString(oPropFld.getItemPropKey());
				rstData.bkFind(oPropFld.DBColumnName + "='" + sDic + "'", null, null, vBkmk.getI());
				if (rstData.bkIsAfterLast())	//没找到的加记录
				{
					rstData.bkInsertRow();
					rstData.bkUpdateObject(oItemFld.DBColumnName, rstDic.bkGetObject("id"));
					for (BillMetaField oFld : oDicFlds.values())
					{
						rstData.bkUpdateObject(oFld.DBColumnName, rstDic.bkGetObject(oFld.getItemPropKey()));
					}
				}
				else
				{
					rstData.bkUpdateObject(oItemFld.DBColumnName, rstDic.bkGetObject("id"));	//TODO:有多行数据时存在风险。
				}
	            rstDic.bkNext();
			}
			rstData.bkFirst();
			vData[0]="";
			pRptSubData(rstData, oDataFlds, oPropFld, bShowDtl, vData);
		}
		
	}
	

	//组织字典、明细数据集
	private static void pUnitRst(BKRowSet rstDic,BKRowSet rstData,BillMetaField oPropFld,
			BillMetaField oItemFld,BillMetaFieldCollection oDicFlds,BKBookmark vBkmk) throws Throwable
	{			
		RefParameter<BKRowSet> refRst = new RefParameter<BKRowSet>();
        BKRowSetUtil.RstCloneStruct(rstData, refRst, null, false);
        RowSetMetaData metadata = null;
        Integer lColumn = 0;
        BKRowSet rst=refRst.getValue();
		BKRowSetColumnProp[] columnProps={new BKRowSetColumnProp("Index", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("IsLeaf", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("inCondition", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("level", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("IsZero", java.sql.Types.INTEGER, 1)};
		rst.addRowSetColumn(columnProps);	
		Integer i=0;

		metadata = (RowSetMetaData)rst.getMetaData();
		lColumn = rst.getColumnCount();
		
		while(!rstDic.bkIsAfterLast())
		{
		    String sDic = rstDic.bkGetString(oPropFld.getItemPropKey());
		    rstData.setFilter(oPropFld.DBColumnName + "='" + sDic + "'");
		    if (rstData.bkIsAfterLast()) //没找到的加字典数据记录
		    {
		    	i=i+1;
		    	rst.bkInsertRow();
		    	
		    	for (Integer j = 1; j <= lColumn; j++)
		    	{
		    		if(metadata.getColumnType(j)==java.sql.Types.NUMERIC||metadata.getColumnType(j)==java.sql.Types.INTEGER)
		    		{
		    			rst.bkUpdateObject(j, 0);
		    		}
		    	}
		    	
		    	rst.bkUpdateObject(oItemFld.DBColumnName, rstDic.bkGetObject("id"));
	            for (BillMetaField oFld : oDicFlds.values())
	            {
	            	rst.bkUpdateObject(oFld.DBColumnName, rstDic.bkGetObject(oFld.getItemPropKey()));
	            }
	            rst.bkUpdateObject("incondition", 1);
	            rst.bkUpdateObject("level", rstDic.bkGetObject("level"));
	            rst.bkUpdateObject("index", i);
	            rst.bkUpdateObject("IsZero", 0);
	        }
		    else //找到的加数据明细
		    {
		        while(!rstData.bkIsAfterLast())
		        {
		        	i=i+1;
		        	BKRowSetUtil.InsertRstIntoRst(rstData, rst, null, null, null, true);
		        	rst.bkUpdateObject("incondition", 0);
		        	rst.bkUpdateObject("level", rstDic.bkGetObject("level"));
		        	rst.bkUpdateObject("index", i);
		        	rst.bkUpdateObject("IsZero", 0);
		            rstData.bkDeleteRow();
		            rstData.bkNext();
		        }
		    }
		    rstDic.bkNext();
		}
		rstData=rst;
		rstData.bkSort("index");
	}
	
	/**
	 * 生成合计值列表(特殊处理) 算法走的是层次树
	 * @param rst 源合计数据行集
	 * @param oDataFlds 需要生成合计数据的字段集
	 * @param oPropFld 分组字段
	 * @param bShowDtl 是否显示明细
	 * @param vData 需要生成合计数据存储的行数据
	 * @param lLevel 过滤汇总级别之后的明细记录
	 * @throws Throwable 
	 */
	private static void pRptEspecailSubData(BKRowSet rst,BillMetaFieldCollection oDataFlds, BillMetaField oPropFld,
			Boolean bShowDtl, Object[] vData,Integer lLevel) throws Throwable
	{

			Integer nDicLevel = rst.bkGetInt("level");
			
			Stack<Object[]>  cDataStack=new Stack<Object[]> ();

			rst.bkFirst();
			BigDecimal dData;
			Integer nNextLevel = 0;
			do
			{
				dData=BigDecimal.ZERO;
				if (!rst.bkIsAfterLast())
				{
					rst.bkNext();
					if(!rst.bkIsAfterLast() && !rst.bkIsBeforeFirst())
					{
						nNextLevel = rst.bkGetInt("level");
					}
					else
					{
						nNextLevel = 0;
					}
					rst.bkPrevious();

				}
				if (nDicLevel > (Integer) vData[0])	//Level比上一级大
				{
					//合计当前Level数据
					if (nDicLevel < nNextLevel)	//有下级节点
					{
						cDataStack.push(vData.clone());	//保存上一级数据
						vData[0] = rst.bkGetObject("level");
						vData[1]=rst.getBookMark();
						for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
						{
							Object v = rst.bkGetObject(((BillMetaField) oDataFlds.Item(l-2)).DBColumnName);
							vData[l] = BillHelper.isNumeric(v) ? v : 0;
							//如果全都是非数字的字符怎么办，不能按0过滤
							dData=dData.add(VarUtil.toBigDecimal(vData[l]).abs());

						}
						rst.bkUpdateObject("isLeaf", 1);	//Leaf=True
					}
					else
					{
						for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
						{
							Object v = rst.bkGetObject(((BillMetaField) oDataFlds.Item(l-2)).DBColumnName);
							if (BillHelper.isNumeric(v))
							{
								vData[l] = VarUtil.toBigDecimal(vData[l]).add(VarUtil.toBigDecimal(v));    		    		
							}
							dData=dData.add(BillHelper.isNumeric(v) ? VarUtil.toBigDecimal(v).abs() : BigDecimal.ZERO);
						}
						rst.bkUpdateObject("isLeaf", 0);


					}
					if(dData.signum() == 0)
					{
						rst.bkUpdateObject("IsZero", 1);
					}
					else
					{
						rst.bkUpdateObject("IsZero", 0);
					}
					//设置缩进根据树形结构
					String sSpace = "";
					if (cDataStack.size()> 0 )
					{
						sSpace = StringUtil.repeat(" ", (cDataStack.size() - 1) * 2);
					}

					rst.bkUpdateObject(oPropFld.DBColumnName,sSpace + rst.bkGetObject(oPropFld.DBColumnName));	//增加树形层次


					rst.bkNext();	//移到下一条记录

					if(!rst.bkIsAfterLast())
					{
						nDicLevel = rst.bkGetInt("level");
					}
					else
					{
						nDicLevel = 0;
					}
				}
				else	//Level与上一级同级或减小，合计数据保存并出栈vData
				{
					BKBookmark vBkmk = rst.bkIsAfterLast()? null: rst.getBookMark();
					rst.setBookMark((BKBookmark)vData[1]);  //回到上一级标题记录
					for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
					{
						rst.bkUpdateObject(((BillMetaField) oDataFlds.Item(l-2)).DBColumnName, vData[l]);
						dData=dData.add(VarUtil.toBigDecimal(vData[l]).abs());
					}
					if(dData.signum() == 0)
					{
						rst.bkUpdateObject("IsZero", 1);
					}
					else
					{
						rst.bkUpdateObject("IsZero", 0);
					}
					if (vBkmk!=null)
					{
						rst.setBookMark(vBkmk);
					}
					Object[] vData2 = vData;
					vData = (Object[])cDataStack.pop();	//出栈到上一级
					for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
					{
						vData[l] = VarUtil.toBigDecimal(vData[l]).add(VarUtil.toBigDecimal(vData2[l]));
						dData=dData.add(VarUtil.toBigDecimal(vData[l]).abs());
					}
					if(dData.signum() == 0)
					{
						rst.bkUpdateObject("IsZero", 1);
					}
					else
					{
						rst.bkUpdateObject("IsZero", 0);
					}
				}
			} while (!(nDicLevel == 0 && cDataStack.size() == 0));

	        if(rst.bkSize()>0)
	        {
	        	dData=BigDecimal.ZERO;
	        	rst.setBookMark(BKBookmark.valueOf(1) );
	        	for (Integer l = 0; l < oDataFlds.Count(); l++)
		        { 
		        	dData=dData.add(rst.bkGetBigDecimal(((BillMetaField) oDataFlds.Item(l)).DBColumnName).abs());
		        }
	        	if(dData.signum() == 0)
				{
					rst.bkUpdateObject("IsZero", 1);
				}
				else
				{
					rst.bkUpdateObject("IsZero",0);
				}
	        }
        //过滤明细
        rst.bkFirst();
        if (!bShowDtl)
        {
        	while(!rst.bkIsAfterLast())
        	{
        		if (rst.bkGetInt("level") > lLevel)
        		{
        			rst.bkDeleteRow(); //删除随着标题折叠非过滤数据
        		}
        		rst.bkNext();
        	}
        }
        else
        {
        	while(!rst.bkIsAfterLast())
        	{
        		if (rst.bkGetInt("level") > lLevel && rst.bkGetInt("incondition") == 1)
        			{
        				rst.bkDeleteRow();	//删除随着标题折叠过滤数据
        			}
        		rst.bkNext();
        	}
        }

        //合计
        BigDecimal[] vTotalData = null;
        if (oDataFlds.Count() > 0)
        {
        	vTotalData = new BigDecimal [oDataFlds.Count()];
        	Arrays.fill(vTotalData, BigDecimal.ZERO);
        }
       if(rst.bkSize()>0)
       {
    	   rst.bkFirst();
       }

		for(Integer lRst=1; lRst <= rst.bkSize();lRst++)
        {
        	if (rst.bkGetInt("level") == 1)
        	{
        		for (Integer lCount = 0; lCount < oDataFlds.Count(); lCount++)
            	{
        			Object vTotal = rst.bkGetObject(((BillMetaField) oDataFlds.Item(lCount)).DBColumnName);
        		    vTotal = BillHelper.isNumeric(vTotal)? vTotal : 0;
        		    vTotalData[lCount] = vTotalData[lCount].add(VarUtil.toBigDecimal(vTotal));
            	}
        	}
        	rst.bkNext();
        }
        if(rst.bkSize()>0)
        {
        	rst.bkInsertRow();//插入合计行
        	for (Integer lCount = 0; lCount < oDataFlds.Count(); lCount++)
        	{
        		rst.bkUpdateObject(((BillMetaField) oDataFlds.Item(lCount)).DBColumnName, vTotalData[lCount]);
        	}
        	rst.bkUpdateObject("Index", 0);
        	rst.bkUpdateObject("IsZero", 0);
        }
        rst.bkUpdateBatch();
       //过滤zero为1
        rst.setFilter("IsZero<>1");
        if(rst.bkSize()>0)
        {
        	rst.bkFirst(); 
        }
    }

	
}
