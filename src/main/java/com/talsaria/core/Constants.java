package com.talsaria.core;

/**
 * 公共常量
 */
public class Constants {
	/** 加载提示信息 */
	public static final String LOADING = "正在加载...";
}
