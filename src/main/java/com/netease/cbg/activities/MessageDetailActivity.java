/*
 * Shows one in-box message passed in by the launching intent. Its header fields go into a list
 * header, and its body rows are fetched from user_info.py and appended to the adapter. On open, an
 * unread message is reported as read. The options menu offers deletion after a confirmation
 * dialog. Read and delete outcomes are written into mRetData, which finish() returns as the
 * activity result together with the list position. Each method first checks the static thunder
 * field and, when ThunderUtil.canDrop agrees, hands the call to ThunderUtil instead of running its
 * own body.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.MessageDetailAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Message;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ErrorInfo;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends NewActivityBase {
	/**
	 * Static hook shared by all instances; while it is null, every method here runs its own body.
	 */
	public static Thunder thunder;
	private View mLayoutMain;
	private ListView mListView;
	private MessageDetailAdapter mAdapter;
	private Message mMessage = null;
	private int mPosition = 0;
	/**
	 * Result extras built in onCreate and returned by finish(); they hold "position" and, after a
	 * read or delete, "newStatus".
	 */
	public Bundle mRetData = null;

	@Override
	public void onCreate(Bundle bundle) {
		// Hotfix hook: when a patch is installed it may replace this method
		if(thunder != null) {
			Class[] classes = new Class[]{Bundle.class};
			if(ThunderUtil.canDrop(new Object[]{bundle}, classes, this, thunder, false, 356)) {
				ThunderUtil.dropVoid(new Object[]{bundle}, classes, this, thunder, false, 356);
				return;
			}
		}
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_message_detail);
		Intent intent = this.getIntent();
		// The intent must carry a Message under "msg_info"; position falls back to 0 when absent.
		this.mMessage = (Message)intent.getExtras().getSerializable("msg_info");
		this.mPosition = intent.getIntExtra("position", 0);
		this.mRetData = new Bundle();
		this.mRetData.putInt("position", this.mPosition);
		// mProductFactory supplies the Http client that every request in this activity uses.
		this.mProductFactory = ProductFactory.getProduct(this.mMessage.product);
		// When no factory is found, only the alert is shown: no views are built and no request is
		// sent, but finish() still returns the position.
		if(this.mProductFactory == null) {
			DialogUtil.alert(this.getContext(), "获取产品配置错误");
		} else {
			// initViews must run before loadMessageDetail, because the response handler adds rows
			// to the mAdapter created there.
			this.initViews();
			this.setupToolbar();
			this.setTitle("站内信详情");
			this.setMsgRead();
			this.loadMessageDetail();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(thunder != null) {
			Class[] classes = new Class[]{Menu.class};
			if(ThunderUtil.canDrop(new Object[]{menu}, classes, this, thunder, false, 357)) {
				// The hooked result is cast to Boolean and unboxed, so a hook for this method must
				// return a Boolean.
				return ((Boolean)ThunderUtil.drop(new Object[]{menu}, classes, this, thunder, false, 357)).booleanValue();
			}
		}
		this.getMenuInflater().inflate(R.menu.action_delete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(thunder != null) {
			Class[] classes = new Class[]{MenuItem.class};
			if(ThunderUtil.canDrop(new Object[]{item}, classes, this, thunder, false, 358)) {
				return ((Boolean)ThunderUtil.drop(new Object[]{item}, classes, this, thunder, false, 358)).booleanValue();
			}
		}
		boolean handled;
		if(item.getItemId() == R.id.action_delete) {
			(new OnClickMsgDelete()).onClick(null);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sends "msg_detail" only for unread messages and marks mRetData straight away, without
	 * waiting for the response.
	 */
	public void setMsgRead() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 359)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 359);
		} else {
			// Only unread messages need to be reported as read
			if(this.mMessage.status == 1) {
				Map<String, String> params = new HashMap<>();
				params.put("act", "msg_detail");
				params.put("serverid", this.mMessage.serverid);
				// The same identifier rule is used in loadMessageDetail and deleteMessage: msg_sn
				// is sent when non-empty, otherwise msgid; for example, an empty msg_sn sends
				// msgid instead.
				if(TextUtils.isEmpty(this.mMessage.msg_sn)) {
					params.put("msgid", this.mMessage.msgid);
				} else {
					params.put("msg_sn", this.mMessage.msg_sn);
				}
				this.mProductFactory.Http.get("user_info.py", params, new SendMsgReadHandler(this));
				// The local status is set at once; because SendMsgReadHandler ignores errors,
				// newStatus is 2 even if the request fails.
				this.dealMsgRead();
			}
		}
	}

	public void dealMsgRead() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 360)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 360);
		} else {
			// dealMsgDelete writes 3 to this same key, so a later deletion overwrites this value
			// in the returned result.
			this.mRetData.putInt("newStatus", 2);
		}
	}

	public void dealMsgDelete() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 361)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 361);
		} else {
			this.mRetData.putInt("newStatus", 3);
		}
	}

	private void initViews() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 362)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 362);
		} else {
			// Inflated with no parent because addHeaderView attaches it to the list; the header is
			// added before setAdapter is called.
			View header = LayoutInflater.from(this.getContext()).inflate(R.layout.activity_message_detail_header, null);
			TextView subjectView = (TextView) header.findViewById(R.id.subject);
			TextView fromUserView = (TextView) header.findViewById(R.id.from_user);
			TextView sendTimeView = (TextView) header.findViewById(R.id.send_time);
			subjectView.setText(this.mMessage.subject);
			fromUserView.setText(this.mMessage.from_info);
			sendTimeView.setText(this.mMessage.send_time);
			this.mListView = (ListView)this.findViewById(R.id.lv_message_detail);
			this.mListView.addHeaderView(header);
			this.mLayoutMain = this.findViewById(R.id.layout_main);
			this.mAdapter = new MessageDetailAdapter(this.getContext());
			this.mListView.setAdapter(this.mAdapter);
			// layout_main becomes visible only here, once the header and adapter are in place.
			this.mLayoutMain.setVisibility(View.VISIBLE);
		}
	}

	private void loadMessageDetail() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 363)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 363);
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("act", "rich_msg_detail");
			params.put("serverid", this.mMessage.serverid);
			if(TextUtils.isEmpty(this.mMessage.msg_sn)) {
				params.put("msgid", this.mMessage.msgid);
			} else {
				params.put("msg_sn", this.mMessage.msg_sn);
			}
			// The anonymous handler is given progress text for the load; exceptions from parsing
			// are caught in onSuccess and shown as a toast.
			this.mProductFactory.Http.get("user_info.py", params, new CbgAsyncHttpResponseHandler(this, "处理中...") {
				public static Thunder thunder;

				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (thunder != null) {
						Class[] classArr = new Class[]{JSONObject.class};
						if (ThunderUtil.canDrop(new Object[]{jsonObject}, classArr, this, thunder, false, 351)) {
							ThunderUtil.dropVoid(new Object[]{jsonObject}, classArr, this, thunder, false, 351);
							return;
						}
					}
					try {
						MessageDetailActivity.this.parseMessageDetail(jsonObject);
					} catch(Exception e) {
						e.printStackTrace();
						ToastUtils.show(getContext(), "参数解析错误");
					}
				}
			});
		}
	}

	private void parseMessageDetail(JSONObject result) throws JSONException {
		if(thunder != null) {
			Class[] classes = new Class[]{JSONObject.class};
			if(ThunderUtil.canDrop(new Object[]{result}, classes, this, thunder, false, 364)) {
				ThunderUtil.dropVoid(new Object[]{result}, classes, this, thunder, false, 364);
				return;
			}
		}
		// getJSONArray throws JSONException when "message" is missing or not an array, and the
		// onSuccess catch reports that as a toast. Elements are appended in order, so an empty
		// array leaves only the header visible.
		JSONArray messages = result.getJSONArray("message");
		for(int i = 0; i < messages.length(); ++i) {
			this.mAdapter.add(messages.getJSONObject(i));
		}
		// A single notify after the loop refreshes the list once for all added rows.
		this.mAdapter.notifyDataSetChanged();
	}

	private void deleteMessage() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 365)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 365);
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("act", "del_msg");
			params.put("serverid", this.mMessage.serverid);
			if(TextUtils.isEmpty(this.mMessage.msg_sn)) {
				params.put("msgid", this.mMessage.msgid);
			} else {
				params.put("msg_sn", this.mMessage.msg_sn);
			}
			CbgAsyncHttpResponseHandler handler = new DelMsgHandler(this);
			// The progress text is set on the handler before the request is sent.
			handler.setDialog("处理中...", false);
			this.mProductFactory.Http.get("user_info.py", params, handler);
		}
	}

	@Override
	public void finish() {
		if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 366)) {
			ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 366);
		} else {
			Intent intent = new Intent();
			intent.putExtras(this.mRetData);
			// The result is sent on every exit, including back navigation, so the caller always
			// receives at least the position.
			this.setResult(RESULT_OK, intent);
			super.finish();
		}
	}

	/**
	 * On success, records newStatus 3, shows a toast and closes the activity, so the caller's
	 * result carries the deletion.
	 */
	public class DelMsgHandler extends CbgAsyncHttpResponseHandler {
		public static Thunder thunder;

		public DelMsgHandler(Activity context) {
			super(context);
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			if(thunder != null) {
				Class[] classes = new Class[]{JSONObject.class};
				if(ThunderUtil.canDrop(new Object[]{jsonObject}, classes, this, thunder, false, 352)) {
					ThunderUtil.dropVoid(new Object[]{jsonObject}, classes, this, thunder, false, 352);
					return;
				}
			}
			MessageDetailActivity.this.dealMsgDelete();
			ToastUtils.show(MessageDetailActivity.this, "删除成功");
			// dealMsgDelete must run before finish, because finish copies mRetData into the result
			// intent at that moment.
			MessageDetailActivity.this.finish();
		}
	}

	/**
	 * Handles the read-report response; on success it sends CbgIntent.ACTION_LOGIN_STATUS_INVALID
	 * as an in-process broadcast through LocalBroadcastManager.
	 */
	public class SendMsgReadHandler extends CbgAsyncHttpResponseHandler {
		public static Thunder thunder;

		public SendMsgReadHandler(Activity context) {
			super(context);
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			if (thunder != null) {
				Class[] clsArr = new Class[]{JSONObject.class};
				if (ThunderUtil.canDrop(new Object[]{jsonObject}, clsArr, this, thunder, false, 355)) {
					ThunderUtil.dropVoid(new Object[]{jsonObject}, clsArr, this, thunder, false, 355);
					return;
				}
			}
			Intent intent = new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID);
			LocalBroadcastManager.getInstance(MessageDetailActivity.this).sendBroadcast(intent);
		}

		// Errors while marking the message as read are ignored
		@Override
		public void onError(ErrorInfo info) {
		}
	}

	/**
	 * Only this activity can create it, because the constructor is private; the listener passed to
	 * DialogUtil.confirm is what calls deleteMessage.
	 */
	public class OnClickMsgDelete implements View.OnClickListener {
		public static Thunder thunder;

		private OnClickMsgDelete() { }

		@Override
		public void onClick(View view) {
			if (thunder != null) {
				Class[] clsArr = new Class[]{View.class};
				if (ThunderUtil.canDrop(new Object[]{view}, clsArr, this, thunder, false, 354)) {
					ThunderUtil.dropVoid(new Object[]{view}, clsArr, this, thunder, false, 354);
					return;
				}
			}
			DialogUtil.confirm(MessageDetailActivity.this.getContext(), "您确定删除该信息？", new DialogInterface.OnClickListener() {
				public static Thunder thunder;

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (thunder != null) {
						// Integer.TYPE matches the primitive int parameter, and i is boxed so it
						// fits the Object array.
						Class[] clsArr = new Class[]{DialogInterface.class, Integer.TYPE};
						if (ThunderUtil.canDrop(new Object[]{dialogInterface, new Integer(i)}, clsArr, this, thunder, false, 353)) {
							ThunderUtil.dropVoid(new Object[]{dialogInterface, new Integer(i)}, clsArr, this, thunder, false, 353);
							return;
						}
					}
					MessageDetailActivity.this.deleteMessage();
				}
			});
		}
	}
}
