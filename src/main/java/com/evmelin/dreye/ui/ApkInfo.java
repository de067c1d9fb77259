/*
 * Holds one update record as six strings that the setters store unchecked, with null allowed and
 * null as every default; all fields but language can be read back through a getter.
 */
package com.evmelin.dreye.ui;

/**
 * The update information that DreSoapAdapter reads from the update service.
 */
public class ApkInfo {
	private String appname;
	private String version;
	private String language;
	private String modifydate;
	private String description;
	private String apkurl;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getModifydate() {
		return modifydate;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
