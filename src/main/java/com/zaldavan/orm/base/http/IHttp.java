package com.zaldavan.orm.base.http;

/**
 * The steps of one HttpTask, told to its caller; tag is the Context or Fragment the task was
 * started from.
 */
public interface IHttp {
    /**
     * Runs the request off the main thread; true when it went through.
     */
    boolean doHttpInBackground(HttpBean httpBean, Object tag);

    void onHttpCancelled(HttpBean httpBean, Object tag);

    void onHttpExecuteFailed(HttpBean httpBean, Object tag);

    void onHttpExecuteSuccess(HttpBean httpBean, Object tag);

    void onHttpPreExecute(HttpBean httpBean, Object tag);

    void onHttpProgressUpdate(HttpBean httpBean, Integer progress, Object tag);
}
