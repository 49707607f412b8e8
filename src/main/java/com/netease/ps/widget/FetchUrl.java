/*
 * Sends HTTP GET and POST requests and multipart file uploads over HttpURLConnection, and returns
 * status, headers and body in a FetchUrlResponse. fetchUrl turns name/value pairs into a query
 * string for GET or a form-encoded UTF-8 body for POST, then hands off to fetchUrlRaw, which does
 * the network work. fileUpload builds its own multipart body and streams it with a fixed length,
 * reporting progress after each 1024-byte chunk. Every failure, including a bad method code,
 * reaches callers as a FetchUrlException whose numeric code says which step failed.
 */
package com.netease.ps.widget;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FetchUrl {
	
	/**
	 * Opens a single connection, sends the optional raw body and reads the reply; the connection
	 * is always disconnected in the finally block, whether the call returns or throws.
	 */
	public static FetchUrlResponse fetchUrlRaw( int method, String url, HashMap<String, String> headers, byte[] data, int connTimeoutMs, int socTimeoutMs, boolean headersOnly) throws FetchUrlException {
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only the two int codes in FetchUrlMethod are accepted; any other value throws before
			// any request property is set.
			if( method == FetchUrlMethod.GET )
				conn.setRequestMethod(FetchUrlMethod.METHOD_GET);
			else if( method == FetchUrlMethod.POST )
				conn.setRequestMethod(FetchUrlMethod.METHOD_POST);
			else
				throw new FetchUrlException( FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, method+" is not a valid request method");
			// Caller headers are set first, so for a POST with data the Content-Type, charset and
			// Content-Length set below replace any caller values for those names.
			if (headers != null) {
				for (String key : headers.keySet())
					conn.setRequestProperty(key, headers.get(key));
			}
			// HttpURLConnection treats 0 as no timeout, so passing 0 waits indefinitely.
			conn.setConnectTimeout(connTimeoutMs);
			conn.setReadTimeout(socTimeoutMs);
			// the request body has to be set up and written before the connection is opened
			if(data != null)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("charset", "utf-8");
				// The length is the byte count of the already-encoded body, not a character count.
				conn.setRequestProperty("Content-Length", Integer.toString(data.length));
				conn.setUseCaches(false);
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.write(data);
			}
			conn.connect();
			// For a 4xx or 5xx status getInputStream throws an IOException, so such replies reach
			// the caller as SERVER_READ_ERROR rather than as a response with that code.
			InputStream iputs = conn.getInputStream();
			FetchUrlResponse response = new FetchUrlResponse();
			response.code = conn.getResponseCode();
			response.headers = new HashMap<String, String>();

			Map<String, List<String>> headerval = conn.getHeaderFields();
			if (headerval != null) {
				Iterator<Entry<String, List<String>>> it = headerval.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, List<String>> entry = it.next();
					// Only the first value of a repeated header is kept; HttpURLConnection also
					// reports the status line under a null key, which is copied too.
					if (entry.getValue() != null && entry.getValue().size() > 0) {
						response.headers.put(entry.getKey(), entry.getValue().get(0));
					}
				}
			}

			// With headersOnly the body stream is opened but not read, and the finally block
			// disconnects it.
			if (headersOnly)
				response.content = null;
			else
				response.content = iputs != null ? Utils.inputStreamToByteArray(iputs) : null;

			return response;
		}
		catch( IOException e ){
			Logging.logStackTrace(e);
			throw new FetchUrlException( FetchUrlException.CODE.SERVER_READ_ERROR, e.getMessage() );
		}
		catch ( SecurityException e ){
			Logging.logStackTrace(e);
			throw new FetchUrlException( FetchUrlException.CODE.SERVER_READ_ERROR, e.getMessage() );
		}
		catch( IllegalStateException e ){
			Logging.logStackTrace(e);
			throw new FetchUrlException( FetchUrlException.CODE.URL_ERROR, e.getMessage() );
		}
		finally{
			if( conn != null ){
				try {
					conn.disconnect();
				} catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Same as the full overload with headersOnly false, so the body is always read.
	 */
	public static FetchUrlResponse fetchUrl( int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> params, int connTimeoutMs, int socTimeoutMs ) throws FetchUrlException {
		return fetchUrl(method, url, headers, params, connTimeoutMs, socTimeoutMs, false);
	}

	/**
	 * Converts params into either a request body or a query string, depending on the method, and
	 * then calls fetchUrlRaw; a null or empty list sends no data either way.
	 */
	public static FetchUrlResponse fetchUrl( int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> params, int connTimeoutMs, int socTimeoutMs, boolean headersOnly ) throws FetchUrlException {
		byte[] data = null;
		if( method == FetchUrlMethod.POST ){
			if( params == null || params.size() == 0 )
				data = null;
			else{
				try {
					String strData = formateParams(params);
					// Encoding failures from building or converting the body are logged and
					// reported as CLIENT_DATA_DUMP_ERROR.
					data = strData.getBytes(Charset.forName("UTF-8"));
				} catch (Exception e) {
					Logging.logStackTrace(e);
					throw new FetchUrlException( FetchUrlException.CODE.CLIENT_DATA_DUMP_ERROR, e.getMessage() );
				}
			}
		}
		else if( method == FetchUrlMethod.GET ){
			if( params == null || params.size() == 0 )
				data = null;
			else{
				// Parameters are refused when the URL already has a query, instead of being merged
				// into it; use addToQuery for that case.
				if( url.contains("?") )
					throw new FetchUrlException( FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, "data and query string are exclusive in GET method");
				url += "?" + encodeQs(params);
				data = null;
			}
		}
		else
			throw new FetchUrlException( FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, method+" is not a valid request method");
		
		return fetchUrlRaw(method, url, headers, data, connTimeoutMs, socTimeoutMs, headersOnly);
	}
	
	/**
	 * Returns the body as text only for status 200; any other code, such as 204 or a 3xx, throws
	 * SERVER_ERROR with the code in its message.
	 */
	public static String fetchUrl200(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> params, int connTimeoutMs, int socTimeoutMs) throws FetchUrlException {
		FetchUrlResponse resp = FetchUrl.fetchUrl(method, url, headers, params, connTimeoutMs, socTimeoutMs);
		if(resp.code != 200)
			throw new FetchUrlException(FetchUrlException.CODE.SERVER_ERROR, "response code is " + resp.code);
		// The bytes are decoded with the platform default charset.
		return new String(resp.content);
	}
	
	/**
	 * Joins pairs with & after UTF-8 encoding each name and value, so [("a","1 2"),("b","x&y")]
	 * gives "a=1+2&b=x%26y"; an empty list gives "".
	 */
	public static String encodeQs(ArrayList<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for(int idx=0; idx<params.size(); idx++) {
			NameValuePair field = params.get(idx);
			if(idx != 0)
				sb.append("&");
			try {
				sb.append(URLEncoder.encode(field.getName(), "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Logging.logStackTrace(e);
				// On failure the whole result is null, not a partial string.
				return null;
			}
		}
		return sb.toString();
	}
	
	/**
	 * The int codes select the branch in fetchUrl and fetchUrlRaw; the strings are the verbs
	 * passed to setRequestMethod.
	 */
	public static final class FetchUrlMethod {
		public static final String METHOD_GET = "GET";
		public static final String METHOD_POST = "POST";
		public static final int GET = 0;
		public static final int POST = 1;
	}
	
	/**
	 * content is null when headersOnly was requested; headers maps each header name to one value.
	 */
	public static final class FetchUrlResponse {
		public int code;
		public HashMap<String, String> headers;
		public byte[] content;
	}
	
	public static final class FetchUrlException extends Exception {
		private static final long serialVersionUID = -1225796193933530073L;
		private int mCode;
		private String mOrigMsg;
		public static final class CODE {
			public static final int UNSUPPORTED_PARAM_ENCODING = 1;
			public static final int SERVER_ERROR = 2;			//return code must be 200 to pass
			public static final int SERVER_READ_ERROR = 3;
			public static final int SERVER_CERTIFICATE_ERROR = 4;
			public static final int CLIENT_PROTOCOL_ERROR = 5;
			public static final int CLIENT_DATA_DUMP_ERROR = 6;
			public static final int REQUEST_METHOD_NOT_ALLOWED = 7;
			public static final int URL_ERROR = 8;
		}
		
		public int getCode() {
			return this.mCode;
		}
		
		/**
		 * Builds a readable message from a code prefix plus the original text; code 2 with
		 * "response code is 404" gives "Server error: response code is 404".
		 */
		public String getMsg() {
			String msg = "";
			switch(this.mCode) {
				case FetchUrlException.CODE.UNSUPPORTED_PARAM_ENCODING:
					msg = "Unsupported parameter encoding: ";
					break;
				case FetchUrlException.CODE.SERVER_ERROR:
					msg = "Server error: ";
					break;
				case FetchUrlException.CODE.SERVER_READ_ERROR:
					msg = "Server read error: ";
					break;
				case FetchUrlException.CODE.SERVER_CERTIFICATE_ERROR:
					msg = "Server cert read error: ";
					break;
				case FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR: 
					msg = "Client protocol error: ";
					break;
				case FetchUrlException.CODE.CLIENT_DATA_DUMP_ERROR:
					msg = "Client data error: ";
					break;
				case FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED:
					msg = "Request method not allowed: ";
					break;
				case FetchUrlException.CODE.URL_ERROR:
					msg = "Bad request url: ";
					break;
				default:
					msg = "Unknown error: ";
			}
			msg += mOrigMsg;
			return msg;
		}
		
		public FetchUrlException( int code, String origMsg ) {
			// getMessage only carries the numeric code; use getMsg for the detailed text.
			super("Error Code: " + code);
			mCode = code;
			mOrigMsg = origMsg;
		}
	}
	
	/**
	 * Appends q with & when the URL already has a query and with ? otherwise: "/p?x=1" plus "y=2"
	 * gives "/p?x=1&y=2".
	 */
	public static String addToQuery(String url, String q) {
		if(url.contains("?"))
			return url + "&" + q;
		else
			return url + "?" + q;
	}
	
	/**
	 * Returns null, not the input, if encoding fails.
	 */
	public static String urlencode(String content) {
		String retval = null;
		try {
			retval = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logging.logStackTrace(e);
		}
		return retval;
	}

	public static class NameValuePair {
		private String name;
		private String value;
		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Receives the total bytes of file data written so far; returning false stops the upload.
	 */
	public interface OnUploadProgressUpdate {
		public boolean onProgressUpdate(int progress);
	}
	
	/**
	 * Leaves connect and read timeouts at the connection defaults.
	 */
	public static FetchUrlResponse fileUpload(final String url, final ArrayList<NameValuePair> params, final HashMap<String, String> headers, final String name, final String filename, final byte[] filedata, final OnUploadProgressUpdate updateListener) throws FetchUrlException {
		return fileUpload(url, params, headers, name, filename, filedata, updateListener, null, null);
	}
	public static FetchUrlResponse fileUpload(final String url, final ArrayList<NameValuePair> params, final HashMap<String, String> headers, final String name, final String filename, final byte[] filedata, final OnUploadProgressUpdate updateListener, final Integer connectionTimeoutInMs, final Integer readTimeoutInMs) throws FetchUrlException {
		// This is a static setting, so it also applies to every HttpURLConnection created
		// afterwards in the process.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection conn = null;
		DataOutputStream ds = null;
		InputStream iputs = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(FetchUrlMethod.METHOD_POST);
			conn.setDoOutput(true);

			// A null timeout leaves that setting at its default.
			if (connectionTimeoutInMs != null) {
				conn.setConnectTimeout(connectionTimeoutInMs);
			}
			if (readTimeoutInMs != null) {
				conn.setReadTimeout(readTimeoutInMs);
			}

			// addRequestProperty appends values, so it does not replace a header already on the
			// connection.
			if (headers != null) {
				for (String key : headers.keySet())
					conn.addRequestProperty(key, headers.get(key));
			}
			// A random boundary makes it unlikely that the delimiter also occurs inside the file
			// bytes.
			final String BOUNDRY = "-------MkeyFormBoundary" + Utils.hexlify(Utils.random(32));
			final String FORM = "\r\n--"+BOUNDRY+"--\r\n";
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDRY);
			
			StringBuilder content = new StringBuilder();
			// Each parameter becomes its own form part, written ahead of the file part.
			if(params != null)
			for(NameValuePair field : params) {
				content.append("--" + BOUNDRY + "\r\nContent-Disposition: form-data; name=\""
						+ encodeContentDispositionName(field.getName())
						+ "\"\r\n\r\n" + encodeContentDispositionValue(field.getValue()) + "\r\n");
			}
			// Opens the file part; the filename is inserted as given, while the field name goes
			// through encodeContentDispositionName.
			content.append("--"+BOUNDRY
					+"\r\nContent-Disposition: form-data; name=\""
					+ encodeContentDispositionName(name)
					+ "\"; filename=\""+filename+"\""
					+"\r\nContent-Type: application/octet-stream"
					+"\r\nContent-Transfer-Encoding: binary\r\n\r\n");

			conn.setRequestProperty("Connection", "close");
			String headerStr = content.toString();
			byte[] headerBytes = headerStr.getBytes(Charset.forName("UTF-8"));
			// Fixed-length streaming requires exactly this many bytes to be written. The header
			// is sent as UTF-8 bytes, and FORM is ASCII, so its string length equals its byte count. FORM is the
			// boundary length plus 8: four chars before it and four after.
			int length = headerBytes.length + filedata.length + FORM.length();
			conn.setRequestProperty("Content-length", "" + length);
			// The body is streamed without buffering, and the connection expects exactly length
			// bytes: header, file data and closing delimiter.
			conn.setFixedLengthStreamingMode(length);
			conn.connect();

			ds = new DataOutputStream(conn.getOutputStream());
			ds.write(headerBytes);
			ds.flush();

			// The file goes out in chunks; a 2500-byte file is written as 1024, 1024 and 452
			// bytes, and the listener sees 1024, 2048 and 2500.
			final int packetLength = 1024;
			int writenBytes=0;
			boolean cancelled = false;
			while(writenBytes < filedata.length)
			{
				int curPacketLength = Math.min(filedata.length - writenBytes, packetLength);
				ds.write(filedata, writenBytes, curPacketLength);
				ds.flush();
				writenBytes += curPacketLength;
				
				if (updateListener != null) {
					if ( !updateListener.onProgressUpdate(writenBytes)) {
						cancelled = true;
						break;
					}
				}
			}
			
			// On cancel the closing delimiter is never written; null is returned, and the finally
			// block closes the stream and disconnects.
			if(cancelled)
				return null;

			// The closing delimiter ends the multipart body and completes the declared length.
			ds.writeBytes(FORM);
			ds.flush();
			ds.close();
			ds = null;

			FetchUrlResponse fetchUrlResponse = new FetchUrlResponse();
			// The status is read before the body, and getInputStream throws for an error status,
			// which ends up as SERVER_READ_ERROR.
			fetchUrlResponse.code = conn.getResponseCode();

			iputs = conn.getInputStream();
			fetchUrlResponse.content = Utils.inputStreamToByteArray(iputs); //TODO: how about large file
			iputs = null;

			fetchUrlResponse.headers = new HashMap<String, String>();
			// getHeaderField returns one value per name, and for a repeated header it is the last,
			// unlike fetchUrlRaw, which keeps the first.
			for (String key : conn.getHeaderFields().keySet()) {
				fetchUrlResponse.headers.put(key, conn.getHeaderField(key));
			}

			return fetchUrlResponse;
		}catch(MalformedURLException err) {
			Logging.logStackTrace(err);
			throw new FetchUrlException( FetchUrlException.CODE.URL_ERROR, err.toString() );
		}
		catch(ProtocolException err){
			Logging.logStackTrace(err);
			throw new FetchUrlException( FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, err.toString() );
		}
		catch(IOException err){
			Logging.logStackTrace(err);
			throw new FetchUrlException( FetchUrlException.CODE.SERVER_READ_ERROR, err.toString() );
		}
		finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					Logging.logStackTrace(e);
				}
			}
			if (iputs != null) {
				try {
					iputs.close();
				} catch (IOException e) {
					Logging.logStackTrace(e);
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * Escapes quotes and newlines so a name cannot end the quoted field early; a"b becomes a%22b.
	 */
	private static String encodeContentDispositionName(final String name) {
		return
				name
						.replaceAll("\"", "%22")
						.replaceAll("\n", "%0D%0A");
	}

	/**
	 * Newlines are removed from values; other characters, including carriage returns, are kept.
	 */
	private static String encodeContentDispositionValue(final String value) {
		return
				value
						.replaceAll("\n", "");
	}
	
	/**
	 * Builds the form body as name=value pairs joined by &, with no trailing separator; a null
	 * list gives "". The one-argument URLEncoder.encode uses the platform default charset, unlike
	 * encodeQs, which names UTF-8.
	 */
	public static String formateParams(List<NameValuePair> formparams)
	{
		if(formparams == null)
			return "";
	     StringBuilder sb = new StringBuilder();
	     for(int i = 0, size = formparams.size(); i < size; i++)
	     {
		      NameValuePair param = formparams.get(i);
		      sb.append(URLEncoder.encode(param.getName()));
		      sb.append("=");
		      sb.append(URLEncoder.encode(param.getValue()));
		      if(i < size-1)
		    	  sb.append("&");
	     }
	     return sb.toString();
	}
}
