/*
 * Runs the "cipFileUploader" plugin, which sends local files to an HTTP endpoint as a series of
 * multipart POSTs, one per byte range. The upload and closeUploader entry points post Messages to
 * mHandler, and onHandleMessage routes them to startUploadTask or cancelUpload. startUploadTask
 * checks the arguments, builds an UploadFile, records it in uploadTasks and starts a MyThread.
 * That thread plans the chunks, then performUpload calls uploadChunk for each chunk in turn and
 * stops at the first false. Progress and status go back to the page through the
 * cipFileUploader.cbUploadProgress and cipFileUploader.cbUploadStatus callbacks.
 */
package com.zaldavan.orm.lib.ci.plugin.fileuploader;

import android.os.Bundle;
import android.os.Message;

import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.utils.logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Cookie;

import org.json.JSONObject;

public class CIPFileUploader extends com.zaldavan.orm.base.CIPlugin {

    /**
     * Active tasks keyed by taskId. The handler thread and upload threads both use it, so each
     * access locks the map itself.
     */
    private HashMap<String, UploadFile> uploadTasks = null;

    /**
     * Closing delimiter of the multipart body. It is the Content-Type boundary with "--" added
     * before and after, so it has to change whenever that boundary changes.
     */
    private static final byte[] endBoundary = "------WebKitFormBoundaryDwvXSRMl0TBsL6kW--\r\n".getBytes();
    /**
     * Size of the read buffer uploadChunk copies file bytes through, not the size of a chunk
     * (task.chunkSize sets that). It is one field on the plugin instance and performUpload resets
     * it for each task.
     */
    private int chunkSize = 1024 * 200;
    /**
     * Form field name of the file part in every chunk request.
     */
    private String fieldName = "file";// 表单名字

    public CIPFileUploader(com.zaldavan.orm.base.CIInterface mCIInterface) {
        super(mCIInterface);
        uploadTasks = new HashMap<String, UploadFile>();
    }


