package com.solrelin.cls;

import java.math.BigDecimal;

public class MathTool {

	/**
	 * 两个Double数相加
	 * 
	 * @param d1
	 * @param d2
	 * @return String
	 */
	public static String jia(double d1,double d2){
		BigDecimal b1 = new BigDecimal(d1+"");
		BigDecimal b2 = new BigDecimal(d2+"");
		return b1.add(b2).toPlainString();
	}
	
	/**
	 * 两个Double数相减
	 * 
	 * @param d1
	 * @param d2
	 * @return String
	 */
	public static String jian(double d1,double d2){
		BigDecimal b1 = new BigDecimal(d1+"");
		BigDecimal b2 = new BigDecimal(d2+"");
		return b1.subtract(b2).toPlainString();
	}
	
	/**
	 * 两个Double数相乘
	 * 
	 * @param d1
	 * @param d2
	 * @return String
	 */
	public static String cheng(double d1,double d2){
		BigDecimal b1 = new BigDecimal(d1+"");
		BigDecimal b2 = new BigDecimal(d2+"");
		return b1.multiply(b2).toPlainString();
	}
	
	/**
	 * 两个Double数相除
	 * 
	 * @param d1
	 * @param d2
	 * @param point
	 * @return String
	 */
	public static String chu(double d1,double d2,int point){
		BigDecimal b1 = new BigDecimal(d1+"");
		BigDecimal b2 = new BigDecimal(d2+"");
		return b1.divide(b2,point,BigDecimal.ROUND_HALF_UP).toPlainString(); 
	}
	
	public float stringToFloat(String str) {
		return Float.parseFloat(str);
	}
}
