/*
 * Three public string fields with no accessors; each starts null.
 */
package com.talsaria.xgx.entity;

/**
 * 下拉框的一项：标签、值及关联值
 */
public class LabelValueBean {
	public String label;
	public String value;
	public String relateValue;
}
