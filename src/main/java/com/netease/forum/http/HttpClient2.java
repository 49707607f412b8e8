/*
 * Static HTTP client built on HttpURLConnection. execute and executeWithFiles check the method
 * code (0 for GET, 1 for POST) and place the parameters either in a URL-encoded POST body or in
 * the query string. sendRequest then opens the connection, writes the body and any multipart
 * parts, and reads the status, body, headers and cookies into an HttpResponse. Every failure is
 * reported as an HttpException with a numeric code: 1 encoding, 2 illegal state, 3 I/O, 4 protocol
 * or bad GET, 5 bad method, 6 SSL, 9 null pointer.
 */
package com.netease.forum.http;

import com.netease.forum.ForumRequests;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

@SuppressWarnings("ALL")
public class HttpClient2 {

    /**
     * Plain result holder. body is null when neither the input stream nor the error stream is
     * available, and headers keeps one value per header name.
     */
    public static final class HttpResponse {
        public int statusCode;
        public byte[] body;
        public HashMap<String, String> headers; // responseHeaders
        public List<String> setCookies;
        public HashMap<String, String> cookies;
    }

    /**
     * Checked error carrying a numeric code and the underlying message. Its getMessage() shows
     * only the code.
     */
    public static final class HttpException extends Exception {
        private int code;
        private String errorMessage;

        public HttpException(int code, String error) {
            super("Error Code: " + code);
            this.code = code;
            this.errorMessage = error;
        }
    }

    /**
     * Plain form request without uploads; it delegates with both upload arguments set to null.
     */
    public static HttpResponse execute(int httpMethod, String url, HashMap<String, String> httpHeaders, ArrayList<NameValue> data, int connectTimeout, int readTimeout) throws HttpException {
        return executeWithFiles(httpMethod, url, httpHeaders, data, null, null, connectTimeout, readTimeout);
    }

