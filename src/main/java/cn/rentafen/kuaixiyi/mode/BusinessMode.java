/*
 * Plain data for one shop, filled through setters and read by the list adapters. BusinessAdapter
 * turns level into stars, appends "m" to distance, shows a favourite badge when sc is 1, and joins
 * event, minus, dift and service_name into one activities line. CollectAdapter uses tel as the
 * shop id when matching favourites. The fields are package-private, so classes in this package can
 * also set them without the setters.
 */
package cn.rentafen.kuaixiyi.mode;

/**
 * 商家类
 */
public class BusinessMode {
	String name;
	String url;
	String addr;
	String discount;
	String minus;
	String distance;
	String comment_count;
	/**
	 * Passed straight to RatingBar.setRating, so it should stay within the bar's star range.
	 */
	float level;
	String tel;
	String open;
	String close;
	String all_order;
	/**
	 * Only 1 marks a favourite; any other value hides the badge.
	 */
	int sc;
	String event;
	String dift;
	String service_name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getMinus() {
		return minus;
	}
	public void setMinus(String minus) {
		this.minus = minus;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public float getLevel() {
		return level;
	}
	public void setLevel(float level) {
		this.level = level;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	public String getClose() {
		return close;
	}
	public void setClose(String close) {
		this.close = close;
	}
	public String getAll_order() {
		return all_order;
	}
	public void setAll_order(String all_order) {
		this.all_order = all_order;
	}
	public int getSc() {
		return sc;
	}
	public void setSc(int sc) {
		this.sc = sc;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getDift() {
		return dift;
	}
	public void setDift(String dift) {
		this.dift = dift;
	}
	public String getService_name() {
		return service_name;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
}
