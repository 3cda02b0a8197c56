/*
 * Serializable record for one album group or image: name, image count, image path, list position
 * and server id, with getImageUrl returning the path. The image picker uses it for folder entries
 * and the uploader for items to send.
 */
package com.zaldavan.orm.lib.cibase.image;

import com.zaldavan.orm.base.annotation.NotProguard;

/**
 * 相册列表实体
 *
 */
@NotProguard
public class ImageItem implements IImageUrl {

    private static final long serialVersionUID = 6726651842968297276L;
    /**
     * 分类列表名
     */
    public String name;
    /**
     * 分类列表下的图片个数
     */
    public int childCount;
    /**
     * 列表显示的图片
     */
    public String url;
    /**
     * 列表位置
     */
    public int sort;
    /**
     * 服务器id
     */
    public String onlineId;

    public ImageItem() {
        super();
    }

    public ImageItem(String url, String name, int sort) {
        super();
        this.url = url;
        this.name = name;
        this.sort = sort;
    }

    @Override
    public String getImageUrl() {
        return url;
    }
}
