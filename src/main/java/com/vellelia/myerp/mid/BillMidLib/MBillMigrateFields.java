/*
 * Holds the ordered mapping of source fields to target columns used to migrate bill data, and
 * turns that mapping into SQL text. analysis loads the mapping from MigrateConfig into the list
 * and decides whether each source row's transaction direction must be applied, and if so how. The
 * column generators (getBalanceFlds, getSumFlds, getSourceFldsSQL) walk the list in order and emit
 * expressions through pGenMgtSrcFld. Each of those calls records the source sub-table it reads via
 * addSourceField, so getSourceTable only yields a join clause after a generator has run.
 * releaseSubTables resets that shared sub-table state and the cached group and data strings at the
 * start of every generator, and the bal* helpers build column lists for balance tables.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.ReDimUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.dispatch.TransUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class MBillMigrateFields implements Serializable
{    
	private static final long serialVersionUID = 1L;
	
	/**
	 * SourceMetaTable, TargetMetaTable and MigrateConfig must be assigned before analysis runs,
	 * which dereferences the last two; a null SourceMetaTable makes analysis skip the direction
	 * setup.
	 */
	public BillMetaLinkedTable SourceMetaTable;	
    public BillMetaLinkedTable TargetMetaTable;
    public BillMetaBillMgt MigrateConfig;    
    /**
     * Direction state filled by analysis: when SourceDirectionExist is true the sign of a data
     * field is decided per row from the column named in SourceDrctFldName, otherwise
     * SourceDirection is a single value for the whole source.
     */
    public EBillTransDirection SourceDirection;
    public Boolean SourceDirectionExist = false;
    public BillMetaField SourceDirectionField;
    public String SourceDrctFldName;
    
    /**
     * Copies made by pClone, so giving them a generated Source leaves the matching list entry
     * unchanged.
     */
    public MBillMigrateField Period;
	public MBillMigrateField PeriodGroupField;
    
    /**
     * List order fixes the column order of every SQL list this class builds, so matching source
     * and target lists stay aligned.
     */
    private ArrayList<MBillMigrateField> mCol;
    /**
     * Rebuilt from scratch by analysis4Balance, getBalanceFlds and getSumFlds; the period field
     * also lands in GrpFlds.
     */
    public ArrayList<MBillMigrateField> GrpFlds;
    public ArrayList<MBillMigrateField> DataFlds;

    // 用于源单据的源表
    private BillMetaFieldCollection[] maSubTables;
    /**
     * Highest DBLocation registered so far, which is also the array length.
     */
    private Integer mlSubTablesCount;
    /**
     * Start out null and become empty strings once releaseSubTables runs; getSourceFldsSQL fills
     * them only for sum targets.
     */
    private String msSourceGroupFields, msTargetGroupFields, msTargetDataFields;
    
    public MBillMigrateFields(){
    	mCol = new ArrayList<>(); 
    	maSubTables = new BillMetaFieldCollection[0]; 
        mlSubTablesCount = 0;
    }

    /**
     * An optional first argument of true puts the new entry at the front by swapping in a fresh
     * list, so a list obtained earlier from values() no longer tracks mCol.
     */
    public MBillMigrateField addNew(Boolean... args)
    { 
    	Boolean bInsert = false;
    	if(StringUtil.len(args) > 0)
    		bInsert = args[0];
        MBillMigrateField o = new MBillMigrateField();
        if (bInsert)
        {            
        	ArrayList<MBillMigrateField> temp = new ArrayList<>();
            temp.add(o);            
            temp.addAll(mCol);            
            mCol = temp;
        }
        else
        {
        	mCol.add(o); 
        }
        
        return o;
    }

    public void add(MBillMigrateField o)
    {
 	   	mCol.add(o);
    }

    public void remove(int vntIndex)
    { 
 	   	mCol.remove(vntIndex);
    }

    public MBillMigrateField item(Integer vntIndex)
    { 
	   	return mCol.get(vntIndex);
    }

    @SuppressWarnings("unused")
	private void initialize(){ 
    	mCol = new ArrayList<>();  
    }

    private void clear(){ 
    	mCol.clear(); 
    }
    
    /**
     * Returns the live list, so changes through it alter the mapping directly.
     */
    public Collection<MBillMigrateField> values()
    {
    	return mCol;
    }
    
    public void analysis(Env env)
    	throws Throwable
    {    
    	RefParameter<String[]> asSrcKey = new RefParameter<>();
    	RefParameter<String[]> asDstKey = new RefParameter<>();
    	RefParameter<BillMetaField[]> aoSrcFld = new RefParameter<>(); 
	    RefParameter<BillMetaField[]> aoDstFld = new RefParameter<>();
	    RefParameter<BillMetaMgtField[]> aoDstMgtFld = new RefParameter<>();
    	
    	// getFieldKeys fills five parallel arrays, and entry i of each describes the same mapping;
    	// a count of zero means the target table has no mapping in this configuration.
    	int lCount = MigrateConfig.getFieldKeys(env, TargetMetaTable, asSrcKey, asDstKey, aoSrcFld, aoDstFld, aoDstMgtFld);
	    if(lCount == 0)
	    {
	    	throw new BKError(12345,"","The bill is not include in the migration.");
	    }
	    
	    // Rebuilding from an empty list lets analysis run more than once without duplicating
	    // entries.
	    clear();
	    
	    boolean bNeedDirection = false;	    
	    // Balance targets always need direction; other targets need it only when a mapped field is
	    // a direction field or the configuration flags it.
	    if(TargetMetaTable.TableType == EBillTableType.ebttBalance)
	    {
	    	bNeedDirection = true;	    	
	    }  
	    
	    for(int i = 0;i < lCount;i++)
	    {	    
	    	MBillMigrateField newObj = addNew();
	    	newObj.SourceFld = aoSrcFld.refValue[i];
	    	newObj.TargetFld = aoDstFld.refValue[i];
	    	newObj.MgtFld = aoDstMgtFld.refValue[i];	  
	    	
	    	if(newObj.TargetFld != null)
	    		newObj.Target = newObj.TargetFld.DBColumnName;
	    	
	    	// With no source field the raw source key is kept as Source, and the generators later
	    	// pass it to MBillMigrate.getDataSQL as a constant expression.
	    	if(newObj.SourceFld == null)
	    	{
	    		newObj.Source = asSrcKey.refValue[i];
	    	}
	    	
	    	// MgtFld must be non-null here and in every later loop over the list.
	    	if(newObj.MgtFld.IsDirectionField)
	    	{
	    		bNeedDirection = true;	    		
	    	}
	    }
	    
	    if(bNeedDirection == false)
	    {
	    	bNeedDirection = MigrateConfig.IsMgtDirectionField;
	    	
	    }
	    
	    if(SourceMetaTable == null)
	    	return;

	    if(bNeedDirection)
	    {
	    	// A plain bill carries one direction for all its rows; any other source table type is
	    	// treated as mixed, which requires a per-row direction column.
	    	if(SourceMetaTable.TableType == EBillTableType.ebttBill)
	    		SourceDirection = SourceMetaTable.getBillDirection();
	    	else
	    		SourceDirection = EBillTransDirection.ebtdAll;
	    		    	
	    	SourceDirectionExist = SourceDirection == EBillTransDirection.ebtdAll;	 
	    	if(SourceDirectionExist)
	    	{	    
	    		String sKey = MigrateConfig.DirectionFieldKey;
	    		
	    		// Returning here leaves SourceDirection at ebtdAll and turns SourceDirectionExist
	    		// off.
	    		if(sKey.equals("1") || sKey.equals("2"))
	    		{ // 固定取值方向
		    		SourceDirectionExist = false;
	    			return;
	    		}
	    		
	    		if((StringUtil.isBlankOrNull(sKey) == true) || (SourceMetaTable.MetaFields.exists(sKey) == false))
	    		{
	    			throw new BKError(12345,"",TransUtil.T(env, "单据迁移需要配置迁移方向,原单据:") + SourceMetaTable.Key + "," + TransUtil.T(env, "迁移表:") + TargetMetaTable.Key);
	    		}
	    		
	    		SourceDirectionField = SourceMetaTable.MetaFields.Item(sKey);	    		
	    		// The alias follows the same "d" + table index scheme that getSourceTable uses;
	    		// for example, a field at location 2 with column Dir gives "d2.Dir".
	    		SourceDrctFldName = "d" + SourceDirectionField.getDBLocation() + "." + SourceDirectionField.DBColumnName;
	    	}
	    }
    }
    
    /**
     * The period field is stored as Period and is still added to GrpFlds alongside the other
     * non-data fields.
     */
    public void analysis4Balance(Env env)
        	throws Throwable
    {
    	analysis(env);
    	
    	releaseSubTables();
    	DataFlds = new ArrayList<>();
    	GrpFlds = new ArrayList<>();
    	
    	for(MBillMigrateField oMFld : mCol)
    	{
    		if(oMFld.MgtFld.IsDataField)
    		{
    			DataFlds.add(oMFld);
    		}
    		else
    		{
    			if(oMFld.MgtFld.IsPeriodField)
    			{
    				Period = pClone(oMFld);
    			}
    			
    			GrpFlds.add(oMFld);
    		}
    	}
    }
    
    /**
     * mCol becomes null, so any later call that walks the list throws; after this the object is
     * only fit to be discarded.
     */
    public void release(){
    	DataFlds = null;
    	GrpFlds = null;
    	Period = null;
    	SourceMetaTable = null;	
   	    TargetMetaTable = null;
   	    MigrateConfig =null;    
   	    SourceDirectionField = null;
    	releaseSubTables();
    	
    	mCol = null;     
    }
    
    /**
     * Runs at the start of every column generator, so sub-tables registered by an earlier
     * generator do not leak into the next getSourceTable result.
     */
    public void releaseSubTables(){
    	if(mlSubTablesCount > 0)
        {
			for(int i=0; i< mlSubTablesCount; i++)
			{			
				if(maSubTables[i] != null)
		        {		
					maSubTables[i] = null;
				}
			}

			maSubTables = new BillMetaFieldCollection[0];
			mlSubTablesCount = 0;
        }
    	
    	// Resetting to empty strings lets getSourceFldsSQL append with += without a leading
    	// "null".
    	msSourceGroupFields = "";
        msTargetGroupFields = "";
        msTargetDataFields = "";
    }
    
    public String getTargetTable(){
    	return TargetMetaTable.getTableName(TargetMetaTable.GetTableCount());
    }
    
    /**
     * Target column names in list order, with the leading comma stripped by StringUtil.mid.
     */
    public String getTargetFldsSQL(){ 
    	
    	String s = "";
    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		s += "," + oMFld.Target;
    	}
    	
    	return StringUtil.mid(s,1);
    }
    
    /**
     * Shallow copy: the metadata objects stay shared, and only Source and Target can diverge from
     * the original.
     */
    private MBillMigrateField pClone(MBillMigrateField o)
    { 
    	 MBillMigrateField oRet = new MBillMigrateField();
         oRet.Source = o.Source;
         oRet.Target = o.Target;
         oRet.MgtFld = o.MgtFld;
         oRet.SourceFld = o.SourceFld;
         oRet.TargetFld = o.TargetFld;

         return oRet;	   
    }    
    
    /**
     * Fills three comma lists for balance targets and registers the source sub-tables for
     * getSourceTable. For a data field Amt, direction-apart yields "Amt_c,Amt_i,Amt_o,Amt_e" and
     * any other data field yields "Amt_c,Amt,Amt_e". The period field joins GrpFlds but neither
     * group string, while a period-group field goes into both.
     */
    public void getBalanceFlds(MBillContext context, RefParameter<String> sSourceGrpFlds, RefParameter<String> sTargetGrpFlds, RefParameter<String> sTargetDataFlds){
    	
    	releaseSubTables();
        
    	sSourceGrpFlds.refValue = "";
    	sTargetGrpFlds.refValue = "";
    	sTargetDataFlds.refValue = "";
    	
    	String s = "";
    	
    	DataFlds = new ArrayList<>();
    	GrpFlds = new ArrayList<>();

    	for(MBillMigrateField oMFld : mCol)
    	{    

    		if(oMFld.MgtFld.IsDataField)
    		{      
    			if(oMFld.MgtFld.IsDirectionApart)
    			{
                    //%_c体现发生金额,%_i体现发生入账金额,%_o体现发生出账金额, %_e体现期末余额
                    s = ",%_c,%_i,%_o,%_e";
    			}
    			else
    			{
                    s = ",%_c,%,%_e";
    			}
    			
    			sTargetDataFlds.refValue += StringUtil.replaceAll(s, "%", oMFld.Target);	            
    			DataFlds.add(oMFld);
            }
    		else
    		{        
    			if(oMFld.MgtFld.IsPeriodField)
    			{	        	
    				Period = pClone(oMFld);
			        // The clone gets the direction-aware source expression, which also registers
			        // its sub-table.
			        if(Period.SourceFld != null)
			        {
			        	Period.Source = pGenMgtSrcFld(Period);			        	
			        }
			    }
				else
				{
			   		if(oMFld.MgtFld.IsPeriodGroupField)
			   		{				        	
			       		PeriodGroupField = pClone(oMFld);
			       		if(PeriodGroupField.SourceFld != null)
			       		{
			       			PeriodGroupField.Source = pGenMgtSrcFld(PeriodGroupField);
			       		}
					}
					
			   		sTargetGrpFlds.refValue += "," + oMFld.Target;			        
				    if(oMFld.SourceFld != null)
				    {		            	
				    	s = pGenMgtSrcFld(oMFld);
				    }
				    else
				    {
				    	// A field without a source field needs TargetFld for its type, so its
				    	// constant is emitted in the target column's type.
				    	s = MBillMigrate.getDataSQL(context, oMFld.TargetFld.FieldType, oMFld.Source);			            
				    }
			        sSourceGrpFlds.refValue += "," + s;
				}				 
						
				GrpFlds.add(oMFld);
            }
    	}
		
    	sTargetDataFlds.refValue = StringUtil.mid(sTargetDataFlds.refValue,1);
    	if(sTargetGrpFlds.refValue.length() > 0)
    		sTargetGrpFlds.refValue = StringUtil.mid(sTargetGrpFlds.refValue,1);
    	if(sSourceGrpFlds.refValue.length() > 0)
    		sSourceGrpFlds.refValue = StringUtil.mid(sSourceGrpFlds.refValue,1);
    }
    
    /**
     * Same walk as getBalanceFlds, but data fields use their plain target names and period flags
     * are ignored, so every non-data field groups.
     */
    public void getSumFlds(MBillContext context, RefParameter<String> sSourceGrpFlds, RefParameter<String> sTargetGrpFlds, RefParameter<String> sTargetDataFlds){
    	
    	releaseSubTables();
        
    	sSourceGrpFlds.refValue = "";
    	sTargetGrpFlds.refValue = "";
    	sTargetDataFlds.refValue = "";
    	
    	String s = "";
    	
    	DataFlds = new ArrayList<>();
    	GrpFlds = new ArrayList<>();

    	for(MBillMigrateField oMFld : mCol)
    	{     
    		if(oMFld.MgtFld.IsDataField)
    		{      
    			sTargetDataFlds.refValue += "," + oMFld.Target;	            
    			DataFlds.add(oMFld);
            }
    		else
    		{
    			sTargetGrpFlds.refValue += "," + oMFld.Target;			        
				if(oMFld.SourceFld != null)
				{		            	
					s = pGenMgtSrcFld(oMFld);
				}
				else
				{
					s = MBillMigrate.getDataSQL(context, oMFld.TargetFld.FieldType, oMFld.Source);			            
				}            
		        sSourceGrpFlds.refValue += "," + s;
				 
				GrpFlds.add(oMFld);
            }
    	}
		
		sTargetDataFlds.refValue = StringUtil.mid(sTargetDataFlds.refValue,1);		
		sTargetGrpFlds.refValue = StringUtil.mid(sTargetGrpFlds.refValue,1);		
		sSourceGrpFlds.refValue = StringUtil.mid(sSourceGrpFlds.refValue,1);
    }
    
    /**
     * Builds the SELECT list in list order. Each mapped source field gets its direction-aware
     * expression, and each constant becomes getDataSQL output. For sum targets, data fields are
     * wrapped in sum() and mapped group fields are cached for getSourceGroupFldSQL and
     * getTargetGroupFldSQL, while constants stay out of the group list.
     */
    public String getSourceFldsSQL(MBillContext context){
    	releaseSubTables();
    	    
	    String s = "";
	    String sRet = "";
	    String sOtherName = "";
	    int i = 0;
	    
	    for(MBillMigrateField oMFld : mCol)
	    {
	    	 if(oMFld.SourceFld != null)
	    		 s = pGenMgtSrcFld(oMFld);	 
	    	 else
	    	 {
	    		 s = MBillMigrate.getDataSQL(context, oMFld.TargetFld.FieldType, oMFld.Source);
	    		 
	    		 // For database type codes 2 and 5, each constant is aliased DATACONST_0,
	    		 // DATACONST_1 and so on, and the counter advances only on constants.
	    		 if(context.getDBType().intValue() == 2 || context.getDBType().intValue() == 5)
	    		 {
	    			 sOtherName = "DATACONST_" + i++;
	    			 s += " " + sOtherName;
	    		 }
	    	 }

             if((oMFld.SourceFld != null) && (TargetMetaTable.TableType == EBillTableType.ebttSum))
             {
                 if (oMFld.MgtFld.IsDataField)
                 {
                     s = "sum(" + s + ")";
                     msTargetDataFields += "," + oMFld.Target;
                 }
                 else
                 {
                     msSourceGroupFields += "," + s;
                     msTargetGroupFields += "," + oMFld.Target;
                 }
             }
	         
	         sRet += "," + s;
	     }

	    msSourceGroupFields = (msSourceGroupFields.length() > 0) ? StringUtil.mid(msSourceGroupFields, 1) : msSourceGroupFields;
        msTargetGroupFields = (msTargetGroupFields.length() > 0) ? StringUtil.mid(msTargetGroupFields, 1) : msTargetGroupFields;
        msTargetDataFields = (msTargetDataFields.length() > 0) ? StringUtil.mid(msTargetDataFields, 1) : msTargetDataFields;


        return StringUtil.mid(sRet, 1);
    }
    
    public String getSourceGroupFldSQL(){
    	return msSourceGroupFields;
    }
    
    public String getTargetGroupFldSQL(){
    	return msTargetGroupFields;
    }
    
    public String getTargetDataFldSQL(){
    	return msTargetDataFields;
    }
    
    /**
     * Grows maSubTables in addSourceField.
     */
    ReDimUtil<BillMetaFieldCollection> subTableResizer = new ReDimUtil<>();
    
    /**
     * Registers the table of a source field so getSourceTable joins it. The array grows before the
     * prime-table check, so a field from the prime table alone still makes mlSubTablesCount
     * nonzero and lets getSourceTable return the prime table. For example, a count of 1 and a
     * field at location 3 grow the array to 3 and fill slot 2.
     */
    public void addSourceField(BillMetaField oFld)
    {
    	int lTableIndex;

    	lTableIndex = oFld.getDBLocation();

        if (mlSubTablesCount < lTableIndex)
        {
        	maSubTables = subTableResizer.reDim(maSubTables, 1, lTableIndex, true);
            mlSubTablesCount = lTableIndex;
        }
        
        if(lTableIndex != MigrateConfig.PrimeTableIndex)
        {
        	if(maSubTables[lTableIndex - 1] == null)
        	{ 
        		maSubTables[lTableIndex - 1] = new BillMetaFieldCollection();
        	}
        	
        	// Duplicates are found by object identity, not by key, so two distinct field objects
        	// with the same key are both kept.
        	for(BillMetaField fld : maSubTables[lTableIndex - 1].values())
           	{
           		if(fld == oFld)
           		{ 
           			 return;
           		}
        	}
        	
        	maSubTables[lTableIndex - 1].Add(oFld);
        }
    }
    
    /**
     * Returns "d<location>.<column>" and registers the table. For a direction-affected data field,
     * a per-row direction gives " CASE WHEN <dir column>=<negative value> THEN -x ELSE x END", and
     * a fixed direction equal to the negative value gives "-x".
     */
    private String pGenMgtSrcFld(MBillMigrateField oMFld)
    {    
    	addSourceField(oMFld.SourceFld);
    	int lTblIndex = oMFld.SourceFld.getDBLocation();
    	
        String s;

        s = "d" + lTblIndex + "." + oMFld.SourceFld.DBColumnName;

        if(oMFld.MgtFld.IsDataField)
        {
        	if(oMFld.MgtFld.IsDirectionAffect)
        	{        		
        		EBillTransDirection eNDV = oMFld.MgtFld.NegativeDirectionValue;
        		
        		if(SourceDirectionExist)
        			s = " CASE WHEN " + SourceDrctFldName + "=" + eNDV + " THEN -" + s + " ELSE " + s + " END";        		
        		else if(SourceDirection.equals(eNDV))
        		{
        			s = "-" + s;
        		}
        	}
        	else
        	{
        		if(oMFld.MgtFld.IsDirectionField)
        		{
        		}
        	}
        }

        return s;
    }
    
    /**
     * Returns null when nothing is registered. Otherwise it starts from the prime table aliased
     * d<PrimeTableIndex> and left-joins each registered table on BillID as d<n>, matching the
     * aliases from pGenMgtSrcFld. The optional argument is a list of field keys, each wrapped in
     * semicolons, and a table whose registered fields are all listed is left out.
     */
    public String getSourceTable(EnumDBType dbType, String... args)
    {    
    	String sInvalidFld = "";
    	
    	if(StringUtil.len(args) > 0)
    		sInvalidFld = args[0];
    	
        if (mlSubTablesCount == 0)
            return null;

        String sPrime = "d" + MigrateConfig.PrimeTableIndex;
        String s = SourceMetaTable.getTableName(MigrateConfig.PrimeTableIndex) + " "+ sPrime;

        for (int i = 0; i < mlSubTablesCount; i++)
        {
            if (maSubTables[i] != null)
            {
            	if(sInvalidFld.equals("") || (!sInvalidFld.equals("") && pSubTableValuable(dbType, sInvalidFld, maSubTables[i])))
                {
	                String sMinor = "d" + (i + 1);
	                s += " left join ";
	
	                // A table that can hold several rows per bill goes through pGetSubJoin so the
	                // join does not multiply prime rows.
	                if (SourceMetaTable.IsSingleTable(i + 1) == false)
	                {
	                    s += pGetSubJoin(dbType, maSubTables[i], SourceMetaTable.getTableName(i + 1), sPrime, sMinor);
	                }
	                else
	                {
	                	s += SourceMetaTable.getTableName(i + 1) + " " + sMinor + " on " + sPrime + "." + "BillID" + "=" + sMinor + "." + "BillID";
	                }
                }
            }
        }

        return s;
    }

    /**
     * Returns true once one field key is absent from the list; for example, ";A;B;" with fields A
     * and C gives true because of C, and an empty collection gives false.
     */
    private boolean pSubTableValuable(EnumDBType dbType, String sInvalidFld, BillMetaFieldCollection col)
    {
        // col默认不可能为null，所以跳过.
    	for(BillMetaField oFld : col.values())
        {
            if(sInvalidFld.indexOf(";" + oFld.Key +";") == -1)
            {
                return true;
            }
        }

        return false;
    }

    // 取子表, 取billid,dtlid最小的值
    private String pGetSubJoin(EnumDBType dbType, BillMetaFieldCollection oSubTables, String sTableName, String sPrime, String sMinor)
    {
        String sColumns = "BillID";

        for(BillMetaField oFld : oSubTables.values())
        {
            sColumns +=  "," + oFld.DBColumnName;
        }

        if (dbType == EnumDBType.edbtSQLServer)
        {
            return "(select "+sColumns+" from " + sTableName + " where ("+"convert(varchar(255),"+"BillID"+")+','+"+"convert(varchar(255),"+"BillDtlID"+")) in (select "+"convert(varchar(255),"+"BillID"+")+','+convert(varchar(255),"+"min("+"BillDtlID"+")) from " + sTableName + " group by "+"BillID"+")) " + sMinor + " on " + sPrime + "." + "BillID" + "=" + sMinor + "." + "BillID";
        }
        else
        {
            return "(select "+sColumns+" from " + sTableName + " where ("+"BillID"+","+"BillDtlID"+") in (select "+"BillID"+",min("+"BillDtlID"+") from " + sTableName + " group by "+"BillID"+")) " + sMinor + " on " + sPrime + "." + "BillID" + "=" + sMinor + "." + "BillID";
        }
    }
    
    /**
     * The deep clone keeps the caller's target table intact while fields outside the mapping are
     * removed, and the loop runs backwards so each removal leaves the indices still to visit
     * unchanged.
     */
    public BillMetaLinkedTable getTargetMetaTableMin() throws CloneNotSupportedException
    {    
    	BillMetaLinkedTable oTbl = (BillMetaLinkedTable)TargetMetaTable.deepClone();
    	
    	BillMetaFieldCollection oFlds = new BillMetaFieldCollection();

    	//将显示单据中存在的fld加入oFlds中，便于oTbl移除未在oFlds中存在的Fld
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		oFlds.Add(oMFld.TargetFld);
    	}
    	
    	BillMetaField oFld = null;

    	// oTbl中移除oFlds中不存在的fld
        for(int i=oTbl.MetaFields.Count()-1; i>=0; i--)
        {
        	oFld = oTbl.MetaFields.Item(i);
            if (oFlds.exists(oFld.Key) == false)
            {
            	oTbl.MetaFields.Remove(oFld.Key);
            }
        }
        
        return oTbl; 
    }

    /**
     * Includes both ordinary group fields and period-group fields.
     */
    public String balGrpFlds(){
	
    	String s = "";
    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsPeriodGroupField || oMFld.MgtFld.IsGroupField)
    		{
    			s += "," + oMFld.Target;     
    		}
    	}
    	
    	return StringUtil.mid(s,1);
    }
    
    public String balPrdGrpFlds(){
	
    	String s = "";
    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsPeriodGroupField)
    		{
    			s += "," + oMFld.Target;    	
    		}
    	}
    	
    	return StringUtil.mid(s,1);
    }

    public String balDataFlds(){
    	String s = "";
    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField)
    		{
    			s += "," + oMFld.Target;    	
    		}
    	}	    
	    
	    return StringUtil.mid(s,1);
    }
    
    /**
     * Lists the same columns, in the same order, as the sTargetDataFlds output of getBalanceFlds.
     */
    public String balTgtDataFlds(){ 
    	
    	String s = "";
    	String sTemp = "";
    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField)
    		{
    			if(oMFld.MgtFld.IsDirectionApart)
        		{
    				sTemp = ",%_c,%_i,%_o,%_e";
        		}
    			else
    			{
    				sTemp = ",%_c,%,%_e";
    			}
    			
    			s += StringUtil.replaceAll(sTemp, "%", oMFld.Target);
    		}
    	}
    	
    	return StringUtil.mid(s, 1);
    }
    
    /**
     * Lines up column for column with balTgtDataFlds, putting each field's _e column in the _c and
     * _e slots and 0 in the movement slots; for Amt, direction-apart gives "Amt_e,0,0,Amt_e" and
     * any other data field gives "Amt_e,0,Amt_e".
     */
    public String balTgtDataFldsData0(){ 
    	
    	String s = "";
    	String sTemp = "";
    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField)
    		{
    			if(oMFld.MgtFld.IsDirectionApart)
        		{
    				sTemp = ",%_e,0,0,%_e";
        		}
    			else
    			{
    				sTemp = ",%_e,0,%_e";
    			}
    			
    			s += StringUtil.replaceAll(sTemp, "%", oMFld.Target);
    		}
    	}
    	
    	return StringUtil.mid(s, 1);
    }
    
    /**
     * balDataFldsDrtApt and balDataFldsDrtNApt split the data fields by IsDirectionApart, and each
     * balHas variant reports whether its list would be non-empty.
     */
    public String balDataFldsDrtApt(){
    	
    	String s = "";
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField && oMFld.MgtFld.IsDirectionApart)
    		{
    			s += "," + oMFld.Target;    	
    		}
    	}	    
	    
	    return StringUtil.mid(s, 1);
    }
    
    public boolean balHasDataFldsDrtApt(){
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField && oMFld.MgtFld.IsDirectionApart)
    		{
	    		return true;
    		}
    	}	    
	    
	    return false;
    }
    
    public String balDataFldsDrtNApt(){
    	
    	String s = "";    	
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField && (oMFld.MgtFld.IsDirectionApart == false))
    		{
    			s += "," + oMFld.Target;    	
    		}
    	}	    
	    
	    return StringUtil.mid(s, 1);
    }
    
    public boolean balHasDataFldsDrtNApt(){
    	for(MBillMigrateField oMFld : mCol)
    	{    
    		if(oMFld.MgtFld.IsDataField && (oMFld.MgtFld.IsDirectionApart == false))
    		{
	    		return true;
    		}
    	}	    
	    
	    return false;
    }
    
    public int count(){
    	return mCol.size();
    	
    }	
}
