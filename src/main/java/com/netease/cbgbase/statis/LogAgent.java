/*
 * Buffers log lines in a local database and uploads them in batches from one background thread.
 * trace() counts each message and stores it, either on the caller's thread or on a pool thread.
 * The constructor starts the sender loop. The loop waits, reads all stored rows, drops expired
 * ones and uploads the rest as gzipped, Base64-encoded text. Rows are deleted only after the
 * server reports success. saveCount and the sendLock monitor are shared by the sender and callers:
 * reaching getMaxNum() or calling sendAll() wakes the sender early.
 */
package com.netease.cbgbase.statis;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.cbgbase.CommApp;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.net.SyncHttp;
import com.netease.cbgbase.net.response.Response;
import com.netease.cbgbase.statis.config.DefaultLogConfig;
import com.netease.cbgbase.statis.config.LogConfig;
import com.netease.cbgbase.statis.db.LogDB;
import com.netease.cbgbase.statis.entity.LogEntity;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.GzipUtil;
import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.nis.bugrpt.CrashHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 日志代理
 */
public class LogAgent {
    /**
     * 日志单例
     */
    private static Singleton<LogAgent> instanceHolder = new Singleton<LogAgent>() {
        protected LogAgent createInstance() {
            return new LogAgent();
        }

        @Override
        protected LogAgent init() {
            return createInstance();
        }
    };

    /**
     * Supplies the trace URL, size and count limits and the keep time; getters read it on every
     * call, so setLogConfig takes effect on the next batch.
     */
    private LogConfig logConfig;
    /**
     * Number of trace calls since the sender last started a batch; read and written under
     * sendLock.
     */
    private int saveCount = 0;
    private final Object sendLock = new Object();
    /**
     * get/post
     */
    private boolean isPost;
    private Context context;

    /**
     * getInstance
     */
    public static LogAgent getInstance() {
        return instanceHolder.get();
    }

