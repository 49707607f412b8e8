/*
 * Collects tracking actions as URL-encoded query strings, keeps them in a local database and
 * uploads them in batches from one long-lived worker thread. trace checks the enable flag and the
 * sample rates, merges the shared custom params, runs the registered filters, and then saveLog
 * counts the row and writes it on the Utils executor. The worker waits on the shared lock, which
 * is notified when the count reaches the configured maximum or when sendAll's delayed main-thread
 * message fires. It then reads every row, deletes expired ones, and sendLogs splits batches by
 * count and encoded size before posting. init must run before trace, because it creates the
 * database, settings and config.
 */
package com.netease.cbg.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.cbg.autotracker.AutoTracker;
import com.netease.cbg.autotracker.config.TraceConfig;
import com.netease.cbg.tracker.action.Action;
import com.netease.cbg.tracker.action.AppErrorAction;
import com.netease.cbg.tracker.db.LogDB;
import com.netease.cbg.tracker.entity.LogEntity;
import com.netease.cbg.tracker.filter.ActionFilter;
import com.netease.cbg.tracker.setting.TrackerSetting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Tracker {

    /**
     * Loaded from the persisted setting in init and read by canTrace on every trace call.
     */
    private boolean enabled;
    private float sampleRate;
    private float localSampleRate;

    /**
     * The holder class is only initialized on the first get() call, so the singleton is created
     * lazily by the JVM's class initialization.
     */
    static class TrackerHolder {
        private static Tracker instance = new Tracker();
    }

    /**
     * Static, so setDebug on the instance changes it for all callers.
     */
    public static boolean DEBUG = false;

    public void setDebug(boolean bool) {
        DEBUG = bool;
    }

    public static Tracker get() {
        return TrackerHolder.instance;
    }

    private Tracker() {
    }

    private Context context;

    private LogDB logDb;

    private Thread workerThread;

    /**
     * Logs cached since the worker last started a pass; compared to the max count to decide
     * whether to wake the worker or skip its long wait.
     */
    private volatile int logCount = 0;

    /**
     * Monitor that the worker waits on; onLogCached and the handler's message 1 notify it.
     */
    private final Object lock = new Object();
    public static final String ENCODING = "UTF-8";
    /**
     * Params merged into every traced action while non-empty; trace also locks on the map so the
     * check and the merge see the same contents.
     */
    public Map<String, String> mCustomTrackInfo = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Runs on the main looper; message 1 queues the notify on the single-thread executor, so any
     * log writes queued before it are written before the worker wakes and reads the database.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Utils.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };

    private TraceConfig traceConfig;

    public void init(Context context) {
        init(context, new TraceConfig(context));
    }

    public void init(Context context, TraceConfig config) {
        // Keeps the application context rather than the passed one for the singleton's lifetime.
        this.context = context.getApplicationContext();
        this.traceConfig = config;
        logDb = new LogDB(this.context, config.getDbName());
        setting = new TrackerSetting(context);
        enabled = setting.isEnable();
        sampleRate = setting.getSampleRate();
        localSampleRate = setting.getLocalSampleRate();
        // Only the first init starts a thread; later init calls replace the database and config
        // but reuse the running worker.
        startWorker();
        AutoTracker.get().init(context);
    }

    private boolean canTrace() {
        // For example, sampleRate 0.3 with localSampleRate 0.5 disables tracing even when enabled
        // is true.
        return sampleRate >= localSampleRate && enabled;
    }

    public int getLogCount() {
        return logCount;
    }

    /**
     * For example, with a max count of 50, the 50th cached log wakes the worker early instead of
     * letting it sleep out its wait.
     */
    private void onLogCached() {
        synchronized (lock) {
            logCount++;
            if (logCount >= getMaxLogNum()) {
                lock.notifyAll();
            }
        }
    }

    //发送出所有缓存
    public void sendAll() {
        // Dropping the pending message first merges calls made within 250 ms into one notify 250
        // ms after the last call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 250);
    }

    /**
     * Iterates the original list while removing from the copy, which avoids modifying the list
     * being looped over; rows older than logKeepTime milliseconds are deleted from the database
     * too.
     */
    private List<LogEntity> filterExpired(List<LogEntity> logs) {
        List<LogEntity> result = new ArrayList<LogEntity>();
        result.addAll(logs);
        for (LogEntity logEntity : logs) {
            if (System.currentTimeMillis() - logEntity.time > traceConfig.logKeepTime()) {
                logDb.deleteLog(logEntity.id);
                result.remove(logEntity);
            }
        }
        return result;
    }

    private void startWorker() {
        if (workerThread == null) {
            workerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The first pass waits up to 10 seconds, or less if notified earlier.
                    synchronized (lock) {
                        try {
                            lock.wait(10000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    while (true) {
                        try {
                            synchronized (lock) {
                                // Resetting before the query lets logs cached during this pass
                                // count toward the next early wake-up.
                                if (logCount > 0) {
                                    logCount = 0;
                                }
                            }
                            List<LogEntity> logs = logDb.queryAll();
                            if (logs != null && logs.size() > 0) {
                                List<LogEntity> filterLogs = filterExpired(logs);
                                sendLogs(filterLogs);
                            }
                            synchronized (lock) {
                                // The wait is skipped when enough logs arrived during the pass,
                                // because their notify happened while the worker was not waiting
                                // and would otherwise be lost for up to 10 minutes (600000 ms).
                                if (logCount < getMaxLogNum()) {
                                    lock.wait(600000);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            workerThread.start();
        }
    }

    /**
     * Joins each row's logStr with newlines and no trailing newline, then gzips the result; an
     * all-empty join returns null from Utils.compress.
     */
    private byte[] compressLogs(List<LogEntity> logs) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < logs.size(); i++) {
            sb.append(logs.get(i).logStr);
            if (logs.size() - 1 != i) {
                sb.append("\n");
            }
        }
        return Utils.compress(sb.toString());
    }

    /**
     * Recursive halving: with a max count of 50, 230 rows split into 115 and 115, and each of
     * those splits again into 57 and 58. A batch whose Base64 text exceeds maxSize is halved
     * again. A single oversized row is deleted and never sent.
     */
    private synchronized void sendLogs(List<LogEntity> logs) {
        if (logs == null || logs.size() == 0) {
            return;
        }
        try {
            if (logs.size() > getMaxLogNum() * 2) {
                sendLogs(logs.subList(0, logs.size() / 2));
                sendLogs(logs.subList(logs.size() / 2, logs.size()));
            } else {
                byte[] data = compressLogs(logs);
                // Null means there is nothing to send; the rows stay in the database.
                if (data == null) {
                    return;
                }
                String encodeDate = Base64.encodeToString(data, Base64.DEFAULT);
                if (encodeDate.length() > getMaxSize()) {
                    if (logs.size() == 1) {
                        logDb.deleteAll(logs);
                    } else {
                        sendLogs(logs.subList(0, logs.size() / 2));
                        sendLogs(logs.subList(logs.size() / 2, logs.size()));
                    }
                } else {
                    postLogs(encodeDate, logs);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
            logDb.deleteAll(logs);
            AppErrorAction action = new AppErrorAction("trace_log_send_fail", Log.getStackTraceString(e));
            action.addParam("count", logs.size() + "");
            get().trace(action);
        }
    }

    /**
     * The Base64 text is URL-encoded into a data parameter and sent either as a POST body or on
     * the GET query string. Rows are deleted only when NetUtil reports success; an exception
     * leaves them for retry.
     */
    private void postLogs(String logstr, List<LogEntity> logs) {
        try {
            boolean result = true;
            if (traceConfig.isPost()) {
                String param = "data=" + URLEncoder.encode(logstr, ENCODING);
                result = NetUtil.post(appendTimestamp(traceConfig.getTraceUrl()), param);
            } else {
                String url = Utils.appendUrlParams(appendTimestamp(traceConfig.getTraceUrl()), "data=" + URLEncoder.encode(logstr, ENCODING));
                result = NetUtil.get(url);
            }
            if (result) {
                logDb.deleteAll(logs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds v_l_t with the current epoch milliseconds, using & or ? as the URL needs.
     */
    private String appendTimestamp(String url) {
        return Utils.appendUrlParams(url, "v_l_t=" + System.currentTimeMillis());
    }

    private int getMaxSize() {
        return traceConfig.getMaxSize();
    }

    private int getMaxLogNum() {
        return traceConfig.getMaxNum();
    }

    public void trace(Action action) {
        if (!canTrace()) {
            return;
        }
        if (DEBUG) {
            Log.d("tracker", "params:" + action.getParams());
        }

        synchronized (mCustomTrackInfo) {
            if (!mCustomTrackInfo.isEmpty()) {
                // addParam and addAllParams assert changeable, so a fixed action is cloned, and
                // the caller's instance stays untouched.
                if (!action.isChangeable()) {
                    action = action.clone();
                }

                // A time param is added only when custom info is present, and only if the action
                // has no time of its own.
                if (!action.getParams().containsKey("time")) {
                    action.addParam("time", getCurTimeString());
                }
                // putAll lets custom info overwrite action params that use the same keys.
                action.addAllParams(mCustomTrackInfo);
            }
        }

        ActionFilter.Type filterType = filter(action);
        if (filterType == ActionFilter.Type.ABANDON) {
            // 丢弃
            return;
        }
        // The log is still saved afterwards; the 250 ms delay on the notify lets its database
        // write queue ahead of the flush.
        if (filterType == ActionFilter.Type.SEND_IMMEDIATELY) {
            sendAll();
        }
        saveLog(toQueryString(action.getParams()));
    }

    /**
     * The counter rises at once on the caller's thread, while the row, stamped with the current
     * time, is written later on the executor.
     */
    private void saveLog(final String log) {
        onLogCached();
        Utils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logDb.saveMsgLog(new LogEntity(System.currentTimeMillis(), log));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds key=value pairs separated by &, encoding values but not keys; a null or empty value
     * gives key=. The substring cuts the trailing &.
     */
    private String toQueryString(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            try {
                String value = params.get(key);
                String result = key + "=";
                if (!TextUtils.isEmpty(value)) {
                    result += URLEncoder.encode(value, ENCODING);
                }
                sb.append(result);
                sb.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    public TraceConfig getTraceConfig() {
        return traceConfig;
    }

    public void addCustomInfo(String key, String value) {
        mCustomTrackInfo.put(key, value);
        if (DEBUG) {
            Log.d("tracker", "common params:" + mCustomTrackInfo);
        }
    }

    public void addCustomInfos(Map<String, String> info) {
        if (info != null) {
            mCustomTrackInfo.putAll(info);
        }
        if (DEBUG) {
            Log.d("tracker", "common params:" + mCustomTrackInfo);
        }
    }

    public void clearCustomInfo() {
        mCustomTrackInfo.clear();
    }

    /**
     * Checked in the order added; guarded by its own monitor because add and filter can run on
     * different threads.
     */
    private List<ActionFilter> filters = new ArrayList<>();

    public void addActionFilter(ActionFilter filter) {
        synchronized (filters) {
            filters.add(filter);
        }
    }

    /**
     * The first filter returning neither null nor NONE decides; for example, A returning NONE and
     * then B returning ABANDON gives ABANDON.
     */
    private ActionFilter.Type filter(Action action) {
        synchronized (filters) {
            ActionFilter.Type result = null;
            for (ActionFilter filter : filters) {
                if ((result = filter.filter(action)) != null && result != ActionFilter.Type.NONE) {
                    return result;
                }
            }
            return ActionFilter.Type.NONE;
        }
    }

    // 返回时间，格式 d/MMM/yyyy:HH:mm:ss Z
    public String getCurTimeString() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across tracing threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    private TrackerSetting setting; //本地采样率配置

    /**
     * Updates both the in-memory value used by canTrace and the persisted setting; needs init
     * first, since setting is created there.
     */
    public void setSampleRate(float rate) {
        sampleRate = rate;
        setting.setSampleRate(rate);
    }

    public void setEnable(boolean enable) {
        enabled = enable;
        setting.setEnable(enable);
    }

    public void setAutoTraceSampleRate(float rate) {
        AutoTracker.get().setSampleRate(rate);
    }

}
