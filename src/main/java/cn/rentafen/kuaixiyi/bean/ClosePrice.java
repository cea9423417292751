/*
 * Holds one entry of a shop's price list as three strings: kind, service name and price, with the
 * price left as unparsed text.
 */
package cn.rentafen.kuaixiyi.bean;

/**
 * 商家价目
 */
public class ClosePrice {
	private String kind;
	private String sName;
	private String price;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
