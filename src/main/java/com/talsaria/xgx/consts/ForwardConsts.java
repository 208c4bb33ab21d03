/*
 * Holds string keys naming pages and flows; each value is the lower-case form of its constant
 * name, so callers pass or compare these keys rather than writing literals.
 */
package com.talsaria.xgx.consts;

public class ForwardConsts {
	public static final String GWK_PAGE = "gwk_page";
	public static final String JQYX_PAGE = "jqyx_page";
	public static final String KZH_PAGE = "kzh_page";
	public static final String LLF_PAGE = "llf_page";//流量费
	public static final String JHS_PAGE = "jhs_page";//健康税
	public final static String XQSF_PAGE="xqsf_page";
	public static final String SALE_PERFORMANCE = "sale_performance";// 业绩
	public static final String POLICY_SIGNATURE = "policy_signature";// 保单打印签名
	public static final String AGAIN_INSURE = "again_insure";// 保单打印页面进入投保
	public final static String SERVICE_COMMITMENT = "service_commitment";//服务承诺
}
