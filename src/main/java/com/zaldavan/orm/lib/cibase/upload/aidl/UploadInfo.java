/*
 * Holds the record of one upload and carries it across processes and into byte arrays. The Parcel
 * constructor and writeToParcel handle the same eighteen fields in the same order. CREATOR lets
 * IUploadService rebuild records from requests, replies and typed lists. marshall and unmarshall
 * reuse writeToParcel and CREATOR to turn a record into bytes and back. A new field must go in at
 * the same position in both the constructor and writeToParcel.
 */
package com.zaldavan.orm.lib.cibase.upload.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One upload: the file, where it goes, and how far it is. state: 0 waiting, 2 uploading,
 * 3 paused, 1 done, -1 failed; progress in percent.
 */
public class UploadInfo implements Parcelable {
    private String uploadId;
    private String sourceId;
    private String sourceParam;
    private String localUrl;
    private String url;
    private String uploadName;
    private String desc;
    private long fileSize;
    private int fileType;
    private long fileCreateTime;
    private long createTime;
    private String targetId;
    private String curPosUrl;
    private String curUploadUrl;
    private String curStatus;
    private int state;
    /**
     * Uploader sets it to uploaded * 100 / fileSize; for example, 250 of 1000 bytes gives 25.0. It
     * sets 0 while fileSize is 0 and 100 on completion.
     */
    private float progress;
    private int showNotify;

    public UploadInfo() {
    }

    /**
     * A Parcel holds no field names, only values in sequence. This read order must match
     * writeToParcel exactly, or every later value lands in the wrong field.
     */
    protected UploadInfo(Parcel in) {
        uploadId = in.readString();
        sourceId = in.readString();
        sourceParam = in.readString();
        localUrl = in.readString();
        url = in.readString();
        uploadName = in.readString();
        desc = in.readString();
        // Strings and numbers interleave; fileSize is the eighth value, a long after seven
        // strings.
        fileSize = in.readLong();
        fileType = in.readInt();
        fileCreateTime = in.readLong();
        createTime = in.readLong();
        targetId = in.readString();
        curPosUrl = in.readString();
        curUploadUrl = in.readString();
        curStatus = in.readString();
        state = in.readInt();
        progress = in.readFloat();
        showNotify = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uploadId);
        dest.writeString(sourceId);
        dest.writeString(sourceParam);
        dest.writeString(localUrl);
        dest.writeString(url);
        dest.writeString(uploadName);
        dest.writeString(desc);
        dest.writeLong(fileSize);
        dest.writeInt(fileType);
        dest.writeLong(fileCreateTime);
        dest.writeLong(createTime);
        dest.writeString(targetId);
        dest.writeString(curPosUrl);
        dest.writeString(curUploadUrl);
        dest.writeString(curStatus);
        dest.writeInt(state);
        dest.writeFloat(progress);
        dest.writeInt(showNotify);
    }

    @Override
    public int describeContents() {
        // 0 says the record contains no file descriptors.
        return 0;
    }

    /**
     * IUploadService uses it to rebuild records from request data, replies and typed lists.
     */
    public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
        @Override
        public UploadInfo createFromParcel(Parcel in) {
            return new UploadInfo(in);
        }

        @Override
        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }
    };

    /** The bytes a broadcast carries. */
    public static byte[] marshall(UploadInfo info) {
        // A null info throws NullPointerException at writeToParcel; only unmarshall has a null
        // check.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The returned array stays valid after the parcel goes back to the pool.
        parcel.recycle();
        return bytes;
    }

    public static UploadInfo unmarshall(byte[] bytes) {
        // Null bytes give null instead of an exception.
        if (bytes == null) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the position sits at the end of the data, so it must be reset to 0
        // before the fields can be read.
        parcel.setDataPosition(0);
        UploadInfo info = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return info;
    }

    public String getUploadId() { return uploadId; }
    public void setUploadId(String uploadId) { this.uploadId = uploadId; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getSourceParam() { return sourceParam; }
    public void setSourceParam(String sourceParam) { this.sourceParam = sourceParam; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUploadName() { return uploadName; }
    public void setUploadName(String uploadName) { this.uploadName = uploadName; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public long getFileCreateTime() { return fileCreateTime; }
    public void setFileCreateTime(long fileCreateTime) { this.fileCreateTime = fileCreateTime; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getCurPosUrl() { return curPosUrl; }
    public void setCurPosUrl(String curPosUrl) { this.curPosUrl = curPosUrl; }
    public String getCurUploadUrl() { return curUploadUrl; }
    public void setCurUploadUrl(String curUploadUrl) { this.curUploadUrl = curUploadUrl; }
    public String getCurStatus() { return curStatus; }
    public void setCurStatus(String curStatus) { this.curStatus = curStatus; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public int getShowNotify() { return showNotify; }
    public void setShowNotify(int showNotify) { this.showNotify = showNotify; }
}
