/*
 * Holds one request's outcome as CbgSyncHttpClient.execute fills it. mStatus starts at -1, which
 * counts as neither success nor error, until suc(), error() or Redirected() sets it. error and suc
 * return this so the caller can chain them. The object also keeps the HTTP code, the raw bytes,
 * the body text, the parsed JSON, the cookies and the raw response used for header lookups.
 */
package com.netease.cbg.network;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CbgSyncHttpResult {
    public final static int STATUS_OK = 1;
    public final static int STATUS_ERROR = 0;
    public final static int STATUS_REDIRECT = 2;

    /**
     * Compared with the "status" field of the JSON body, not with mStatus.
     */
    public final static int AJAX_FALED = 0;
    public final static int AJAX_OK = 1;
    public final static int AJAX_ERROR = 2;
    public int mStatus;
    public String mMsg;
    /**
     * Stays -1 when the request failed before a response arrived.
     */
    public int mHttpStatusCode=-1;
    public byte[] mResponseByte;
    public HttpResponse mHttpResponse= null;
    public String mRespBody = null;
    public String mTraceback = null;
    public JSONObject mJsonData = null;
    public Map<String, String> mCookie = null;

    public CbgSyncHttpResult(){
        mStatus = -1;
    }

    public void setTraceBack(String aTraceBack) {
        mTraceback = aTraceBack;
    }

    /**
     * Only the status and message change; data set earlier stays.
     */
    public CbgSyncHttpResult error(String aMsg) {
        mStatus = STATUS_ERROR;
        mMsg = aMsg;
        return this;
    }

    public CbgSyncHttpResult suc() {
        mStatus = STATUS_OK;
        return this;
    }

    public Boolean isSuc() {
        return mStatus == STATUS_OK;
    }

    public Boolean isError() {
        return mStatus == STATUS_ERROR;
    }

    public Boolean isRedirect(){
        return mStatus == STATUS_REDIRECT;
    }

    /**
     * True only when the request succeeded and the JSON "status" is 1; a missing status is printed
     * as a JSONException and gives false.
     */
    public boolean isAjaxOK() {
        JSONObject jsonData = mJsonData;
        try {
            if (isSuc() && jsonData != null) {
                int status = jsonData.getInt("status");
                if (status == AJAX_OK) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setHttpStatus(int aStatus){
        mHttpStatusCode = aStatus;
    }

    public void setResponseByte(byte[] aData){
        mResponseByte = aData;
    }

    public void setResponseBody(String aRespBody){
        mRespBody = aRespBody;
    }

    public void setCookie(Map<String, String> aCookie){
        mCookie = aCookie;
    }

    public void setJsonData(JSONObject aData){
        mJsonData = aData;
    }

    public void setResponse(HttpResponse aData){
        mHttpResponse = aData;
    }

    public void Redirected(){
        mStatus = STATUS_REDIRECT;
    }

    /**
     * Returns null when no cookies were stored or the key is absent.
     */
    public String getCookie(String aKey){
        String tmpData = null;
        if(mCookie != null && mCookie.containsKey(aKey)){
            tmpData = mCookie.get(aKey).toString();
        }
        return tmpData;
    }

    /**
     * Returns the first header with that name, or null when there is no response or no such
     * header.
     */
    public String getHeader(String key){
        String value = null;
        if(mHttpResponse != null){
            Header[] headers = mHttpResponse.getHeaders(key);
            if(headers.length>0){
                value = headers[0].getValue();
            }
        }
        return value;
    }
}
