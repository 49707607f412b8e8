/*
 * Base for pages that log a user into the forum. login runs the request on a background thread,
 * stores returned credentials in the shared config and posts the outcome to a handler, which calls
 * the subclass hooks. Server code 201 opens a nickname registration dialog, and its confirm button
 * runs registration on another thread with the token and cookie saved from that login. Handler
 * codes are 100 for registration done, 101 for registration error, 200 for a login answer with the
 * server code in arg1, and 201 for login failure.
 */
package com.netease.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.netease.forum.http.HttpUtils;
import com.netease.forum.view.DialogUtils;

import java.net.HttpCookie;

public abstract class LoginPresenter extends ActionBarPage {

	/**
	 * token and cookie are written by login on code 201 and read by the registration thread.
	 */
	private String token;
	private HttpCookie cookie;
	/**
	 * Binds to the Looper of the thread that builds the presenter, so construction needs a thread
	 * with a Looper, and the hooks run on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // registration finished
				((AlertDialog)msg.obj).dismiss();
				onDialogDismissed();
				break;
			case 101: // registration error
				String errorMessage = (String)msg.obj;
				// Empty messages produce neither a toast nor onShowError.
				if (!TextUtils.isEmpty(errorMessage)) {
					Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
					onShowError(errorMessage);
				}
				break;
			case 200: // login answered, arg1 holds the server code
				// login only posts 200 with arg1 of 200 or 201.
				if(msg.arg1 == 201) {
					showRegisterDialog();
				} else if (msg.arg1 == 200) {
					onLoginSuccess();
				}
				break;
			case 201: // login failed
				onLoginFailed((String)msg.obj);
				break;
			}
		}
		
	};
	
	public LoginPresenter(Activity activity) {
		super(activity);
	}

	protected abstract void onLoginFailed(String message);

	@Override
	public void applyStatusBar(Bundle savedInstanceState) {
		super.applyStatusBar(savedInstanceState);
	}
	
	protected abstract void onShowError(String errorMessage);

	protected abstract void onLoginSuccess();
	protected abstract void onDialogDismissed();

	protected void login() {
		new Thread() {
			
			public void run() {
				try {
					ForumConfig2 config = ForumApi.getInstance().getConfig();
					config.setUsername(HttpUtils.getLocalIpAddress());
					ForumRequests.LoginResult result = ForumRequests.login();
					JsonObject json = result.result;
					if (json != null) {
						int code = HttpUtils.getJsonInt(json, "code");
						JsonObject extra = json.getAsJsonObject("extra");
						// A missing extra object counts as an error whatever the code; the throw
						// sends it to the catch as a failure message.
						if (null == extra) {
							throw new ForumException("发生未知错误，请稍后重试");
						} else if (code == 201) {
							// the user has to register a nickname first
							token = HttpUtils.getJsonString(extra, "token");
							cookie = result.saltkeyCookie;
							Message msg = handler.obtainMessage(200);
							msg.arg1 = code;
							handler.sendMessage(msg);
						} else if (code == 200) {
							// The three extra values are saved in the shared config before success
							// is posted, so onLoginSuccess already sees them.
							config.setAvatarUrl(HttpUtils.getJsonString(extra, "cookiepre"));
							config.setEmail(HttpUtils.getJsonString(extra, "saltkey"));
							config.setSignature(HttpUtils.getJsonString(extra, "auth"));
							Message msg = handler.obtainMessage(200);
							msg.arg1 = code;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(201);
							msg.obj = "登录论坛失败。";
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage(201);
						msg.obj = "登录论坛失败。";
						handler.sendMessage(msg);
					}
				} catch (ForumException e) {
					Message msg = handler.obtainMessage(201);
					msg.obj = e.message;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * The dialog neither dismisses itself nor can be cancelled, so it stays open until
	 * registration succeeds (message 100 dismisses it) or the user cancels. After an error it
	 * stays open for another try.
	 */
	protected void showRegisterDialog() {
		DialogUtils.InputCallback callback = new DialogUtils.InputCallback() {
			
			@Override
			public void onResult(final AlertDialog dialog, int index, final String text) {
				switch (index) {
				case 1: // confirm
					new Thread() {
						
						public void run() {
							try {
								ForumConfig2 config = ForumApi.getInstance().getConfig();
								// Uses the token and cookie saved by the last login that returned
								// 201.
								JsonObject json = ForumRequests.register(token, text, cookie);
								JsonObject extra = json.getAsJsonObject("extra");
								if (null == extra) {
									throw new ForumException("发生未知错误，请稍后重试");
								} else {
									config.setAvatarUrl(HttpUtils.getJsonString(extra, "cookiepre"));
									config.setEmail(HttpUtils.getJsonString(extra, "saltkey"));
									config.setSignature(HttpUtils.getJsonString(extra, "auth"));
									Message msg = handler.obtainMessage(100);
									// The dialog travels in the message so the handler dismisses
									// it on its own thread.
									msg.obj = dialog;
									handler.sendMessage(msg);
								}
							} catch (ForumException e) {
								Message msg = handler.obtainMessage(101);
								msg.obj = e.message;
								handler.sendMessage(msg);
							}
						};
					}.start();
					break;
				case 0: // cancel
					dialog.dismiss();
					// A cancel is reported as a login failure with a null message.
					onLoginFailed(null);
					break;
				default:
					break;
				}
			}
		};
		DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity)
			.setTitle("注册")
			.setMessage("请输入昵称，注册论坛。")
			.setPositiveText("确定")
			.setNegativeText("取消")
			.setAutoDismiss(false)
			.setCancelable(false)
			.setEditable(true)
			.setCallback(callback));
	}
}
