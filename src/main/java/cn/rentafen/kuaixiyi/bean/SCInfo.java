/*
 * Holds one favourite: the shop id, which CollectAdapter matches against BusinessMode's tel, and
 * the shop name shown when no merchant matches.
 */
package cn.rentafen.kuaixiyi.bean;

/**
 * 收藏的商家
 */
public class SCInfo {
	private String shopId;
	private String shopName;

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
}
