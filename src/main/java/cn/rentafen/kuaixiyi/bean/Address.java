/*
 * Holds one user address: an id, the recipient name, and the province, city, district and detail
 * parts that AddressListAdapter joins with spaces into one line.
 */
package cn.rentafen.kuaixiyi.bean;

/**
 * 用户地址
 */
public class Address {
	private String dzId;
	private String username;
	private String provinceName;
	private String cityName;
	private String districtName;
	/**
	 * The detail part, printed last after province, city and district.
	 */
	private String dzContent;

	public String getDzId() {
		return dzId;
	}

	public void setDzId(String dzId) {
		this.dzId = dzId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getDzContent() {
		return dzContent;
	}

	public void setDzContent(String dzContent) {
		this.dzContent = dzContent;
	}
}
