/*
 * Static fields hold state that screens share across the process: the home-page flag, the current
 * shop id, and the id, number and time of the order just created.
 */
package cn.rentafen.kuaixiyi;

import android.app.Application;

/**
 * 应用类，保存各页面共用的状态
 */
public class MyApplication extends Application {
	// 1: 当前在首页
	public static int home_tag;
	// 当前商家
	public static String shopId;
	// 刚生成的订单
	public static String userOrderId;
	public static String orderNum;
	public static String orderTime;
}
