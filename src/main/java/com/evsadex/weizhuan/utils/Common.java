/*
 * Holds the app's shared constants: the log tag, the server base address, endpoint URLs built from
 * it, a version number and the logged-in phone. The static finals are computed once when the class
 * initializes, so setting weizhuan.host after that has no effect.
 */
package com.evsadex.weizhuan.utils;

public class Common {

	public static final String TAG = "WEIZHUAN";

	// 服务器地址，可用系统属性 weizhuan.host 指向别处
	public static final String HOST = System.getProperty("weizhuan.host",
			"http://203.0.113.10:8081");

	/**
	 * Every endpoint appends a file name to this path; for example, REGISTER is HOST +
	 * "/app/http/register/" + "LG003.action".
	 */
	public static final String SERVER = HOST + "/app/http/register/";

	public static final String LOGIN = SERVER + "LG001.action";

	public static final String GET_VERIFY_CODE = SERVER + "LG002.action";
	public static final String REGISTER = SERVER + "LG003.action";
	public static final String FOGET_PWD=SERVER+"LG006.action";
	public static final String FORGET_GET_VERIFY_CODE=SERVER+"LG005.action";
	public static final String GIFT_LIST=SERVER+"HP001.action";
	public static final String GIFT_SUBMIT=SERVER+"HP002.action";
	
	public static final String ORDER_LIST=SERVER+"HP003.action";
	public static final String MODIFYPWD=SERVER+"LG004.action";
	public static final String UPDATE_VERSION=SERVER+"HP004.action";
	
	public static final int VERSION_NUMBER=1;
	/**
	 * Not final, so it is shared mutable state that any class can overwrite; it starts empty.
	 */
	public static String LOGIN_PHONE = "";

	public static final String IMAGE_HEADER=HOST + "/app";
}
