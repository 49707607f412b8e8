/*
 * Checked exception that carries an int code and keeps its message in its own public field, not in
 * the Exception superclass.
 */
package com.netease.forum;

public class ForumException extends Exception {
	public int code;
	public String message = "";

	public ForumException() {
		super();
	}

	public ForumException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ForumException(String msg) {
		super();
		this.message = msg;
	}
}