    public static HttpResponse executeWithFiles(int httpMethod, String url, HashMap<String, String> httpHeaders, ArrayList<NameValue> data,
                                                ArrayList<NameValue> files, ForumRequests.UploadImage file, int connectTimeout, int readTimeout) throws HttpException {
        String _url;
        byte[] _data = null;
        if (httpMethod == 1) { // POST
            _url = url;
            if (data != null && data.size() > 0) {
                try {
                    _data = encodeBody(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new HttpException(1, e.getMessage());
                }
            }
        } else if (httpMethod == 0) { // GET
            if (data != null && data.size() > 0) {
                // A URL that already has a query string is rejected with code 4 rather than
                // merged.
                if (url.contains("?")) {
                    throw new HttpException(4, "data and query string are exclusive in GET method");
                }
                _url = url + "?" + HttpUtils.buildQuery(data);
            } else {
                _url = url;
            }
        } else {
            throw new HttpException(5, httpMethod + " is not a valid request method");
        }

        // _data stays null for GET, so no form body is written, though upload parts can still be
        // sent.
        return sendRequest(httpMethod, _url, httpHeaders, _data, files, file, connectTimeout, readTimeout);
    }

    /**
     * The body layout depends on the arguments. Encoded data bytes are written first if present.
     * When file is set, one text part per files entry follows, then the binary file part. With
     * only files, just the text parts are written. Each multipart body ends with the closing
     * boundary --*****--.
     */
    private static HttpResponse sendRequest(int httpMethod, String url, HashMap<String, String> httpHeaders,
                                            byte[] data, ArrayList<NameValue> files, ForumRequests.UploadImage file, int connectTimeout, int readTimeout) throws HttpException {
        try {
            HttpURLConnection conn = openConnection(url, connectTimeout, readTimeout);

            if (httpMethod == 0) {
                conn.setRequestMethod("GET");
            } else if (1 == httpMethod) {
                conn.setRequestMethod("POST");
            }
            // The fixed boundary ***** must match the delimiter lines written below, so changing
            // one means changing all of them.
            if (file != null || (files != null && files.size() > 0)) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");
            }
            // Caller headers are added after the multipart type with addRequestProperty, so they
            // add values rather than replace ones already set.
            if (httpHeaders != null && httpHeaders.size() > 0) {
                for (String key : httpHeaders.keySet()) {
                    conn.addRequestProperty(key, httpHeaders.get(key));
                }
            }

            DataOutputStream dos = null;
            // setDoOutput must precede getOutputStream. The same stream is reused below, so any
            // upload parts follow the encoded data.
            if (data != null) {
                conn.setDoOutput(true);
                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
            }

            if (file != null) {
                if (dos == null) {
                    conn.setDoOutput(true);
                    dos = new DataOutputStream(conn.getOutputStream());
                }

                // Entries in files are sent as plain text form fields, not as files; each becomes
                // a part with its name and its UTF-8 value.
                if (files != null && files.size() > 0) {
                    for (NameValue it : files) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("--*****").append("\r\n");
                        sb.append("Content-Disposition: form-data; name=\"" + it.getName() + "\"").append("\r\n");
                        sb.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                        sb.append("\r\n");
                        sb.append(it.getValue()).append("\r\n");
                        dos.write((sb.toString().getBytes("UTF-8")));
                    }
                }

                StringBuilder sb = new StringBuilder();
                sb.append("--*****").append("\r\n");
                // The part name comes from file.url and the filename from file.fileName; the raw
                // bytes follow after the blank line.
                sb.append("Content-Disposition: form-data; name=\"" + file.url + "\"; filename=\"" + file.fileName + "\"").append("\r\n");
                sb.append("Content-Type: " + file.contentType).append("\r\n");
                sb.append("Content-Transfer-Encoding: binary").append("\r\n");
                sb.append("\r\n");
                dos.write(sb.toString().getBytes("UTF-8"));
                int length;
                byte[] bytes = new byte[4096];
                // Copies the upload in 4096-byte chunks. The finally block closes file.stream even
                // when a read or write fails.
                try {
                    while ((length = file.stream.read(bytes)) != -1) {
                        dos.write(bytes, 0, length);
                    }
                } finally {
                    file.stream.close();
                }
                // This CRLF ends the file part before the closing boundary.
                dos.write("\r\n".getBytes("UTF-8"));
                dos.write("--*****--\r\n".getBytes("UTF-8"));
                dos.flush();
                dos.close();
            } else if (files != null && files.size() > 0) {
                if (dos == null) {
                    conn.setDoOutput(true);
                    dos = new DataOutputStream(conn.getOutputStream());
                }
                for (NameValue it : files) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--*****").append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + it.getName() + "\"").append("\r\n");
                    sb.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                    sb.append("\r\n");
                    sb.append(it.getValue()).append("\r\n");
                    dos.write((sb.toString().getBytes("UTF-8")));
                }
                dos.write("--*****--\r\n".getBytes("UTF-8"));
                dos.flush();
                dos.close();
            }
            // Closes the stream when only encoded data was written; the multipart branches have
            // already closed it.
            if (dos != null) {
                dos.close();
            }
            HttpResponse response = new HttpResponse();
            // getResponseCode blocks until the status line arrives. A value of -1 means no valid
            // HTTP status and is reported as I/O code 3.
            response.statusCode = conn.getResponseCode();
            if (response.statusCode == -1) throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            InputStream is;
            // getInputStream throws for error statuses such as 404 or 500, so the error stream is
            // read instead and error pages still fill body.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
            }
            if (is != null) {
                response.body = HttpUtils.readAllBytes(is);
            }
            response.headers = new HashMap<String, String>();
            Map<String,List<String>> headers = conn.getHeaderFields();
            // Each Set-Cookie header is parsed on its own, and only its first cookie is kept. A
            // later cookie with the same name overwrites an earlier one in cookies.
            response.setCookies = headers.get("Set-Cookie");
            response.cookies = new HashMap<String, String>();
            if (response.setCookies != null) {
                for (String setCookie:response.setCookies) {
                    List<HttpCookie> cookies = HttpCookie.parse(setCookie);
                    HttpCookie cookie = cookies.get(0);
                    response.cookies.put(cookie.getName(),cookie.getValue());
                }
            }
            // getHeaderField returns the last value of a repeated header, so each name maps to a
            // single string.
            for (Map.Entry<String,List<String>> entry:headers.entrySet()) {
                response.headers.put(entry.getKey(),conn.getHeaderField(entry.getKey()));
            }
            return response;
        } catch (SSLException e) {
            throw new HttpException(6, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new HttpException(1, e.getMessage());
        } catch (ProtocolException e) {
            throw new HttpException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            throw new HttpException(3, e.getMessage());
        } catch (NullPointerException e) {
            throw new HttpException(9, e.getMessage());
        } catch (IOException e) {
            throw new HttpException(3, e.getMessage());
        }catch (IllegalStateException e) {
            throw new HttpException(2, e.getMessage());
        }
    }

    /**
     * Each call opens a new connection with caching disabled. Timeouts are in milliseconds, and 0
     * means wait without limit.
     */
    private static HttpURLConnection openConnection(String url, int connectTimeout, int readTimeout) throws IOException {
        URL purl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) purl.openConnection();
        urlConnection.setRequestProperty("Accept-Charset", charset);
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        return urlConnection;
    }

    private static final String charset = "UTF-8";

    /**
     * URL-encoded output is ASCII, so converting it to bytes in the same charset yields the exact
     * body.
     */
    private static byte[] encodeBody(ArrayList<NameValue> params, String charsetName) throws UnsupportedEncodingException {
        return HttpUtils.encodeParams(params, charsetName).getBytes(charsetName);
    }
}
