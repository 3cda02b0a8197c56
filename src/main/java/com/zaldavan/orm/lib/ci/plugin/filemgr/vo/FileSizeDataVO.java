package com.zaldavan.orm.lib.ci.plugin.filemgr.vo;

/**
 * A getFileSizeByPath request: the page's id, the path asked about and the unit of the answer.
 */
public class FileSizeDataVO {
    private String id;
    private String path;
    private String unit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
