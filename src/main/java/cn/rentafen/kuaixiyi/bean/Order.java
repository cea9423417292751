/*
 * Holds one order's ids, shop, date and state, all as text; Serializable, so an instance can be
 * put into an Intent or Bundle.
 */
package cn.rentafen.kuaixiyi.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
	/**
	 * With the UID fixed at 1L, data serialized before fields are added still deserializes, and
	 * the new fields come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String userOrderId;
	private String userOrderNo;
	private String shopId;
	private String shopName;
	private String orderDate;
	/**
	 * State is text here, whereas MyOrderMode keeps its state as an int.
	 */
	private String orderState;

	public String getUserOrderId() {
		return userOrderId;
	}

	public void setUserOrderId(String userOrderId) {
		this.userOrderId = userOrderId;
	}

	public String getUserOrderNo() {
		return userOrderNo;
	}

	public void setUserOrderNo(String userOrderNo) {
		this.userOrderNo = userOrderNo;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
}
