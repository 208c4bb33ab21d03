/*
 * Carries one feedback submission as ten private strings, each with a getter and setter that store
 * and return the value as given. Nothing is checked or defaulted, so a field stays null until it
 * is set. The submit address and cookie sit beside the agent, device, organisation and proposal
 * data, so one object holds everything a submission needs.
 */
package com.talsaria.xgx.entity;

/**
 * 反馈意见
 */
public class Feedback {

	/** 提交地址 */
	private String url;

	/** 坐席名称 */
	private String agentName;

	/** 坐席工号 */
	private String staffNumbers;

	/** PAD编号 */
	private String padCode;

	/** 机构代码 */
	private String orgCode;

	/** 机构名称 */
	private String orgName;

	/** 联合机构代码 */
	private String unitCode;

	/** 联合机构名称 */
	private String unitName;

	/** cookie信息 */
	private String cookie;

	/** 反馈内容 */
	private String proposal;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getStaffNumbers() {
		return staffNumbers;
	}

	public void setStaffNumbers(String staffNumbers) {
		this.staffNumbers = staffNumbers;
	}

	public String getPadCode() {
		return padCode;
	}

	public void setPadCode(String padCode) {
		this.padCode = padCode;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getProposal() {
		return proposal;
	}

	public void setProposal(String proposal) {
		this.proposal = proposal;
	}
}
