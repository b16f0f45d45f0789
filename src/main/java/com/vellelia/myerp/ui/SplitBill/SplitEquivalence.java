/*
 * Implements the equal-split proposal. pSplitBill_DO turns one row-count parameter into Count
 * parts of weight 1, and pApportionMoney gives each part its share of a source money value,
 * rounded to the given scale. Between calls it caches the first source money and amount and, in
 * fill-difference mode, each row's rounded money. clear resets these caches for the next split.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class SplitEquivalence implements ISplitBill {
    
   private  Integer   Count = 0;    //拆分行数
   private  BigDecimal[] alPart = null;  //拆分部分数   
   private  BigDecimal Total = null;  //总计
   private  HashMap<Integer, BigDecimal> resultMap = new HashMap<Integer, BigDecimal>();//按行缓存的金额
   private  BigDecimal srcAmount = null;//原始数量
   private  BigDecimal srcMoney = null;//原始金额
   
   public int getCount(){
	   return Count;
   }
   
   /**
    * Needs exactly one element, or it throws BKError. For {"3"}: Count = 3, parts [1,1,1], Total =
    * 3. A count of zero or below also throws.
    */
   public void pSplitBill_DO(String[] asPart){
	   if (asPart.length == 1) {
		   int sPart = -1;
		   sPart = VariantConvertor.toInt(asPart[0]);
		   BigDecimal dPart = new BigDecimal(sPart);
		   if(new BigDecimal(dPart.intValue()).compareTo(dPart) != 0){ //判断是否是浮点数
			   Count  = dPart.intValue() + 1;  //为传进来的参数加1 应注意浮点数
		   }else{
			   Count = dPart.intValue();
		   }
			if   (Count <= 0){
				throw new BKError(12345,"",App.t("参数错误,必须要输入等比拆分行数,或行数值必须大于或等于1"));
		      }
			alPart = new BigDecimal[Count]; //分配内存空间
			for(int lNum = 0 ; lNum < Count;lNum++){ //为数组的每一项赋初值
			   alPart[lNum]  = new BigDecimal(1);
			}
		    Total = dPart; //拆分行数
	   } else {
			throw new BKError(12345,"",App.t("参数错误,方案2的拆分方式错误,请修正!"));
       }
   } 
   
   public  BigDecimal[]  getParts(){
	   return alPart;//返回各拆分部分
   }
 
   public BigDecimal getTotal(){
	   return Total;//返回拆分行数
   }
   
   /**
    * Checks that one rounded share is nonzero and that the first Count−1 shares stay below the
    * money. Money 10, amount 3, scale 2: 3.33 each, two give 6.66 < 10, so true. Money 0.01 gives
    * share 0.00, so false.
    */
   private boolean hasSplit(BigDecimal dSrcMoney,BigDecimal dSrAmount,int lDecScale){
	   BigDecimal result = null;
	   BigDecimal sumResult = BigDecimal.ZERO;
	   result = dSrcMoney.multiply(alPart[0]).divide(dSrAmount,lDecScale,RoundingMode.HALF_UP);
	   if(result.compareTo(BigDecimal.ZERO) == 0){
		   return false;
	   }
	   for(int i = 0; i<alPart.length-1; i++){
		   sumResult = sumResult.add(dSrcMoney.multiply(alPart[i]).divide(dSrAmount,lDecScale,RoundingMode.HALF_UP));
	   }
	   if(sumResult.compareTo(dSrcMoney) >= 0){
		   return false;
	   }
	   return true;
   }
   
   /**
    * amount indexes the part, and l is the row, with -1 meaning the main table. Each result is
    * money × part ÷ amount at lDecScale, rounded half up.
    */
   public BigDecimal pApportionMoney(BigDecimal dSrcAmount,BigDecimal dSrcMoney,int amount,
                         Integer lDecScale,SplitBillObject splObject,int l){

   BigDecimal dResult = BigDecimal.ZERO;//对应精度
   BigDecimal dTgtAmount = getParts()[amount]; 
   
   if((dSrcAmount.compareTo(BigDecimal.ZERO) == 0 ) || (dSrcAmount.compareTo(dTgtAmount) == 0)){ //原始数量为零或等于目标数量时，金额不变
	   dResult = dSrcMoney;
	   dTgtAmount = dSrcAmount;
   }
   else if( splObject.getsSplitType() != 2){//非补差拆分
	   // A null srcMoney marks the first call since clear, so hasSplit runs once per split.
	   if(srcMoney == null){//如果重新开始拆分,先判断是否能拆分
		   srcMoney = dSrcMoney;
		   if(!hasSplit(dSrcMoney,dSrcAmount,lDecScale)){
			   throw new BKError(12345,"",App.t("拆分字段的精确值原因,该值无法进行拆分,请检查!"));
		   }
	   }
	   // Money 10, amount 3, part 1, scale 2 gives 3.33.
	   dResult = dSrcMoney.multiply(dTgtAmount).divide(dSrcAmount,lDecScale,RoundingMode.HALF_UP);
   }else if(splObject.getsSplitType() == 2){//补差拆分
	   // On the first fill-difference call, rejects values whose first Count−1 shares leave no
	   // positive remainder or sum to zero. After that it fixes the amount that all later calls
	   // divide by.
	   if(srcAmount == null){
		   BigDecimal sumResult =BigDecimal.ZERO;
		   dSrcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);//重新定义精度
		   for(int i = 0; i<alPart.length-1; i++){
			   sumResult = sumResult.add(dSrcMoney.multiply(alPart[i]).divide(dSrcAmount,lDecScale,RoundingMode.HALF_UP));
		   }
		   if(dSrcMoney.subtract(sumResult).compareTo(BigDecimal.ZERO) <= 0 || sumResult.compareTo(BigDecimal.ZERO) == 0){
			   throw new BKError(12345,"",App.t("拆分字段的精确值原因,该值无法进行补差拆分,请检查!"));
		   }
		   srcAmount = BigDecimal.ZERO;
		   srcAmount = dSrcAmount;
	   }
	   // The main table always divides the money cached on its first call by the first call's
	   // amount.
	   if(l == -1){//主表的话
		   if(srcMoney == null){
			   srcMoney = BigDecimal.ZERO;
			   srcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);
			   return srcMoney.multiply(dTgtAmount).divide(srcAmount,lDecScale,RoundingMode.HALF_UP);
		   }
		   return srcMoney.multiply(dTgtAmount).divide(srcAmount,lDecScale,RoundingMode.HALF_UP);
	   }else if(resultMap.containsKey(l)){//该行已经算过的金额
		   return resultMap.get(l).multiply(dTgtAmount).divide(srcAmount,lDecScale,RoundingMode.HALF_UP);
	   }
	   dSrcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);
	   resultMap.put(l, dSrcMoney);//行的金额，此处已经跟精度关联
	   dResult = dSrcMoney.multiply(dTgtAmount).divide(srcAmount,lDecScale,RoundingMode.HALF_UP);
	   }

     return dResult;
   }
   
   /**
    * Call between splits. Otherwise the cached money, amount and row values carry over.
    */
   public void clear(){
     srcAmount = null;
     srcMoney = null;
     resultMap.clear();
   }
    
}