    /**
     * 创建连接
     */
    private HttpURLConnection openConnection2(UploadFile task) throws IOException {
        // Builds a new POST for one chunk request, with gzip accepted, the shared multipart
        // boundary, the app's user agent and any stored cookies for the URL. uploadChunk calls it
        // once per attempt.
        logger.e(task.url);
        //这里并不是真正的建立连接
        HttpURLConnection con = (HttpURLConnection) new URL(task.url).openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        //设置请求头信息
        con.setRequestProperty("Accept", "*/*");
        con.setRequestProperty("connection", "Keep-Alive");
        com.zaldavan.orm.base.utils.UserAgent userAgent = com.zaldavan.orm.base.utils.UserAgent.getUserAgent(cipCxt.getCIActivity());
        con.setRequestProperty("user-agent", userAgent.getUserAgent());

        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("Accept-Charset", "UTF-8");
        con.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // The body writes in uploadChunk open each part with this boundary plus a leading "--".
        con.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary=----WebKitFormBoundaryDwvXSRMl0TBsL6kW");

        // Each stored cookie becomes its own Cookie header. If the cookie lookup fails, the error
        // is only logged and the request goes out without cookies.
        try {
            okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.parse(task.url);
            List<Cookie> cookies = com.zaldavan.orm.base.http.PersistentCookieStore.getInstance(cipCxt.getCIActivity()).get(httpUrl);
            if (cookies != null && !cookies.isEmpty()) {
                for (Cookie cookie :
                        cookies) {
                    con.addRequestProperty("Cookie", cookie.name() + "=" + cookie.value());
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }

        return con;
    }

    /**
     * 通知状态
     */
    private void notifyStatus(String taskId, String status, String msg) {
        // Status "0" marks the start, "1" success with the server's JSON as msg, and "2" failure
        // with a localized message.
        execJs("cipFileUploader.cbUploadStatus", taskId, status, msg);
        if (status == "1" || status == "2") {
            synchronized (uploadTasks) {
                uploadTasks.remove(taskId);
            }
        }
    }

    /**
     * 上传
     */
    private void performUpload(UploadFile task) throws IOException {
        //创建文件对象
        File localFile = new File(task.filePath);

        // A missing file is reported as status "2" and no request is made.
        if (localFile.exists()) {
            this.notifyStatus(task.taskId, "0", finder.getString("cipfileuploader_start"));
            logger.e("start uploading");

            RandomAccessFile raf = new RandomAccessFile(localFile, "r");
            try {
                // Picks one of three buffer sizes from the network type. This affects only how
                // many bytes are read per step, never where a chunk begins or ends.
                chunkSize = NetworkUtil.getNET_TYPE() == "2" ? 1024 * 30 : NetworkUtil.getNET_TYPE() == "3" ? 1024 * 100 : 1024 * 200;

                // Chunks go out strictly one after another in list order. The loop ends when the
                // list runs out, when the task is marked canceled, or when uploadChunk returns
                // false.
                Iterator<UploadFile.Chunk> chunks = task.chunks.iterator();
                while (chunks.hasNext() && !task.canceled && uploadChunk(task, chunks.next(), raf)) ;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
            }

        } else {
        	this.notifyStatus(task.taskId, "2", this.finder.getString("cipfileuploader_error_file_path_null"));
        }
    }

    /**
     * 上传分块数据
     */
    private boolean uploadChunk(UploadFile task, UploadFile.Chunk chunk, RandomAccessFile raf) throws IOException {
        // Sends one chunk as a full multipart request and reads the server's reply. It returns
        // true to go on to the next chunk and false to stop. An exception starts a retry, and once
        // retries run out it throws IOException to MyThread.
        long t = 0;
        OutputStream out = null;
        byte[] temp = new byte[chunkSize];
        try {

            InputStream inputStream;
            // Each attempt, retries included, seeks back to the chunk start, so a retry resends
            // the whole chunk.
            raf.seek(chunk.start);
            task.connection = openConnection2(task);
            // Asking for the output stream is what opens the connection. The new connection is
            // stored on the task so cancelTask can disconnect it from another thread.
            out = task.connection.getOutputStream();

            String contentDisposition = "Content-Disposition: form-data;name=\"" + fieldName + "\";filename=\"" + task.filePath + "\"\r\n";
            // The file part sends the full local path as its filename.
            String header = "------WebKitFormBoundaryDwvXSRMl0TBsL6kW\r\n" + contentDisposition + "Content-Type: application/octet-stream\r\n\r\n";
            out.write(header.getBytes());

            logger.d("----write---start-");

            // Reads in buffer-sized steps and cuts the last step short. With a 204800 buffer and a
            // 500000-byte chunk, the reads total 204800 and 409600, then 614400, which passes
            // 500000, so only 500000-409600=90400 bytes of the third read are written. If end of
            // file comes first, the loop stops without padding.
            if (chunk.getLength() > chunkSize) {
                int len;
                while ((len = raf.read(temp)) != -1) {
                    if ((t += len) > chunk.getLength()) {//写入最后不足的字节
                        out.write(temp, 0, (int) (chunk.getLength() - (t - len)));
                        break;
                    }
                    out.write(temp, 0, len);
                    logger.e(t);
                }
            } else {
                // 只读取本分块的字节
                out.write(temp, 0, (raf.read(temp, 0, (int) chunk.getLength())));
            }

            // Ends the file part, before the plain form fields that carry the chunk metadata.
            out.write("\r\n".getBytes());

            StringBuffer p = new StringBuffer();

            // 分割 分片参数
            Map<String, String> params = task.buildChunkParams(chunk);
            String key;
            // Writes each entry of buildChunkParams as its own form field and collects key=value||
            // pairs only for the log.
            for (Iterator<String> i2 = params.keySet().iterator(); i2.hasNext(); ) {
                key = i2.next();
                String value2 = "Content-Disposition: form-data; name=\"" + key + "\"";
                String value1 = params.get(key);
                p.append(key).append("=").append(params.get(key)).append("||");
                out.write(("------WebKitFormBoundaryDwvXSRMl0TBsL6kW\r\n" + value2 + "\r\n\r\n" + value1 + "\r\n").getBytes());
            }
            logger.e(p.toString());

            // Flushing here sends the body. The response code and body are read from the same
            // connection right after.
            out.write(endBoundary);
            out.flush();

            logger.d("----write---end-");

            String jsonString;
            logger.d("----read----");

            String contentEncoding = task.connection.getContentEncoding();
            logger.e(contentEncoding);
            // The response is unzipped only when the server marks it gzip. Otherwise it is read as
            // is.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(task.connection.getInputStream());
            } else {
                inputStream = task.connection.getInputStream();
            }
            jsonString = readStream(inputStream);
            logger.d("----read----end-");

            logger.e(jsonString);
            String state = "";
            // Success means a JSON body whose "model" object has status "1". An empty body, bad
            // JSON or a missing field leaves state empty, and that counts as failure.
            if (com.zaldavan.orm.base.utils.StringUtils.notNull(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    JSONObject jar = json.optJSONObject("model");

                    state = com.zaldavan.orm.base.utils.JsonUtils.getString(jar, "status");
                    String msg = com.zaldavan.orm.base.utils.JsonUtils.getString(jar, "message");
                    logger.e(state + "---" + msg);
                } catch (Exception e) {
                    logger.e(e);
                }
            }

            // A rejection by the server ends the whole task with status "2" and no retry. Only
            // exceptions lead to a retry.
            if (!"1".equals(state)) {
                this.notifyStatus(task.taskId, "2", this.finder.getString("cipfileuploader_error"));
                return false;
            } else {
                // Progress is (index+1)*100/chunkCount, so chunk index 1 of 4 reports 50. The last
                // chunk, or a single chunk, reports 100 and then success.
                if (task.chunkCount > 1) {
                    if (chunk.index < task.chunkCount - 1) {
                        this.execJs("cipFileUploader.cbUploadProgress", task.taskId, (int) (1.0 * (chunk.index + 1) * 100 / task.chunkCount) + "");
                        return true;
                    } else {
                        this.execJs("cipFileUploader.cbUploadProgress", task.taskId, 100 + "");
                        this.notifyStatus(task.taskId, "1", jsonString);
                    }
                } else {
                    this.execJs("cipFileUploader.cbUploadProgress", task.taskId, 100 + "");
                    this.notifyStatus(task.taskId, "1", jsonString);
                }
            }
            return true;
        } catch (Exception e) {
            logger.e(e);
            // A cancel disconnects the connection, which makes the pending write or read throw.
            // The canceled flag turns that error into a quiet stop rather than a retry.
            if (task.canceled) {
                return false;
            }

            //出错后重试，最多retry次
            chunk.retryCount++;
            // retryCount goes up before the check, so with retry = 2 a chunk gets up to three
            // attempts in total.
            if (chunk.retryCount > task.retry) {
                throw new IOException();
            } else {
                logger.e("---重试 " + chunk.retryCount + " 次---");
            }
            // The retry runs as a recursive call with the same chunk and file handle.
            return uploadChunk(task, chunk, raf);
        } finally {
            // Each attempt closes its stream and disconnects, so no connection is reused between
            // chunks.
            if (out != null) {
                out.close();
            }
            if (task.connection != null) {
                task.connection.disconnect();
            }
        }
    }


    /**
     * Reads the stream to its end into memory and decodes it as UTF-8.
     */
    public String readStream(InputStream is)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int read = 0;

        while ((read = is.read(buf)) > 0) {
            baos.write(buf, 0, read);
        }
        baos.flush();
        byte[] b = baos.toByteArray();
        return new String(b, "UTF-8");
    }

