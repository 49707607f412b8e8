/* Stand-in for the closed sign-in SDK com.netease.loginapi: a URL that carries the login ticket. */
package com.netease.loginapi.expose.vo;

public class WebTicket {
    private final String recommendUrl;

    public WebTicket(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }
}
