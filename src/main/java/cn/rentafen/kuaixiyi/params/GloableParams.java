/*
 * Process-wide mutable statics: a shared Context and a local account list, both null until
 * assigned, plus the server base URL and the home banner URL. Each URL is read from a system
 * property and falls back to a built-in default.
 */
package cn.rentafen.kuaixiyi.params;

import android.content.Context;

import cn.rentafen.kuaixiyi.bean.AccountInfo;

import java.util.List;

/**
 * 存放用的全局变量对象
 */
public class GloableParams {
	
	public static Context context;
	/**
	 * 本地所有账户信息
	 */
	public static List<AccountInfo> AllAccount;
	/**
	 * 服务器地址
	 */
	public static String HOST = System.getProperty("kuaixiyi.host", "http://203.0.113.10:8080/ssm/");
	
	/**
	 * 首页头条
	 */
	public static String HOME_TOPURL = System.getProperty("kuaixiyi.home_topurl", "http://203.0.113.10:8080/ssm/user/getBanners.do?flag="+"0");

}
