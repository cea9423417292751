/*
 * Holds the newest version's number, download URL, app name and announce date; the name and date
 * have only setters and are read through getVersionDesc.
 */
package cn.rentafen.kuaixiyi.bean;

/**
 * 最新版本信息
 */
public class UpdateInfo {
	private String versionNo;
	private String appName;
	private String downloadUrl;
	private String announceDate;

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setAnnounceDate(String announceDate) {
		this.announceDate = announceDate;
	}

	/** 新版本说明：应用名、版本号和发布日期 */
	public String getVersionDesc() {
		// Unset fields print as "null"; appName "X", versionNo "2.0" and announceDate "D" give
		// "X新版本2.0，发布日期：D".
		return appName + "新版本" + versionNo + "，发布日期：" + announceDate;
	}
}
