/*
 * Plain data holder for one coupon. It stores an id, the avalible int, an int money value,
 * last_date and date strings, a picture URL and a category. The fields are package-private, so
 * other classes in this package can read them without the getters.
 */
package cn.rentafen.kuaixiyi.mode;

/**
 * 优惠券类
 */
public class CouponMode {
	int c_Id;
	int avalible;
	String last_date;
	int money;
	String url_pic;
	String date;
	String category;
	public int getC_Id() {
		return c_Id;
	}
	public void setC_Id(int c_Id) {
		this.c_Id = c_Id;
	}
	public int getAvalible() {
		return avalible;
	}
	public void setAvalible(int avalible) {
		this.avalible = avalible;
	}
	public String getLast_date() {
		return last_date;
	}
	public void setLast_date(String last_date) {
		this.last_date = last_date;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public String getUrl_pic() {
		return url_pic;
	}
	public void setUrl_pic(String url_pic) {
		this.url_pic = url_pic;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	
	
}
