package com.evsadex.weizhuan.utils;

public class Common {

	public static final String TAG = "WEIZHUAN";

	 public static final String SERVER =
	 "http://203.0.113.10:8081/app/http/register/";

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
	public static String LOGIN_PHONE = "";

	public static final String IMAGE_HEADER="http://203.0.113.10:8081/app";
}
