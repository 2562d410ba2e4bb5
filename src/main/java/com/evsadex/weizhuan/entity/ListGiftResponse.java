/*
 * Carries a gift list reply: success flag, message and gifts.
 */
package com.evsadex.weizhuan.entity;

import java.util.List;

/**
 * 赠品列表(HP001)的响应
 */
public class ListGiftResponse {
	private String success;
	private String message;
	private List<Gift> list;

	public List<Gift> getList() {
		return list;
	}
}
