/*
 * Holds the state of one forum request: the requesting view (weakly), its id, the mode, the page
 * range to load, the result forum, a success flag and an error message. The manager pools these
 * objects and calls init before each use; finish turns a load status into a manager message code.
 */
package com.netease.forum;

import com.netease.forum.data.Forum;

import java.lang.ref.WeakReference;

import unnamed.ForumLoadTask;

public class ForumRequestTask {

	/**
	 * Weak, so a pending request does not keep the view alive; getListener returns null once the
	 * view is collected.
	 */
	private WeakReference<ForumDetailView> listener;
	private Thread worker;
	/**
	 * Static, so every task shares it; both the constructor and init set it.
	 */
	private static ForumRequestManager manager;

	private Forum forum;
	private int viewId;
	private int mode = -1;
	private boolean success = true;
	/**
	 * Default message used unless setErrorMessage replaces it.
	 */
	private String errorMessage = "发生错误，请稍后重试。";
	private ForumLoadTask.Range params;

	/**
	 * Built once per task object and reused each time the task comes back from the pool.
	 */
	private Runnable task = new ForumLoadTask(this);

	ForumRequestTask() {
		manager = ForumRequestManager.getInstance();
	}

	public Forum getForum() {
		return forum;
	}

	public int getViewId() {
		return viewId;
	}

	public int getMode() {
		return mode;
	}

	public ForumLoadTask.Range getParams() {
		return params;
	}

	public void setForum(Forum forum) {
		this.forum = forum;
	}

	/**
	 * The view id is captured now so the manager can later tell whether the view has changed.
	 * start holds the forum id and end the page: mode 1 asks for the page after the view's current
	 * one (page 3 gives 4), every other mode asks for page 1.
	 */
	void init(ForumRequestManager manager, ForumDetailView listener, int mode) {
		ForumRequestTask.manager = manager;
		this.listener = new WeakReference<ForumDetailView>(listener);
		this.viewId = listener.getUniqueId();
		this.mode = mode;
		params = new ForumLoadTask.Range();
		params.start = listener.getFid();
		switch (this.mode) {
		case 1:
			params.end = listener.getForum().page + 1;
			break;
		default:
			params.end = 1;
			break;
		}
	}

	void clearListener() {
		if (null != listener) {
			listener.clear();
			listener = null;
		}
		forum = null;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setWorker(Thread worker) {
		// Locks on the shared manager instance, so all tasks use the same lock.
		synchronized (manager) {
			this.worker = worker;
		}
	}

	Runnable getTask() {
		return task;
	}

	void dispatch(int message) {
		manager.dispatch(this, message);
	}

	public ForumDetailView getListener() {
		return this.listener == null ? null : this.listener.get();
	}

	// maps a load status to the manager's message code
	public void finish(int status) {
		int message = 1;
		switch (status) {
		case -1:
			message = -1;
			break;
		case 1:
			message = 2;
			break;
		}
		dispatch(message);
	}

}
