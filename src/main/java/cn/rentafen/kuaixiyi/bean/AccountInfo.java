/*
 * Holds one shop's account data as a Serializable bean. Several setters normalise their input
 * before storing it. The name and picture URL setters turn null into an empty string. The
 * coordinate setters take strings and parse them, with null giving 0.0. The star level setter
 * rounds to one decimal place. toString joins every field into one line.
 */
package cn.rentafen.kuaixiyi.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 账户信息
 *
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String shopId;// 店铺id
    private String shopName;// 店铺名
    private double longitude;// 经度
    private double latitude;// 纬度
    private int state; // 店铺当前状态
    private String shopPic;// 店铺图片url
    private String serverNum;// 服务量总数
    private String regDate;// 注册时间
    private String address;// 店铺地址
    private float starLevel;// 店铺等级
    private int dist;// 距用户距离
    private String opentime;
    private String closetime;

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getClosetime() {
        return closetime;
    }

    public void setClosetime(String closetime) {
        this.closetime = closetime;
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
        // Null becomes "", so getShopName never returns null once this setter has run; before that
        // the field is still null.
        this.shopName = shopName == null ? "" : shopName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        // Null gives 0.0; any other string must parse as a double or Double.parseDouble throws
        // NumberFormatException, e.g. "116.40" stores 116.4.
        this.longitude = longitude == null ? Double.parseDouble("0")
                : Double.parseDouble(longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        // Same parsing rule as setLongitude: null stores 0.0 and a non-numeric string throws.
        this.latitude = latitude == null ? Double.parseDouble("0") : Double.parseDouble(latitude);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getShopPic() {
        return shopPic;
    }

    public void setShopPic(String shopPic) {
        this.shopPic = shopPic == null ? "" : shopPic;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(float starLevel) {

        // Rounds to one decimal place, e.g. 4.56 becomes 4.6. The format uses a point as the
        // decimal separator whatever the locale, so Float.valueOf can read it back.
        DecimalFormat f_lev = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
        String format = f_lev.format(starLevel);
        // DecimalFormat rounds half-even by default, so 4.25 becomes 4.2 rather than 4.3; a value
        // below one, such as 0.04, formats as ".0" and reads back as 0.0.
        starLevel = Float.valueOf(format);
        this.starLevel = starLevel;

    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        return "AccountInfo [shopId=" + shopId + ", shopName=" + shopName
                + ", longitude=" + longitude + ", latitude=" + latitude
                + ", state=" + state + ", shopPic=" + shopPic + ", serverNum="
                + serverNum + ", regDate=" + regDate + ", address=" + address
                + ", starLevel=" + starLevel + ", dist=" + dist + ", opentime="
                + opentime + ", closetime=" + closetime
                + "]";
    }

}
