/*
 * Carries an order list reply and exposes its success text, message and orders to callers.
 */
package com.evsadex.weizhuan.entity;

import java.util.List;

/**
 * 订单列表(HP003)的响应
 */
public class ListOrderResponse {
	private String success;
	private String message;
	private List<Order> list;

	public String getSuccess() {
		return success;
	}

	public String getMessgae() {
		return message;
	}

	public List<Order> getList() {
		return list;
	}
}
