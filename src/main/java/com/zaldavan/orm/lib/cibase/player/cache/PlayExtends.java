/*
 * Serializable holder for one row of the playextends table: a video id, its credit and integration
 * values, a play-history string and whether the row has been synced. PlayExtendsResolver fills it
 * from cursors and turns it into ContentValues.
 */
package com.zaldavan.orm.lib.cibase.player.cache;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.Serializable;

@NotProguard
public class PlayExtends implements Serializable {
    private static final long serialVersionUID = -6482984485127085231L;
    private String videoId;
    /**
     * The resolver stores this as 1 for true and 0 for false; rows stored with 0 are the ones
     * queryAllFailed returns.
     */
    private boolean syncStatus;
    private int integration;
    private int credit;
    private String playHistory;

    public int getCredit() {
        return credit;
    }

    public int getIntegration() {
        return integration;
    }

    public String getPlayHistory() {
        return playHistory;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isSyncStatus() {
        return syncStatus;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setIntegration(int integration) {
        this.integration = integration;
    }

    public void setPlayHistory(String playHistory) {
        this.playHistory = playHistory;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
