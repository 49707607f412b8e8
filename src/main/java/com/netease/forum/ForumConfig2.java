/*
 * Holds the forum's connection settings (base URL, extra hosts, API URL, page count) and the
 * signed-in member's state (ticket, profile strings, mode, member uid, title). init fills the
 * connection settings and is the only place that sets initialized. clear wipes only the member
 * state, so a later login can reuse the same object without calling init again. Other classes
 * reach it through ForumApi.getInstance().getConfig(): ForumListActivity reads getMode() to decide
 * whether posting may start, and UrlUtils matches links against getBaseUrl() and getHosts().
 */
package com.netease.forum;

public class ForumConfig2 {

	private String baseUrl;
	private String apiUrl;
	private String postUrl;
	private String ticket;
	private String[] hosts;
	private String username;
	private String avatarUrl;
	private String email;
	private String signature;
	private String forumName;
	private String title;
	private String callbackUrl;
	/**
	 * ForumListActivity treats any value above zero as allowed to post; clear resets it to 0.
	 */
	private int mode;
	private int memberUid;
	private int pageCount;
	private int limit;
	/**
	 * Becomes true only inside init; nothing here sets it back, and clear leaves it as it is.
	 */
	private boolean initialized = false;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The title argument lands in the title field, the same field setMemberInfo fills with the
	 * formhash.
	 */
	public void setModeAndName(int mode, String title) {
		this.setMode(mode);
		this.setTitle(title);
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Stores the signed-in member's uid; the String base URL stays as it is.
	 */
	public void setBaseUrl(int memberUid) {
		this.memberUid = memberUid;
	}

	/**
	 * The formhash is kept as the title, which is what posting sends as the formhash.
	 */
	public void setMemberInfo(int memberUid, String formhash) {
		setBaseUrl(memberUid);
		setTitle(formhash);
	}

	public void init(String baseUrl, String[] hosts, String apiUrl,
			int pageCount) {
		// init checks nothing, so a null hosts array is stored as given; UrlUtils reads
		// hosts.length, so hosts must be set before links are checked.
		initialized = true;
		setBaseUrl(baseUrl);
		setHosts(hosts);
		setApiUrl(apiUrl);
		setPageCount(pageCount);
	}

	public void setHosts(String[] hosts) {
		this.hosts = hosts;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMode() {
		return mode;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	/**
	 * The base URL, hosts, API URL, post URL, page count, limit and callback URL survive, so only
	 * per-login data is reset.
	 */
	public void clear() {
		ticket = null;
		username = null;
		avatarUrl = null;
		email = null;
		signature = null;
		forumName = null;
		title = null;
		mode = 0;
		memberUid = 0;
	}

	public int getPageCount() {
		return pageCount;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String[] getHosts() {
		return hosts;
	}

}
