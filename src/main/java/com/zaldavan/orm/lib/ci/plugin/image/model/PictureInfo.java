/*
 * A serializable holder for one media item: its source, thumbnail, description and modification
 * time. The item lists are passed between the fragments in a Bundle under "list", so every field
 * must stay serializable.
 */
package com.zaldavan.orm.lib.ci.plugin.image.model;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.Serializable;

/**
 * 功能描述:图片信息
 */

@NotProguard
public class PictureInfo implements Serializable {

    //图片url
    private String src;
    //缩略图url
    private String thumb;
    //描述
    private String desc;
    //最后修改时间
    private long lastModified;

    public String getDesc() {
        return desc;
    }

    /**
     * VideoGridFragment sorts by this value in descending order, so larger values appear first in
     * the grid.
     */
    public long getLastModified() {
        return lastModified;
    }

    public String getSrc() {
        return src;
    }

    public String getThumb() {
        return thumb;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
