package com.zaldavan.orm.lib.ci.plugin.filemgr.vo;

/**
 * The answer to a getFileSizeByPath request: the size as text in its unit, or an error code (0 ok,
 * -2 missing, -3 unreadable) with no data.
 */
public class ResultFileSizeVO {
    private String id;
    private String data;
    private String unit;
    private int errorCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