    /**
     * The sender thread starts here, so the default config is in place before its first batch.
     */
    public LogAgent() {
        context = CommApp.getContext();
        setLogConfig(new DefaultLogConfig());
        startSend();
    }

    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }

    public int getLogCount() {
        return saveCount;
    }

    /**
     * notifyAll only wakes the sender if it is waiting at that moment; if an upload is running,
     * the check after the upload catches the reached threshold instead.
     */
    public void updateSaveCount() {
        synchronized (this.sendLock) {
            this.saveCount++;
            if (this.saveCount >= getMaxNum()) {
                this.sendLock.notifyAll();
            }
        }

    }

    public void sendAll() {
        synchronized (this.sendLock) {
            this.sendLock.notifyAll();
        }
    }

    /**
     * Works on a copy so entries can be removed while the original list is iterated. Ages are
     * compared in milliseconds: with a keep time of 3600000, an entry stored 2 hours ago is
     * deleted from the database and left out of the result.
     */
    private List<LogEntity> removeExpired(List<LogEntity> logs) {
        List<LogEntity> unexpired = new ArrayList<>();
        unexpired.addAll(logs);
        for (LogEntity entity : logs) {
            if (System.currentTimeMillis() - entity.time > logConfig.logKeepTime()) {
                LogDB.get().deleteMsgLogByID(entity.id);
                unexpired.remove(entity);
            }
        }
        return unexpired;
    }

    /**
     * Checked once per round, so setting it stops the thread only after the current waits and
     * upload finish, which can take up to about ten minutes.
     */
    public boolean mIsQuit = false;

    public void startSend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsQuit) {
                    try {
                        synchronized (sendLock) {
                            // Each round starts with up to ten seconds of delay, including after
                            // an early wake-up, so a flush begins at most ten seconds after a
                            // notify unless another notify ends this wait sooner.
                            sendLock.wait(10000);
                        }
                        synchronized (sendLock) {
                            // Resetting before the query means traces that arrive during the
                            // upload count toward the next batch.
                            if (saveCount > 0) {
                                saveCount = 0;
                            }
                        }
                        List<LogEntity> logs = LogDB.get().queryMsgLog();
                        if (logs != null && logs.size() > 0) {
                            uploadData(removeExpired(logs));
                        }
                        synchronized (sendLock) {
                            // The long wait is skipped if enough traces arrived during the upload;
                            // otherwise only a notify ends it early.
                            if (saveCount < getMaxNum()) {
                                sendLock.wait(600000);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        CrashHandler.uploadCatchedException(e);
                    }

                }

            }
        }).start();
    }

    /**
     * Joins entries with "\n" between them and no trailing newline, so ["a", "b"] compresses the
     * text "a\nb".
     */
    private byte[] toGzipBytes(List<LogEntity> logs) throws IOException {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; ; i++) {
            if (i >= logs.size()) {
                return GzipUtil.compress(buffer.toString());
            }
            buffer.append((logs.get(i)).logStr);
            if (logs.size() - 1 == i) {
                continue;
            }
            buffer.append("\n");
        }
    }

    /**
     * If the Base64 text exceeds getMaxSize(), the batch is split in halves recursively, so 5
     * entries become 2 and 3. A single entry that is still too large is deleted without being
     * sent. Base64.DEFAULT inserts line breaks, and these count toward the length.
     */
    protected synchronized void uploadData(List<LogEntity> logs) {
        if (logs == null || logs.size() == 0) {
            return;
        }
        try {
            byte[] gzipped = toGzipBytes(logs);
            if (gzipped == null) {
                return;
            }
            String enStr = Base64.encodeToString(gzipped, Base64.DEFAULT);
            if (enStr.length() > getMaxSize()) {
                if (logs.size() == 1) {
                    LogDB.get().deletePartMsgLogByID(logs);
                } else {
                    // Both halves are views of the caller's list. The recursive calls re-enter
                    // this synchronized method on the same thread, which already holds the lock.
                    uploadData(logs.subList(0, logs.size() / 2));
                    uploadData(logs.subList(logs.size() / 2, logs.size()));
                }
                return;
            }
            postLogs(enStr, logs);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            CrashHandler.uploadCatchedException(e);
        }
    }

    /**
     * Only a successful response deletes the sent rows. After a failure they stay stored and are
     * picked up again in the next round, until removeExpired drops them.
     */
    private void postLogs(String data, List<LogEntity> logs) {
        Response response;
        try {
            if (isPost) {
                String url = this.appendTimestamp(this.logConfig.getTraceUrl());
                url = AppUtil.appendUrlCommParams(context, url);
                // URL encoding is needed because Base64 text can contain '+', '/', '=' and line
                // breaks.
                response = SyncHttp.post(context, url, "data=" + URLEncoder.encode(data, "UTF-8"));
            } else {
                String url = this.appendTimestamp(this.logConfig.getTraceUrl());
                // For GET, the data goes into the query before the common parameters are appended.
                url = StringUtil.appendUrlParams(url, "data=" + URLEncoder.encode(data, "UTF-8"));
                 url = AppUtil.appendUrlCommParams(context, url);
                response = SyncHttp.get(context, url);
            }
            if (response.isSuc()) {
                LogDB logDb = LogDB.get();
                logDb.deletePartMsgLogByID(logs);
            }
        } catch (Exception e) {
            CrashHandler.uploadCatchedException(e);
        }

    }

    private String appendTimestamp(String url) {
        // Adds the current time in milliseconds as v_l_t, so each request URL differs.
        return StringUtil.appendUrlParams(url, "v_l_t" + "=" + System.currentTimeMillis());
    }

    private int getMaxSize() {
        return this.logConfig.getMaxSize(isPost);
    }

    private int getMaxNum() {
        return this.logConfig.getMaxNum(isPost);
    }

    public void trace(String msg) {
        trace(msg, false);
    }

    /**
     * The count is updated before the write. For async calls, the database write happens later on
     * the pool, so a flush triggered by this call may run before the row exists. Such a row is
     * sent in a later round.
     */
    public void trace(final String msg, boolean sync) {
        updateSaveCount();
        if (sync) {
            try {
                LogDB.get().saveMsgLog(new LogEntity(System.currentTimeMillis(), msg));
            } catch (Exception e) {
                CrashHandler.uploadCatchedException(e);
            }
        } else {
            TaskThreaPool.get().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogDB.get().saveMsgLog(new LogEntity(System.currentTimeMillis(), msg));
                    } catch (Exception e) {
                        CrashHandler.uploadCatchedException(e);
                    }
                }
            });
        }
    }

    public void trace(Map<String, String> params, boolean sync) {
        final String data = this.formatData(params);
        trace(data, sync);
    }

    /**
     * Keys are written as they are and values are URL-encoded. A null or empty value gives "key=".
     * For {q: "a b"} the result is "q=a+b". Pairs follow the map's iteration order. The trailing
     * "&" is cut off, and an empty map yields "".
     */
    public String formatData(Map<String, String> paramsMap) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String key : paramsMap.keySet()) {
            try {
                String value = paramsMap.get(key);
                String pair = key + "=";
                if(!TextUtils.isEmpty(value)){
                    pair = pair + URLEncoder.encode(value, "UTF-8");
                }
                stringBuffer.append(pair);
                stringBuffer.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                CrashHandler.uploadCatchedException(e);
            }
        }
        if (stringBuffer.length() == 0) {
            return "";
        }
        return stringBuffer.substring(0, stringBuffer.length() - 1);
    }

    public LogConfig getLogConfig() {
        return this.logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    /**
     * 获取当前时间
     */
    public String getCurTimeString() {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads. Days are not zero-padded, months use English abbreviations and the zone
        // is a numeric offset.
        SimpleDateFormat format = new SimpleDateFormat("d/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);
        return format.format(new Date(System.currentTimeMillis()));
    }
}
