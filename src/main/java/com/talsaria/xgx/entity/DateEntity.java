/*
 * Plain holder for one date item: an id, its display text, and two flags kept as strings. LONGTIME
 * ("1") and SHORTTIME ("0") are the flag values the class supplies, but setLongtime stores any
 * string without checking it, so readers should compare against these constants.
 */
package com.talsaria.xgx.entity;

public class DateEntity {
	public final static String LONGTIME = "1";
	public final static String SHORTTIME = "0";
	/** 日期ID**/
    private String dateId;
    
    /** 日期字符**/
    private String dateStr;
    
    /** 是否显示年份字符**/
    private String showYear;
    
    /** 是否长时间**/
    private String longtime;
    
    public String getDateId() {
        return dateId;
    }

    public void setDateId(String dateId) {
        this.dateId = dateId;
    }

	public String getDateStr() {
		return dateStr;
	}

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

	public String getLongtime() {
		return longtime;
	}
	
	public void setLongtime(String longtime) {
		this.longtime = longtime;
	}
	
	
}
