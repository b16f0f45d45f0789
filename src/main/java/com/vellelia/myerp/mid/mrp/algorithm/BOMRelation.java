/*
 * Represents one parent-to-child edge of a bill of materials with a quantity. Each side is
 * identified either by a combined "code:orderNo" id or by separate code and order number, and both
 * forms are filled in where the input allows. Each constructor throws for an edge whose two sides
 * are the same item.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

public class BOMRelation {
	
	
	/**
	 * Stays -1 only when the no-argument constructor is used.
	 */
	long RelationId=-1;
	String FatherCode;
	String FatherOrderNo;
	String SonCode;
	String SonOrderNo;
	String FatherId;
	String SonId;
	double Qty;
	
	/**
	 * Prints a message for type 0 or 1, then always throws a plain Exception whatever the type;
	 * other types print nothing.
	 */
	class MyExceptionGenerator
    {
            public void GenerateException(int type) throws Exception
            {
                switch (type)
                {
                    case 0:
                        System.out.println("父节点和子节点不能相同");
                        break;
                    case 1:
                        System.out.println("不能自己替换自己");
                        break;

                }
                throw new Exception();
            }
    }
	
	public BOMRelation(){}
	
	 @Override
	 public String toString() {
	   String s = "BOMRelation [FatherCode=" + FatherCode + ", FatherOrderNo="+ FatherOrderNo +", SonCode=" + SonCode + ", SonOrderNo="+ SonOrderNo + ", Qty=" + Qty +
	       "]";
	   return s;
	 }
	
    public BOMRelation(long _RelationId, String _fatherId, String _sonId, double _Qty) throws Exception
    {
        MyExceptionGenerator GenExp = new MyExceptionGenerator();
        if (_fatherId.equals(_sonId))
            GenExp.GenerateException(0);
            RelationId = _RelationId;
	        FatherId = _fatherId;
	        SonId = _sonId;
	        // An id splits into code and order number only when it has exactly one colon:
	        // "A100:PO7" gives A100 and PO7, while "A100" leaves both null.
	        String[] parts = _fatherId.split(":");
	        if(parts.length==2) {
		        FatherCode = parts[0];
		        FatherOrderNo = parts[1];
	        }
	        parts = _sonId.split(":");
	        if(parts.length==2) {
	        	SonCode= parts[0];
	        	SonOrderNo=parts[1];
	        }
	        Qty = _Qty;
    }
    
    public BOMRelation(long _RelationId, String _fatherCode, String _fatherOrderNo, String _sonCode,String _sonOrderNo, double _Qty) throws Exception {
        RelationId = _RelationId;
        FatherCode = _fatherCode;
        FatherOrderNo = _fatherOrderNo;
        SonCode = _sonCode;
        SonOrderNo =_sonOrderNo;
        Qty = _Qty;
        // Joining with a colon turns a null part into the text "null", so a missing order number
        // gives "A100:null".
        FatherId = FatherCode+":"+FatherOrderNo;
        SonId = SonCode+":"+SonOrderNo;
        MyExceptionGenerator GenExp = new MyExceptionGenerator();
        if(FatherCode.equals(SonCode) && FatherOrderNo.equals(SonOrderNo)) {
        	throw new RuntimeException("父物料 与 子物料 重复："+FatherCode);
        }
    }
}
