/*
 * One shared set of options for the picture screens: whoever opens the picker or browser writes it
 * through the setters, and the screens and CIPImageUtil.getSelectedResult read it back. The single
 * instance keeps each value until a setter changes it, so an option not set for one opening
 * carries over from the previous one.
 */
package com.zaldavan.orm.lib.ci.plugin.image.util;

import org.json.JSONArray;

/**
 * What the page asked of the picker (openPicker) or the browser (openBrowser), read by the
 * picture screens while they are open.
 */
public class CIPImageConfig {
    /**
     * Created lazily under the class lock by getInstance and never replaced afterwards.
     */
    private static CIPImageConfig instance;

    private int minImageCount;
    private int maxImageCount;
    /**
     * Scaled to a 0-100 integer when saving: 0.5 becomes (int) (0.5 * 100) = 50, and 0.75 becomes
     * 75.
     */
    private double quality = 0.5;
    /**
     * True switches saving to .png with the compress flag off and the base64 prefix to image/png;
     * false gives .jpg and image/jpeg.
     */
    private boolean isUsePng;
    private boolean isShowDetailedInfo;
    /**
     * When set, getSelectedResult adds one {src, path, width, height, size} object per saved
     * picture; otherwise its third string is empty.
     */
    private boolean needBase64;
    /**
     * Size asked of the thumbnail for each base64 string; the defaults are 100 by 100.
     */
    private int tWidth = 100;
    private int tHeight = 100;
    private boolean isOpenBrowser;
    /**
     * Starts as an empty array, so reads before any setDataArray see no pictures rather than null.
     */
    private JSONArray dataArray = new JSONArray();
    private int startIndex;
    private boolean isDisplayNavArrows;
    private boolean enableGrid;
    private boolean isStartOnGrid;
    private boolean supportCacheToAlbum;

    /**
     * Synchronized so two threads asking at once still share one instance.
     */
    public static synchronized CIPImageConfig getInstance() {
        if (instance == null) {
            instance = new CIPImageConfig();
        }
        return instance;
    }

    public int getMinImageCount() {
        return minImageCount;
    }

    public void setMinImageCount(int minImageCount) {
        this.minImageCount = minImageCount;
    }

    public int getMaxImageCount() {
        return maxImageCount;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    /** 0-1, the JPEG quality of the pictures handed back. */
    public double getQuality() {
        return quality;
    }

    public void setQuality(double quality) {
        this.quality = quality;
    }

    public boolean isUsePng() {
        return isUsePng;
    }

    public void setIsUsePng(boolean isUsePng) {
        this.isUsePng = isUsePng;
    }

    public boolean isShowDetailedInfo() {
        return isShowDetailedInfo;
    }

    public void setIsShowDetailedInfo(boolean isShowDetailedInfo) {
        this.isShowDetailedInfo = isShowDetailedInfo;
    }

    public boolean isNeedBase64() {
        return needBase64;
    }

    public void setNeedBase64(boolean needBase64) {
        this.needBase64 = needBase64;
    }

    public int gettWidth() {
        return tWidth;
    }

    public void settWidth(int tWidth) {
        this.tWidth = tWidth;
    }

    public int gettHeight() {
        return tHeight;
    }

    public void settHeight(int tHeight) {
        this.tHeight = tHeight;
    }

    public boolean getIsOpenBrowser() {
        return isOpenBrowser;
    }

    public void setIsOpenBrowser(boolean isOpenBrowser) {
        this.isOpenBrowser = isOpenBrowser;
    }

    /** The browser's pictures: urls, or {src, thumb, desc} objects. */
    public JSONArray getDataArray() {
        return dataArray;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public boolean isDisplayNavArrows() {
        return isDisplayNavArrows;
    }

    public void setIsDisplayNavArrows(boolean isDisplayNavArrows) {
        this.isDisplayNavArrows = isDisplayNavArrows;
    }

    public boolean isEnableGrid() {
        return enableGrid;
    }

    public void setEnableGrid(boolean enableGrid) {
        this.enableGrid = enableGrid;
    }

    public boolean isStartOnGrid() {
        return isStartOnGrid;
    }

    public void setIsStartOnGrid(boolean isStartOnGrid) {
        this.isStartOnGrid = isStartOnGrid;
    }

    public boolean isSupportCacheToAlbum() {
        return supportCacheToAlbum;
    }

    public void setSupportCacheToAlbum(boolean supportCacheToAlbum) {
        this.supportCacheToAlbum = supportCacheToAlbum;
    }
}
