/*
 * Holds one push-notification payload and moves it between three forms: an Android Parcel
 * (writeToParcel and readFromParcel with CREATOR), a JSON string (writeToJsonString and
 * readFromJsonString), and Intent extras (getFrom). The Parcel and JSON forms carry title,
 * message, extension, icon, notification id, request id and service type, but not mNative or
 * mTime. Intent extras use the same key names as the JSON form. getFrom can return null, so
 * callers must check the result.
 */
package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class NotifyMessageImpl implements Parcelable{
    private static final String TAG = "NGPush_" + NotifyMessageImpl.class.getSimpleName();

    /**
     * Android unparcels through this static CREATOR field, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<NotifyMessageImpl> CREATOR = new Parcelable.Creator<NotifyMessageImpl>() {
        @Override
        public NotifyMessageImpl createFromParcel(Parcel source) {
            return new NotifyMessageImpl(source);
        }

        @Override
        public NotifyMessageImpl[] newArray(int size) {
            return new NotifyMessageImpl[size];
        }
    };
    
    /**
     * Fields are public and may be set directly, as readFromJsonString and getFrom do for mIcon.
     */
    public String mTitle = "";
    public String mMsg = "";
    public String mExt = "";
    public int mNotifyid = 0;
    public String mReqid = "";
    public String mServiceType = "niepush";
    public int mIcon = 0;
    public boolean mNative = false;
    /**
     * clear leaves mTime unchanged, and neither the Parcel nor the JSON form carries it.
     */
    public long mTime = 0L;
    
    public NotifyMessageImpl() {
        clear();
    }

    public NotifyMessageImpl(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 构造函数
     * @param title         通知标题
     * @param msg           通知内容
     * @param ext           通知扩展内容
     * @param notifyid      系统通知id
     * @param reqid         服务请求id
     * @param serviceType   服务来源
     */
    public NotifyMessageImpl(String title, String msg, String ext,
                             int notifyid, String reqid, String serviceType) {
        // mIcon keeps its default of 0 here, so callers that have an icon id assign mIcon after
        // construction. Null arguments are stored as given.
        this.mTitle = title;
        this.mMsg = msg;
        this.mExt = ext;
        this.mNotifyid = notifyid;
        this.mReqid = reqid;
        this.mServiceType = serviceType;
    }

    /**
     * Restores the field defaults, including service type "niepush", for every field except mTime.
     */
    public void clear() {
        mTitle = "";
        mMsg = "";
        mExt = "";
        mNotifyid = 0;
        mReqid = "";
        mServiceType = "niepush";
        mIcon = 0;
        mNative = false;
    }
    
    /**
     * Icon and time are left out of this text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("title:");
        sb.append(mTitle);
        sb.append(", msg:");
        sb.append(mMsg);
        sb.append(", ext:");
        sb.append(mExt);
        sb.append(", notifyid:");
        sb.append(mNotifyid);
        sb.append(", reqid:");
        sb.append(mReqid);
        sb.append(", serviceType:");
        sb.append(mServiceType);
        sb.append(", native:");
        sb.append(mNative);
        return sb.toString();
    }

    /**
     * @return 通知标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title 设置通知标题
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * @return 通知内容
     */
    public String getMsg() {
        return mMsg;
    }

    /**
     * @param msg 设置通知内容
     */
    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    /**
     * @return 通知扩展内容
     */
    public String getExt() {
        return mExt;
    }

    /**
     * @param ext 设置通知扩展内容
     */
    public void setExt(String ext) {
        this.mExt = ext;
    }

    /**
     * 获取通知小图标id
     * 
     * @return 小图标id
     */
    public int getIcon() {
        return mIcon;
    }

    /**
     * 设置通知小图标id
     * @param iconId 小图标id
     */
    public void setIcon(int iconId) {
        this.mIcon = iconId;
    }

    /**
     * @return 通知id
     */
    public int getNotifyid() {
        return mNotifyid;
    }

    /**
     * @return 请求id
     */
    public String getReqid() {
        return mReqid;
    }

    /**
     * @return 服务类型，用来区分收到通知的不同消息服务的来源
     */
    public String getServiceType() {
        return mServiceType;
    }

    /**
     * 判断是否是native消息
     * @return 是否是native消息
     */
    public boolean getNative() {
        return mNative;
    }
    
    /**
     * The message is written under both "msg" and "content", so readFromJsonString can find it
     * under either key. mNative is not written.
     */
    public String writeToJsonString() throws JSONException {
        final JSONObject jobj = new JSONObject();
        
        jobj.put("title", mTitle);
        jobj.put("msg", mMsg);
        jobj.put("content", mMsg);
        jobj.put("ext", mExt);
        jobj.put("icon", mIcon);
        jobj.put("notify_id", mNotifyid);
        jobj.put("reqid", mReqid);
        jobj.put("service_type", mServiceType);
        
        return jobj.toString();
    }
    
    /**
     * Missing string keys come back as "" from optString, not as the class defaults. For example,
     * {"content":"hi"} yields msg "hi" (the fallback below), notify id 0 and service type ""
     * rather than "niepush". The JSONException from the constructor is raised only when js is not
     * a valid JSON object.
     */
    public static NotifyMessageImpl readFromJsonString(String js) throws JSONException {
        final JSONObject jobj = new JSONObject(js);

        String title = jobj.optString("title");
        String msg = jobj.optString("msg");
        // Uses "content" only when "msg" is absent or empty.
        if (TextUtils.isEmpty(msg)) {
            msg = jobj.optString("content");
        }
        String ext = jobj.optString("ext");
        int icon = jobj.optInt("icon", 0);
        int notifyId = jobj.optInt("notify_id", 0);
        String reqid = jobj.optString("reqid");
        String serviceType = jobj.optString("service_type");
        final NotifyMessageImpl ret = new NotifyMessageImpl(title, msg, ext, notifyId,
                reqid, serviceType);
        ret.mIcon = icon;
        return ret;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, msg, ext, icon, notifyid, reqid, serviceType. readFromParcel
        // must read in exactly this order, or values land in the wrong fields.
        dest.writeString(mTitle);
        dest.writeString(mMsg);
        dest.writeString(mExt);
        dest.writeInt(mIcon);
        dest.writeInt(mNotifyid);
        dest.writeString(mReqid);
        dest.writeString(mServiceType);
    }

    /**
     * Overwrites the same seven fields that writeToParcel writes and leaves mNative and mTime as
     * they are.
     */
    public void readFromParcel(Parcel source) {
        mTitle = source.readString();
        mMsg = source.readString();
        mExt = source.readString();
        mIcon = source.readInt();
        mNotifyid = source.readInt();
        mReqid = source.readString();
        mServiceType = source.readString();
    }

    /**
     * 从Intent中获取NotifyMessageImpl对象
     * 
     * @param intent Intent对象
     * @return NotifyMessageImpl对象
     */
    public static NotifyMessageImpl getFrom(Intent intent) {
        PushLog.i(TAG, "getFrom, intent:" + intent);
        // Missing int extras default to 0, and missing string extras come back as null.
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        String ext = intent.getStringExtra("ext");
        int icon = intent.getIntExtra("icon", 0);
        int notifyid = intent.getIntExtra("notify_id", 0);
        String reqid = intent.getStringExtra("reqid");
        String serviceType = intent.getStringExtra("service_type");
        PushLog.d(TAG, "title="+title);
        PushLog.d(TAG, "msg="+msg);
        PushLog.d(TAG, "ext="+ext);
        PushLog.d(TAG, "icon="+icon);
        PushLog.d(TAG, "notifyid="+notifyid);
        PushLog.d(TAG, "reqid="+reqid);
        PushLog.d(TAG, "serviceType="+serviceType);

        NotifyMessageImpl message;
        // Builds the message from the extras only when both title and msg are non-empty. Otherwise
        // it hands the whole intent to the class loaded by name below.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
            message = new NotifyMessageImpl(title, msg, ext, notifyid, reqid,
                    serviceType);
            message.mIcon = icon;
        } else {
            // 通过反射调用小米推送客户端，避免缺包问题
            try {
                Class<?> clazz = Class.forName("com.netease.inner.pushclient.miui.PushClient");
                Method method = clazz.getMethod("getNotifyMessageFromIntent", Intent.class);
                // The method is static, so the receiver is null. Its return value must be a
                // NotifyMessageImpl, or the cast fails and lands in the catch.
                message = (NotifyMessageImpl)method.invoke(null, intent);
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.e(TAG, "MiPush_SDK_Client jars not found");
                message = null;
            }
        }

        return message;
    }

    /**
     * 从Activity的Intent中获取NotifyMessageImpl对象
     * 
     * @param activity 当前Activity
     * @return NotifyMessageImpl对象
     */
    public static NotifyMessageImpl getFrom(Activity activity) {
        // Uses the intent that started the activity, so the result depends on how the activity was
        // launched.
        Intent intent = activity.getIntent();
        return getFrom(intent);
    }
}