    /**
     * 取消上传
     */
    private void cancelTask(UploadFile task) {
        if (task != null) {
            // Setting the flag first makes the upload loop and uploadChunk stop instead of
            // retrying once the disconnect breaks the request in progress.
            task.canceled = true;
            try {
                if (task.connection != null) {

                    task.connection.disconnect();
                    task.connection = null;
                }
            } catch (Exception e) {
                logger.e(e);
            }
        } else {
            logger.e("--formFile--is null---");
        }
    }

    /**
     * 定义参数
     *
     * @param p
     */
    private void postUploadMessage(String[] p) {

        // upload needs at least taskId, filePath and upload URL. The optional items are listed in
        // startUploadTask.
        if (p == null || p.length < 3) {
            this.errorCallback("upload", "error params!");
            return;
        }

        // what = 2 is matched to startUploadTask in onHandleMessage.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = this;
        Bundle bundle = new Bundle();
        bundle.putStringArray("data", p);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * async 模式  多线程使用
     *
     * @param p 参数
     */
    @com.zaldavan.orm.base.annotation.ORMPluginInteface
    @com.zaldavan.orm.base.annotation.NotProguard
    public void upload(String[] p, com.zaldavan.orm.base.CIArgs args) {
        // Only queues the request. Checks and results come later through the JS callbacks.
        this.postUploadMessage(p);
    }

    /**
     * 定义取消上传参数
     *
     * @param p
     */
    private void postCloseMessage(String[] p) {

        // closeUploader needs only the taskId.
        if (p == null || p.length < 1) {
            this.errorCallback("closeUploader", "error params!");
            return;
        }

        Message msg = new Message();
        // what = 3 is matched to cancelUpload in onHandleMessage.
        msg.what = 3;
        msg.obj = this;
        Bundle bundle = new Bundle();
        bundle.putStringArray("data", p);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * async 模式  多线程使用
     *
     * @param p 参数
     */
    @com.zaldavan.orm.base.annotation.ORMPluginInteface
    @com.zaldavan.orm.base.annotation.NotProguard
    public void closeUploader(String[] p, com.zaldavan.orm.base.CIArgs args) {
        this.postCloseMessage(p);
    }

    /**
     * 上传线程
     */
    class MyThread extends Thread {
        UploadFile task;

        public MyThread(UploadFile task) {
            super("ORM-cipUpload");
            this.task = task;
        }

        @Override
        public void run() {
            // The chunk plan and the MD5 of the file are computed here, off the handler thread.
            // Any exception, including a chunk that ran out of retries, ends as status "2".
            try {
                task.splitIntoChunks();
                performUpload(task);
            } catch (Exception e) {
                logger.e(e);
                notifyStatus(task.taskId, "2", finder.getString("cipfileuploader_error"));
            }
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Both posting methods store their arguments under the "data" key.
        String[] data = msg.getData().getStringArray("data");
        switch (msg.what) {
            case 2:
                this.startUploadTask(data);
                break;
            case 3:
                this.cancelUpload(data);
                break;
            default:
                break;
        }
    }

    /**
     * 取消
     */
    private void cancelUpload(String[] params) {
        String taskId = params[0];
        if (com.zaldavan.orm.base.utils.StringUtils.isNull(taskId)) {
            notifyStatus(taskId, "2", finder.getString("cipfileuploader_upload_error_id_null"));
            return;
        }
        UploadFile task;
        synchronized (uploadTasks) {
            // Removing the task before cancelling means a later upload can use the same taskId
            // again.
            task = uploadTasks.remove(taskId);
        }
        if (task != null) {
            cancelTask(task);
        }

    }

    /**
     * 开始上传
     */
    private void startUploadTask(String[] params) {
        // Argument order is taskId, filePath, url, then optional start offset, length, chunk mode,
        // chunk size, retry count, extra-fields JSON and concurrency.
        String taskId = params[0];
        String filePath = params[1];
        String uploadUrl = params[2];

        if (com.zaldavan.orm.base.utils.StringUtils.isNull(taskId)) {
            notifyStatus(taskId, "2", finder.getString("cipfileuploader_upload_error_id_null"));
            return;
        }
        boolean exists;
        synchronized (uploadTasks) {
            exists = uploadTasks.containsKey(taskId);
        }
        // A taskId already in use is refused with the same message key as a missing id.
        if (exists) {
            notifyStatus(taskId, "2", finder.getString("cipfileuploader_upload_error_id_null"));
            return;
        }

        if (com.zaldavan.orm.base.utils.StringUtils.isNull(filePath)) {
            notifyStatus(taskId, "2", finder.getString("cipfileuploader_error_file_path"));
            return;
        }
        long fileSize = 0L;
        try {
            // The path is normalized before its size is read. An empty or missing file is refused.
            filePath = com.zaldavan.orm.base.utils.UrlChange.formatURLForLocalAndNet(filePath);
            File file = new File(filePath);
            fileSize = file.length();
            if (!file.exists() || fileSize == 0l) {
                notifyStatus(taskId, "2", finder.getString("cipfileuploader_error_file_path"));
                return;
            }
        } catch (Exception e) {
            // If this check throws, the error is only logged and the task goes ahead with fileSize
            // 0.
            logger.e(e);
        }
        if (com.zaldavan.orm.base.utils.StringUtils.isNull(uploadUrl) || !(uploadUrl.startsWith("http://") || uploadUrl.startsWith("https://"))) {
            notifyStatus(taskId, "2", finder.getString("cipfileuploader_error_upload_path"));
            return;
        }
        UploadFile task;
        synchronized (uploadTasks) {
            task = uploadTasks.get(taskId);
        }
        if (task == null) {
            task = new UploadFile(uploadUrl);

            task.taskId = taskId;
            task.url = uploadUrl;
            task.filePath = filePath;
            task.fileSize = fileSize;

            long offset = 0L;
            // An offset that does not parse keeps the default 0, and a negative one is reset to 0.
            if (params.length > 3) {
                offset = parseLongOrDefault(params[3], offset);
                if (offset < 0l) {
                    offset = 0l;
                    logger.e("-----修正---startOffset---[" + 0 + "]------");
                }
            }

            long length = -1l;
            if (params.length > 4) {
                length = parseLongOrDefault(params[4], length);
                // -1 means up to the end of the file. Any other negative length is reset to -1.
                if (length == -1 || length >= 0l) {

                } else {
                    length = -1l;
                    logger.e("-----修正---length---[" + (-1) + "]------");
                }
            }
            int chunkModel = 0; //0 非分块，1分块

            // Default chunk size, in bytes, for when no size is given. Sizes are parsed as int, so
            // a size must fit in int range.
            long chunkSize = 5l;
            int retry = 2;
            String chunkStr = "";
            int concurrency = 1;

            chunkModel = params.length > 5 ? parseIntOrDefault(params[5], chunkModel) : chunkModel;
            chunkSize = params.length > 6 ? parseIntOrDefault(params[6], (int) chunkSize) : chunkSize;
            retry = params.length > 7 ? parseIntOrDefault(params[7], retry) : retry;
            chunkStr = params.length > 8 ? params[8] : chunkStr;
            concurrency = params.length > 9 ? parseIntOrDefault(params[9], concurrency) : concurrency;

            task.startOffset = offset;
            task.length = length;
            task.chunkModel = chunkModel;
            task.chunkSize = chunkSize;
            task.retry = retry;
            task.chunkStr = chunkStr;
            task.concurrency = concurrency;

            // The task is recorded before its thread starts, so a cancel that arrives early can
            // find it.
            synchronized (uploadTasks) {
                uploadTasks.put(taskId, task);
            }

            MyThread uploadRunnable = new MyThread(task);
            uploadRunnable.start();
        } else {
            notifyStatus(taskId, "2", finder.getString("cipfileuploader_error_task_exist"));
        }
    }

    /**
     * Returns def for a null or non-numeric string instead of throwing.
     */
    private static long parseLongOrDefault(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int parseIntOrDefault(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public String getPluginName() {
        // This name matches the cipFileUploader prefix of the JS callbacks used above.
        return "cipFileUploader";
    }

    @Override
    public boolean onDestroy() {
        return false;
    }
}
