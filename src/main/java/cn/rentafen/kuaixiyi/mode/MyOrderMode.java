/*
 * Holds one row of the user's order list: date, shop name, an int state code, amount and order
 * number.
 */
package cn.rentafen.kuaixiyi.mode;

/**
 * 我的订单类
 */
public class MyOrderMode {
	String date;
	String shopName;
	/**
	 * An int code, where Order keeps its state as a String.
	 */
	int state_text;
	String money;
	String order_num;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public int getState_text() {
		return state_text;
	}
	public void setState_text(int state_text) {
		this.state_text = state_text;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
}
