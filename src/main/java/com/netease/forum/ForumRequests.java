/*
 * Wraps the forum's HTTP calls as static methods that return model objects or throw
 * ForumException. Most methods read the shared ForumConfig2 from the ForumApi singleton, start
 * their parameters from baseParams, and send them through HttpClient2 with the same 30 * 1000
 * timeout pair. JSON bodies go through parseJson, which rejects empty bodies and "system" error
 * payloads, and then through extractVariables or extractMessage, which pick out the sub-object
 * that Gson maps or that is checked for success. Several successful fetches write member uid and
 * formhash back into the shared config, so later headers and parameters built from it use the
 * newest values. Cookies returned by login, getSeccodeImage and getSecureItem can be passed back
 * into register, getFloor, postNewThread and replyPost.
 */
package com.netease.forum;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.netease.forum.data.BaseItem;
import com.netease.forum.data.CbgItem;
import com.netease.forum.data.Floor;
import com.netease.forum.data.Forum;
import com.netease.forum.data.ForumConfig;
import com.netease.forum.data.GameForum;
import com.netease.forum.data.PostInfomation;
import com.netease.forum.data.SeccodeImage;
import com.netease.forum.data.SecureItem;
import com.netease.forum.http.BasicNameValue;
import com.netease.forum.http.HttpClient2;
import com.netease.forum.http.HttpClient2.HttpException;
import com.netease.forum.http.HttpClient2.HttpResponse;
import com.netease.forum.http.HttpUtils;
import com.netease.forum.http.NameValue;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ForumRequests {
    /**
     * Shared by every call in this class; parseJson uses the parser for each JSON response and the
     * fetch methods use gson to map "Variables" or "data" into model classes.
     */
    private static JsonParser parser = new JsonParser();
    private static Gson gson = new Gson();

    /**
     * Throws when the config is missing or its base URL is empty. It returns the parsed body only
     * when the body's "code" is 200. Every other code, every non-200/201 HTTP status and every
     * transport failure throws ForumException.
     */
    static JsonObject register(String username, String password, HttpCookie saltkeyCookie)
            throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", ""));
        String urlString = getPluginUrl(forumConfig2.getBaseUrl())
                + "?" + HttpUtils.buildQuery(params);
        // Form values start from baseParams and add the callback URL, the given username and
        // password, and the config username.
        ArrayList<NameValue> postData = baseParams();
        postData.add(new BasicNameValue("", forumConfig2.getCallbackUrl()));
        postData.add(new BasicNameValue("", username));
        postData.add(new BasicNameValue("", password));
        postData.add(new BasicNameValue("", forumConfig2.getUsername()));
        postData.add(new BasicNameValue("", ""));
        HashMap<String, String> headers = buildHeaders();
        // An optional saltkey cookie, for example LoginResult.saltkeyCookie, is sent as the only
        // Cookie value. It replaces any Cookie header that buildHeaders produced, and both its
        // name and value are URL-encoded.
        if (saltkeyCookie != null) {
            try {
                headers.put("Cookie",
                        URLEncoder.encode(saltkeyCookie.getName(), "UTF-8")
                                + "="
                                + URLEncoder.encode(saltkeyCookie.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this branch should not run. If it did, the request
                // would keep whatever Cookie buildHeaders set.
                e.printStackTrace();
            }
        }
        try {
            HttpResponse response = HttpClient2.execute(1, urlString, headers,
                    postData, 30 * 1000, 30 * 1000);
            // Only 200 and 201 count as transport success. A 302 or a 500, for example, throws a
            // ForumException that carries no message.
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject resultJson = parseJson(new String(response.body));
            int retCode = HttpUtils.getJsonInt(resultJson, "code");
            // The body's "code" is separate from the HTTP status. An HTTP 200 whose body has code
            // 417 ends here with the "nickname already registered" message.
            switch (retCode) {
                case 200:
                    break;
                case 405:
                    throw new ForumException("昵称不可为空。");
                case 416:
                    throw new ForumException("该昵称过长。");
                case 419:
                    throw new ForumException("该昵称过短。");
                case 417:
                    throw new ForumException("该昵称已被注册。");
                case 404:
                    throw new ForumException("注册账号已存在。");
                case 406:
                    throw new ForumException("注册功能已关闭。");
                case 407:
                    throw new ForumException("");
                case 408:
                    throw new ForumException("");
                case 409:
                    throw new ForumException("");
                case 410:
                    throw new ForumException("");
                default:
                    throw new ForumException("");
            }
            return resultJson;
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Needs a config with a non-empty base URL, or it throws. The request to the plugin URL
     * carries no headers, so the config cookie from buildHeaders is not sent. It returns the
     * parsed body together with the first Set-Cookie whose name contains "saltkey", if there is
     * one.
     */
    static LoginResult login()
            throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", forumConfig2.getCallbackUrl()));
        params.add(new BasicNameValue("", forumConfig2.getTicket()));
        params.add(new BasicNameValue("", forumConfig2.getUsername()));
        try {
            HttpResponse response = HttpClient2.execute(0, getPluginUrl(forumConfig2.getBaseUrl()),
                    null, params, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            LoginResult loginResult = new LoginResult();
            loginResult.result = parseJson(new String(response.body));
            if (response.setCookies != null) {
                for (String header : response.setCookies) {
                    // A single Set-Cookie header can parse to a list, and only its first cookie is
                    // examined.
                    HttpCookie cookie = HttpCookie.parse(header).get(0);
                    if (cookie.getName().contains("saltkey")) {
                        loginResult.saltkeyCookie = cookie;
                        // Stops at the first match, so a later saltkey cookie in the same response
                        // is ignored. If none matches, saltkeyCookie stays null.
                        break;
                    }
                }
            }
            return loginResult;
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Unlike fetchItem, this returns null instead of throwing when the config or base URL is
     * missing. All parameters go into the URL query, and the request body is null. The cookies
     * from buildCookieHeaders are attached, and "Variables" is mapped into a Floor.
     */
    static Floor getFloor(int tid, int pid, int postId,
                          String key, String channelId, String productId, NameValue secCookie,
                          NameValue saltkCookie) throws
            ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return null;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return null;
        }
        // The trailing "?" lets the buildQuery output appended below become the query string.
        String urlString = getApiUrl(forumConfig2.getBaseUrl())
                + "?";
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", String.valueOf(tid)));
        params.add(new BasicNameValue("", String.valueOf(pid)));
        params.add(new BasicNameValue("", String.valueOf(postId)));
        // TextUtils.isEmpty is true for both null and "", so optional values are added only when
        // they have content. This rule applies to channelId and productId as well.
        if (!TextUtils.isEmpty(key)) {
            params.add(new BasicNameValue("", key));
        }
        if (!TextUtils.isEmpty(channelId)) {
            params.add(new BasicNameValue("", channelId));
        }
        if (!TextUtils.isEmpty(productId)) {
            params.add(new BasicNameValue("", productId));
        }
        urlString += HttpUtils.buildQuery(params);
        try {
            HttpResponse response = HttpClient2.execute(0, urlString,
                    buildCookieHeaders(secCookie, saltkCookie),
                    null, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject resultJson = parseJson(new String(response.body));
            // Throws ForumException when the body has no "Variables" object.
            String json = extractVariables(resultJson);
            return gson.fromJson(json, Floor.class);
        } catch (JsonSyntaxException e) {
            throw new ForumException("");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Returns null when the config or base URL is missing. The key "digest" adds two extra
     * parameters and "hot" adds one; any other key, including null, adds none. A body that
     * contains a "Message" object is treated as a server-side refusal.
     */
    public static Forum getForum(int fid, int tid, int pid, String key)
            throws ForumException {
        // Stays null unless the response carries a "Message" object.
        JsonObject message = null;
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return null;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return null;
        }
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", String.valueOf(fid)));
        params.add(new BasicNameValue("", String.valueOf(tid)));
        params.add(new BasicNameValue("", String.valueOf(pid)));
        if ("digest".equals(key)) {
            params.add(new BasicNameValue("", key));
            params.add(new BasicNameValue("", ""));
        } else if ("hot".equals(key)) {
            params.add(new BasicNameValue("", key));
        }
        try {
            HttpResponse response = HttpClient2.execute(0, getApiUrl(forumConfig2.getBaseUrl()),
                    buildHeaders(),
                    params, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject resultJson = parseJson(new String(response.body));
            // extractMessage throws when there is no "Message" block, and that exception is
            // deliberately swallowed. As a result, only the presence of a Message block decides
            // the outcome below.
            try {
                JsonObject messageJson = extractMessage(parseJson(new String(response.body)));
                message = messageJson;
            } catch (ForumException e) {
                // no "Message" block in the response
            }
            if (message != null) {
                // Uses code 10001 and the server's messagestr, which separates a server message
                // from the generic failures that have no code.
                throw new ForumException(10001, HttpUtils.getJsonString(message, "messagestr"));
            }
            String json = extractVariables(resultJson);
            Forum result = gson.fromJson(json, Forum.class);
            // Refreshes member uid and formhash in the shared config. buildHeaders and baseParams
            // read that config on later calls.
            if (result != null) {
                ForumApi.getInstance().getConfig().setMemberInfo(result.member_uid, result.formhash);
            }
            return result;
        } catch (JsonSyntaxException e) {
            throw new ForumException("");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Delegates to fetchItem, which throws rather than returning null when the config is missing.
     */
    static GameForum getGameForum()
            throws ForumException {
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        return fetchItem(params, GameForum.class);
    }

    /**
     * The id and the paging values are sent as decimal strings. fetchItem maps "Variables" into
     * the model Thread class, not java.lang.Thread.
     */
    static com.netease.forum.data.Thread getThread(int id, int pageNum, int pageSize)
            throws ForumException {
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", String.valueOf(id)));
        params.add(new BasicNameValue("", String.valueOf(pageNum)));
        params.add(new BasicNameValue("", String.valueOf(pageSize)));
        return fetchItem(params,
                com.netease.forum.data.Thread.class);
    }

    /**
     * fetchItem maps the response's "Variables" into PostInfomation and updates the member info.
     */
    static PostInfomation getPostInformation(int pid)
            throws ForumException {
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", String.valueOf(pid)));
        return fetchItem(params, PostInfomation.class);
    }

    /**
     * Requests fullurl exactly as given, with the config headers attached. The whole body is
     * mapped by Gson, without parseJson or "Variables" extraction, so the "system" error check
     * does not apply here.
     */
    static CbgItem getCbgItem(String fullurl)
            throws ForumException {
        try {
            HttpResponse response = HttpClient2.execute(0, fullurl,
                    buildHeaders(),
                    null, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            String data = new String(response.body);
            return gson.fromJson(data, CbgItem.class);
        } catch (JsonSyntaxException e) {
            throw new ForumException("");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Uses a fixed endpoint rather than the config base URL and does not read ForumApi's config.
     * forumKey is its only parameter.
     */
    static ForumConfig getForumConfig(String forumKey)
            throws ForumException {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new BasicNameValue("", forumKey));
        try {
            HttpResponse response = HttpClient2.execute(0, "https://forum-api.example/sdk_api.php",
                    null, params, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject resultJson = parseJson(new String(response.body));
            int retCode = HttpUtils.getJsonInt(resultJson, "code");
            // Code -102 means the forum cannot be accessed right now and -101 means no such forum
            // exists. Every other code except 200 falls to the generic failure.
            switch (retCode) {
                case -102:
                    throw new ForumException("论坛当前无法访问。");
                case -101:
                    throw new ForumException("不存在该论坛。");
                default:
                    if (retCode != 200) {
                        throw new ForumException("");
                    }
                    break;
            }
            // Only the "data" element is mapped. If it is absent, Gson gets a null element and
            // returns null.
            return gson.fromJson(resultJson.get("data"), ForumConfig.class);
        } catch (JsonSyntaxException e) {
            throw new ForumException("");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Returns null when the config or base URL is missing. The body is returned as raw image bytes
     * and is never parsed as JSON. The first response cookie whose name contains "_seccode" is
     * kept so it can later be passed as secCookie to getFloor, postNewThread or replyPost.
     */
    static SeccodeImage getSeccodeImage(String key)
            throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return null;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return null;
        }
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", key));
        HashMap<String, String> headers = buildHeaders();
        // Adds a Referer equal to the configured base URL, on top of the usual config headers.
        headers.put("Referer", forumConfig2.getBaseUrl());
        try {
            HttpResponse response = HttpClient2.execute(0, getApiUrl(forumConfig2.getBaseUrl()),
                    headers, params, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            SeccodeImage result = new SeccodeImage();
            result.image_datas = response.body;
            if (response.cookies != null) {
                // Reads the parsed cookie map (response.cookies), not the raw Set-Cookie list that
                // login uses. The loop stops at the first match.
                for (Map.Entry<String, String> header : response.cookies.entrySet()) {
                    if (header.getKey().contains("_seccode")) {
                        result.seccodeCookie = new BasicNameValue(
                                header.getKey(), header.getValue());
                        break;
                    }
                }
            }
            return result;
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Returns null when the config or base URL is missing. It maps "Variables" into a SecureItem,
     * writes member uid and formhash back to the config, and stores one response cookie as the
     * item's secqaaCookie.
     */
    static SecureItem getSecureItem(String key)
            throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return null;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return null;
        }
        ArrayList<NameValue> params = baseParams();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", key));
        try {
            HttpResponse response = HttpClient2.execute(0, getApiUrl(forumConfig2.getBaseUrl()),
                    buildHeaders(),
                    params, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject resultJson = parseJson(new String(response.body));
            String json = extractVariables(resultJson);
            // A "Variables" object that does not fit SecureItem raises JsonSyntaxException, which
            // is converted below.
            SecureItem result = gson.fromJson(json, SecureItem.class);
            if (result != null && result != null) {
                ForumApi.getInstance().getConfig().setMemberInfo(result.member_uid, result.formhash);
            }
            if (response.cookies != null) {
                for (Map.Entry<String, String> header : response.cookies.entrySet()) {
                    if (header.getKey().contains("")) {
                        result.secqaaCookie = new BasicNameValue(
                                header.getKey(), header.getValue());
                        break;
                    }
                }
            }
            return result;
        } catch (JsonSyntaxException e) {
            throw new ForumException("");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * The shared path for getGameForum, getThread and getPostInformation. It throws, rather than
     * returning null, when the config or base URL is missing. The params are sent to the API URL
     * with config headers, and "Variables" is mapped into classOfT.
     */
    static <T> T fetchItem(ArrayList<NameValue> params,
                           Class<T> classOfT) throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        try {
            HttpResponse response = HttpClient2.execute(0, getApiUrl(forumConfig2.getBaseUrl()),
                    buildHeaders(),
                    params, 30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject resultJson = parseJson(new String(response.body));
            String json = extractVariables(resultJson);
            // Each result is cast to BaseItem below, so classOfT must extend BaseItem or a
            // ClassCastException is thrown.
            T result = gson.fromJson(json, classOfT);
            if (result != null) {
                ForumApi.getInstance().getConfig().setMemberInfo(
                        ((BaseItem) result).member_uid,
                        ((BaseItem) result).formhash);
            }
            return result;
        } catch (JsonSyntaxException e) {
            throw new ForumException("");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Null or "" input throws immediately. Input that is not a JSON object also throws: a bare
     * array such as [1,2] makes getAsJsonObject raise IllegalStateException. The body
     * {"type":"system","errormsg":"x"} throws ForumException("x"), and any other object is
     * returned as is.
     */
    static JsonObject parseJson(String json) throws ForumException {
        if (TextUtils.isEmpty(json)) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        try {
            JsonObject jsonObj = parser.parse(json).getAsJsonObject();
            JsonElement typeElement = jsonObj.get("type");
            if (typeElement != null && "system".equals(typeElement.getAsString())) {
                throw new ForumException(jsonObj.get("errormsg").getAsString());
            }
            return jsonObj;
        } catch (JsonSyntaxException e) {
            // Covers malformed text such as "abc{", which the parser rejects.
            throw new ForumException("发生未知错误，请稍后重试");
        } catch (IllegalStateException e) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
    }

    /**
     * A null root or a missing "Message" object throws the generic ForumException. getForum relies
     * on that exception to mean there is no message.
     */
    static JsonObject extractMessage(JsonObject rootJson)
            throws ForumException {
        if (rootJson == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        JsonObject msgJson = rootJson.getAsJsonObject("Message");
        if (msgJson == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        return msgJson;
    }

    /**
     * Returns the "Variables" object as JSON text, which Gson then parses again into the target
     * model. A null root or a missing "Variables" object throws.
     */
    static String extractVariables(JsonObject rootJson)
            throws ForumException {
        if (rootJson == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        JsonObject dataJson = rootJson.getAsJsonObject("Variables");
        if (dataJson == null) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
        return dataJson.toString();
    }

    /**
     * Describes the single file handed to HttpClient2.executeWithFiles by uploadImage.
     */
    public static class UploadImage {
        public String contentType;
        public String fileName;
        public InputStream stream;
        public String url;
    }

    /**
     * result is the parsed login body, and saltkeyCookie is null when the response set no matching
     * cookie.
     */
    public static class LoginResult {
        public JsonObject result;
        public HttpCookie saltkeyCookie;
    }

    /**
     * Starts from buildHeaders and appends ";name=value" for each non-null cookie. With a config
     * cookie "c=1" and both cookies given, the header becomes "c=1;s=2;k=3". With no config cookie
     * it starts with the separator, as in ";s=2". A Cookie header is set even when everything is
     * empty.
     */
    private static HashMap<String, String> buildCookieHeaders(NameValue secCookie, NameValue saltkCookie) {
        HashMap<String, String> headers_ = buildHeaders();
        String cookies = "";
        if (headers_.containsKey("Cookie")) {
            cookies = headers_.get("Cookie");
        }
        if (secCookie != null) {
            cookies += ";" + secCookie.getName() + "=" + secCookie.getValue();
        }
        if (saltkCookie != null) {
            cookies += ";" + saltkCookie.getName() + "=" + saltkCookie.getValue();
        }
        headers_.remove("Cookie");
        headers_.put("Cookie", cookies);
        return headers_;
    }

    /**
     * Does not null-check the config, so callers normally verify it first. When the config
     * username is non-empty, it is copied into two forwarding headers. The Cookie header is added
     * only when the config's avatar URL, email and signature are all non-empty.
     */
    private static HashMap<String, String> buildHeaders() {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        HashMap<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(forumConfig2.getUsername())) {
            headers.put("X-Forwarded-For", forumConfig2.getUsername());
            headers.put("Client-IP", forumConfig2.getUsername());
        }
        if (!TextUtils.isEmpty(forumConfig2.getAvatarUrl())
                && !TextUtils.isEmpty(forumConfig2.getEmail())
                && !TextUtils.isEmpty(forumConfig2.getSignature())) {
            try {
                // The avatar URL value is used as the prefix of both cookie names, and the other
                // two values are URL-encoded. With prefix "p_" and email value "a b", the first
                // pair is "p_saltkey=a+b".
                headers.put("Cookie",
                        String.format("%ssaltkey=%s;%sauth=%s", forumConfig2.getAvatarUrl(),
                                URLEncoder.encode(forumConfig2.getEmail(), "UTF-8"),
                                forumConfig2.getAvatarUrl(),
                                URLEncoder.encode(forumConfig2.getSignature(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return headers;
    }

    /**
     * Returns a new list on each call, so the values a caller appends never carry over into
     * another request. The fourth entry comes from the config's post URL.
     */
    private static ArrayList<NameValue> baseParams() {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", ""));
        params.add(new BasicNameValue("", ForumApi.getInstance().getConfig().getPostUrl()));
        return params;
    }

    /**
     * Joins the path with exactly one slash: "host/forum/" and "host/forum" both give
     * "host/forum/api/mobile/index.php". A null base yields null.
     */
    public static String getApiUrl(String baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl + "api/mobile/index.php" : baseUrl + "/api/mobile/index.php";
    }

    /**
     * Uses the same join rule as getApiUrl with "plugin.php": "host/" and "host" both give
     * "host/plugin.php".
     */
    public static String getPluginUrl(String baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl + "plugin.php" : baseUrl + "/plugin.php";
    }

    /**
     * Returns -1 when the config or base URL is missing. On success it returns the integer read
     * from the response's "Variables". It throws ForumException for transport errors, for a
     * non-200/201 status and for any messageval other than "post_newthread_succeed". In that last
     * case the server's messagestr becomes the exception text.
     */
    static int postNewThread(int fid, String subject, String message,
                             int[] aids, int typeId, int sortId, String key, String channelId,
                             String productId, NameValue secCookie, NameValue saltkCookie)
            throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return -1;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return -1;
        }
        String urlBase = getApiUrl(forumConfig2.getBaseUrl()) + "?";
        // msg is the working copy of the message body; attachment tags are appended to it below.
        String msg = new String(message);
        ArrayList<NameValue> urlParams = baseParams();
        urlParams.add(new BasicNameValue("", ""));
        urlParams.add(new BasicNameValue("", ""));
        urlParams.add(new BasicNameValue("", String.valueOf(fid)));
        if (!TextUtils.isEmpty(key)) {
            urlParams.add(new BasicNameValue("", key));
        }
        if (!TextUtils.isEmpty(channelId)) {
            urlParams.add(new BasicNameValue("", channelId));
        }
        if (!TextUtils.isEmpty(productId)) {
            urlParams.add(new BasicNameValue("", productId));
        }
        // typeId and sortId are sent only when they are positive; 0 or a negative value omits
        // them.
        if (typeId > 0) {
            urlParams.add(new BasicNameValue("", String.valueOf(typeId)));
        }
        if (sortId > 0) {
            urlParams.add(new BasicNameValue("", String.valueOf(sortId)));
        }
        // Each attachment id adds a URL parameter whose name is built from the id, and it appends
        // a tag to the body. For message "hi" and aids {7, 9}, the body becomes
        // "hi[attach]7[/attach][attach]9[/attach]".
        if (aids != null && aids.length > 0) {
            int len = aids.length;
            for (int i = 0; i < len; ++i) {
                urlParams.add(new BasicNameValue("" + aids[i] + "", ""));
                msg += "[attach]" + aids[i] + "[/attach]";
            }
        }
        urlBase += HttpUtils.buildQuery(urlParams);
        ArrayList<NameValue> postParams = new ArrayList<NameValue>();
        postParams.add(new BasicNameValue("", subject));
        postParams.add(new BasicNameValue("", msg));
        postParams.add(new BasicNameValue("",
                forumConfig2.getTitle()));
        try {
            HttpResponse response = HttpClient2.execute(1, urlBase,
                    buildCookieHeaders(secCookie, saltkCookie), postParams,
                    30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            // A body without a "Message" object throws here, before messageval is read.
            JsonObject msgJson = extractMessage(parseJson(new String(response.body)));
            String messageval = HttpUtils.getJsonString(msgJson, "messageval");
            if (!"post_newthread_succeed".equals(messageval)) {
                throw new ForumException(HttpUtils.getJsonString(msgJson,
                        "messagestr"));
            }
            // Parses the body a second time to read the new value from "Variables".
            JsonObject resJson = parseJson(new String(response.body));
            JsonObject dataJson = resJson.getAsJsonObject("Variables");
            return HttpUtils.getJsonInt(dataJson, "");
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Passes -1 as quoteId, so replyPost adds none of the quote form fields.
     */
    static boolean replyPostBasic(int fid, int tid, String message, int[] aids,
                                  String quoteAuthor, String quoteTitle, String quoteText,
                                  NameValue secCookie, NameValue saltkCookie)
            throws ForumException {
        return replyPost(fid, tid, message, aids, -1, null, null, null,
                quoteAuthor, quoteTitle, quoteText, secCookie, saltkCookie);
    }

    /**
     * Returns false when the config or base URL is missing and true only when messageval equals
     * "post_reply_succeed". Every other outcome throws. URL parameters and attachment handling
     * follow the same pattern as postNewThread, with tid added.
     */
    static boolean replyPost(int fid, int tid, String message, int[] aids,
                             int quoteId, String quoteAuthor, String quoteTitle,
                             String quoteText, String key, String channelId, String productId,
                             NameValue secCookie, NameValue saltkCookie) throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return false;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return false;
        }
        String urlBase = getApiUrl(forumConfig2.getBaseUrl()) + "?";
        String msg = new String(message);
        ArrayList<NameValue> urlParams = baseParams();
        urlParams.add(new BasicNameValue("", ""));
        urlParams.add(new BasicNameValue("", ""));
        urlParams.add(new BasicNameValue("", String.valueOf(fid)));
        urlParams.add(new BasicNameValue("", String.valueOf(tid)));
        if (!TextUtils.isEmpty(key)) {
            urlParams.add(new BasicNameValue("", key));
        }
        if (!TextUtils.isEmpty(channelId)) {
            urlParams.add(new BasicNameValue("", channelId));
        }
        if (!TextUtils.isEmpty(productId)) {
            urlParams.add(new BasicNameValue("", productId));
        }
        if (aids != null && aids.length > 0) {
            int len = aids.length;
            for (int i = 0; i < len; ++i) {
                urlParams.add(new BasicNameValue("" + aids[i] + "", ""));
                msg += "[attach]" + aids[i] + "[/attach]";
            }
        }
        urlBase += HttpUtils.buildQuery(urlParams);
        ArrayList<NameValue> postParams = new ArrayList<NameValue>();
        postParams.add(new BasicNameValue("", msg));
        postParams.add(new BasicNameValue("",
                forumConfig2.getTitle()));
        // A quote is attached only for a positive quoteId, which is sent twice with the author,
        // title and text. A quoteId of 0 or -1 posts a plain reply.
        if (quoteId > 0) {
            postParams.add(new BasicNameValue("", String.valueOf(quoteId)));
            postParams.add(new BasicNameValue("", String.valueOf(quoteId)));
            postParams.add(new BasicNameValue("", quoteAuthor));
            postParams.add(new BasicNameValue("", quoteTitle));
            postParams.add(new BasicNameValue("", quoteText));
        }
        try {
            HttpResponse response = HttpClient2.execute(1, urlBase,
                    buildCookieHeaders(secCookie, saltkCookie), postParams,
                    30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            JsonObject msgJson = extractMessage(parseJson(new String(response.body)));
            String messageval = HttpUtils.getJsonString(msgJson, "messageval");
            if (!"post_reply_succeed".equals(messageval)) {
                throw new ForumException(HttpUtils.getJsonString(msgJson,
                        "messagestr"));
            }
            return true;
        } catch (HttpException e) {
            throw new ForumException("");
        }
    }

    /**
     * Returns -1 when the config or base URL is missing. The upload goes through executeWithFiles,
     * and the response body is plain integer text rather than JSON. A non-negative value is
     * returned as the attachment id, usable in the aids arrays of postNewThread and replyPost.
     */
    static int uploadImage(UploadImage uploadImage, int fid, String authId)
            throws ForumException {
        ForumConfig2 forumConfig2 = ForumApi.getInstance().getConfig();
        if (forumConfig2 == null) {
            return -1;
        }
        if (TextUtils.isEmpty(forumConfig2.getBaseUrl())) {
            return -1;
        }
        String urlString = getApiUrl(forumConfig2.getBaseUrl()) + "?";
        ArrayList<NameValue> urlParams = baseParams();
        urlParams.add(new BasicNameValue("", ""));
        urlParams.add(new BasicNameValue("", ""));
        urlParams.add(new BasicNameValue("", String.valueOf(fid)));
        urlString += HttpUtils.buildQuery(urlParams);
        ArrayList<NameValue> postParams = new ArrayList<NameValue>();
        postParams.add(new BasicNameValue("", String.valueOf(forumConfig2.getMode())));
        postParams.add(new BasicNameValue("", authId));
        try {
            HttpResponse response = HttpClient2.executeWithFiles(1,
                    urlString, buildHeaders(), null, postParams, uploadImage,
                    30 * 1000, 30 * 1000);
            if (response.statusCode != 200 && response.statusCode != 201) {
                throw new ForumException();
            }
            // Integer.valueOf does not trim, so a body such as " 12" or an HTML error page raises
            // NumberFormatException. That exception is mapped to the upload-failure message below.
            int id = Integer.valueOf(new String(response.body));
            // Zero counts as a valid id; only negative numbers are treated as server error codes.
            if (id < 0) {
                String msg = "";
                // Each code from -1 to -11 has its own case, and any lower value falls to default.
                // Every path ends in the throw below with the selected message.
                switch (id) {
                    case -1:
                        msg = "";
                        break;
                    case -2:
                        msg = "";
                        break;
                    case -3:
                        msg = "";
                        break;
                    case -4:
                        msg = "";
                        break;
                    case -5:
                        msg = "";
                        break;
                    case -6:
                        msg = "";
                        break;
                    case -7:
                        msg = "";
                        break;
                    case -8:
                        msg = "";
                        break;
                    case -9:
                        msg = "";
                        break;
                    case -10:
                        msg = "";
                        break;
                    case -11:
                        msg = "";
                        break;
                    default:
                        msg = "";
                        break;
                }
                throw new ForumException(msg);
            }
            return id;
        } catch (HttpException e) {
            throw new ForumException("");
        } catch (NumberFormatException e) {
            throw new ForumException("上传图片发生未知错误，请稍后重试。");
        }
    }
}
