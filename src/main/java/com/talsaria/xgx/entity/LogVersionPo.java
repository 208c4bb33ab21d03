/*
 * Holds version details as strings. version_number is a public field with only a setter, and
 * version_nei_url can be set but has no getter; the other three fields have both.
 */
package com.talsaria.xgx.entity;

/**
 * 服务器版本信息
 */
public class LogVersionPo {
	/** 版本号 */
	public String version_number;
	/** 版本说明 */
	private String version_content;
	/** 下载地址 */
	private String version_url;
	/** 内网下载地址 */
	private String version_nei_url;
	/** 版本类型 */
	private String versionType;

	public void setVersion_number(String version_number) {
		this.version_number = version_number;
	}

	public String getVersion_content() {
		return version_content;
	}

	public void setVersion_content(String version_content) {
		this.version_content = version_content;
	}

	public String getVersion_url() {
		return version_url;
	}

	public void setVersion_url(String version_url) {
		this.version_url = version_url;
	}

	public void setVersion_nei_url(String version_nei_url) {
		this.version_nei_url = version_nei_url;
	}

	public String getVersionType() {
		return versionType;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}
}
