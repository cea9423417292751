package cn.rentafen.kuaixiyi.bean;

/**
 * 最新版本信息
 */
public class UpdateInfo {
	private String versionNo;
	private String appName;
	private String downloadUrl;
	private String announceDate;
	private String versionDesc;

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

	public String getVersionDesc() {
		return versionDesc;
	}
}
