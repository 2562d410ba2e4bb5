/*
 * Plain public fields for one order's gift, product and recipient.
 */
package com.evsadex.weizhuan.entity;

/**
 * 订单，字段同提交订单(HP002)
 */
public class Order {
	public String giftName;
	public String product;
	public String receiver;
	public String address;
	public String phone;
}
