/*
 * Plain GET request; it inherits the default response handling that reads the body on a 200
 * status.
 */
package com.netease.cbgbase.net.request;

import java.util.Map;

public class GetRequest extends Request {

    public GetRequest() {
        super(Method.GET);
    }

    public GetRequest(String url) {
        super(Method.GET, url);
    }

    public GetRequest(String url, Map<String, String> headers) {
        super(Method.GET, url, headers);
    }
}
