/*
 * Holds one upload task: its arguments, the byte ranges it is split into, and the live connection
 * and cancel flag shared with the upload thread. splitIntoChunks must run before anything else,
 * since it fills chunks, chunkCount and md5, which buildChunkParams and the upload loop read. Each
 * chunk covers the half-open range from start to end. buildChunkParams then gives the form fields
 * sent with a chunk.
 */
package com.zaldavan.orm.lib.ci.plugin.fileuploader;

import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadFile {

    public UploadFile(String url) {
        this.url = url;
    }

    public String taskId;
    public String filePath;
    public String url;

    public List<com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk> chunks = new ArrayList<Chunk>();

    public long startOffset;
    public long length;
    public long fileSize;
    public int chunkCount;
    public int chunkModel;
    public long chunkSize;
    public int retry;
    public String chunkStr;
    public int concurrency;
    public String md5;

    /**
     * Set by the upload thread for each request and read by the cancel path, so a cancel can break
     * the request in progress.
     */
    public java.net.HttpURLConnection connection = null;
    public boolean canceled = false;

    /**
     * start is inclusive and end exclusive, so getLength is the number of bytes sent.
     */
    public class Chunk {
        public int index = 0;
        public long start;// 开始字节
        public long end;// 结束字节
        public int retryCount = 0;// 标记重试次数

        public long getLength() {
            return end - start;
        }
    }

    public LinkedHashMap<String, String> buildChunkParams(UploadFile.Chunk chunk) {
        // Insertion order is kept, so the fields go out in the order they are put here.
        LinkedHashMap params = new LinkedHashMap();
        // The first chunk carries the full file metadata and the later chunks carry only id, md5,
        // count and index. Entries from chunkStr come last and overwrite standard keys of the same
        // name.
        if (chunk.index == 0) {
            params.put("fileId", taskId);
            params.put("chunks", chunks.size() + "");
            params.put("chunk", chunk.index + "");
            params.put("fileExt", com.zaldavan.orm.base.utils.FileUtils.getExtensionName(filePath));
            params.put("fileName", com.zaldavan.orm.base.utils.FileUtils.getFileNameNoEx(com.zaldavan.orm.base.utils.FileUtils.getFileName(filePath)));
            params.put("fileSize", fileSize + "");
            params.put("chunkSize", chunkSize + "");
            params.put("md5", md5);
            params.put("httpType","POST");
            try {
                logger.e(chunkStr);
                // A null value in the parsed JSON throws inside the loop. That is caught, so the
                // rest of the extra fields are skipped but the standard fields stay.
                Map params2 = com.zaldavan.orm.base.utils.JsonUtils.parseJSON2Map(chunkStr);
                if (params2 != null && !params2.isEmpty())
                    for (Object key : params2.keySet())
                        params.put(key, params2.get(key).toString());
            } catch (java.lang.Exception e) {
                logger.e(e);
            }
        } else {
            params.put("fileId", taskId);
            params.put("md5", md5);
            params.put("chunks", chunks.size() + "");
            params.put("chunk", chunk.index + "");
        }
        return params;
    }

    /**
     * 分割成多个分块
     */
    public void splitIntoChunks() {
        // In chunk mode the range is cut into chunkSize pieces. A chunkSize of 0 or less makes the
        // division below throw, and MyThread reports that as a failure.
        if (this.chunkModel == 1) {
            if (this.length == -1) {
                // When the whole file fits in one chunk, the only chunk runs from startOffset to
                // the end of the file.
                if (this.fileSize <= this.chunkSize) {
                    com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
                    chunk.index = 0;
                    chunk.start = this.startOffset;
                    chunk.end = this.fileSize;
                    this.chunks.add(chunk);
                } else {
                    // For fileSize 12, startOffset 3 and chunkSize 5: fileLength 9 gives count 1
                    // and left 4, so the chunks are 3 to 8 and 8 to 12.
                    long fileLength = this.fileSize - this.startOffset;
                    int count = (int) (fileLength / this.chunkSize);
                    long left = fileLength % this.chunkSize;
                    for (int i = 0; i < count; ++i) {
                        com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
                        chunk.index = i;
                        chunk.start = this.startOffset + i * this.chunkSize;
                        chunk.end = chunk.start + this.chunkSize;
                        if (chunk.end > this.fileSize) {
                            chunk.end = this.fileSize;
                            this.chunks.add(chunk);
                            break;
                        }
                        this.chunks.add(chunk);
                    }
                    // The remainder becomes one shorter chunk with index count, at the end of the
                    // file.
                    if (left > 0) {
                        com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
                        chunk.index = count;
                        chunk.start = this.startOffset + count * this.chunkSize;
                        chunk.end = this.fileSize;
                        this.chunks.add(chunk);
                    }
                }
            } else {
                // With an explicit length the range ends at startOffset+length and is clamped to
                // fileSize. For startOffset 2, length 7 and chunkSize 5, the chunks are 2 to 7 and
                // 7 to 9.
                if (this.length <= this.chunkSize) {
                    com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
                    chunk.index = 0;
                    chunk.start = this.startOffset;
                    chunk.end = this.startOffset + this.length;
                    if (chunk.end > this.fileSize) {
                        chunk.end = this.fileSize;
                    }
                    this.chunks.add(chunk);
                } else {
                    int count = (int) (this.length / this.chunkSize);
                    long left = this.length % this.chunkSize;
                    for (int i = 0; i < count; ++i) {
                        com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
                        chunk.index = i;
                        chunk.start = this.startOffset + i * this.chunkSize;
                        chunk.end = chunk.start + this.chunkSize;
                        if (chunk.end > this.fileSize) {
                            chunk.end = this.fileSize;
                            this.chunks.add(chunk);
                            break;
                        }
                        this.chunks.add(chunk);
                    }
                    if (left > 0) {
                        com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
                        chunk.index = count;
                        chunk.start = this.startOffset + count * this.chunkSize;
                        chunk.end = this.startOffset + this.length;
                        if (chunk.end > this.fileSize) {
                            chunk.end = this.fileSize;
                        }
                        this.chunks.add(chunk);
                    }
                }
            }
        } else {
            // With chunk mode off the whole range is sent as one chunk, from startOffset to the
            // end of the file or to startOffset+length, clamped to fileSize.
            com.zaldavan.orm.lib.ci.plugin.fileuploader.UploadFile.Chunk chunk = new UploadFile.Chunk();
            chunk.index = 0;
            chunk.start = this.startOffset;
            if (this.length == -1) {
                chunk.end = this.fileSize;
            } else {
                chunk.end = this.startOffset + this.length;
            }
            if (chunk.end > this.fileSize) {
                chunk.end = this.fileSize;
            }
            this.chunks.add(chunk);
        }
        // chunkCount drives progress and the last-chunk check. The MD5 covers the whole file, not
        // only the range, and goes with every chunk.
        this.chunkCount = this.chunks.size();
        this.md5 = com.zaldavan.orm.base.utils.FileUtils.getFileMD5(new File(filePath));
        logger.e(this.md5);
    }
}
