/*
 * Displays one message passed in as a serialized Message, marks it read on the server when its
 * status is 1, and lets the user delete it after confirming. Requests go through the Http of the
 * product named in the message. Each outcome is written to mRetData, which the overridden finish
 * returns as the RESULT_OK data: the list position, plus newStatus 2 after marking read or 3 after
 * deletion.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.Message;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageDetailActivity extends NewActivityBase {
	private Message message = null;
    private int position = 0;
	/**
	 * Created in onCreate before the product check, so finish has a bundle with the position even
	 * when onCreate stops at the error dialog.
	 */
	public Bundle mRetData = null;
    private ProductFactory product;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        Intent intent = getIntent();
        message = (Message) intent.getExtras().getSerializable("msg_info");
        // Position defaults to 0 when the caller omits it; it is only echoed back in the result.
        position = intent.getIntExtra("position",0);
        mRetData = new Bundle();
        mRetData.putInt("position",position);
        product = ProductFactory.getProduct(message.product);
        // An unknown product shows an alert and returns before the content, the read marking, the
        // toolbar and the theme are set up.
        if(product==null){
            new CbgAlertDialog(this,"提示","获取产品配置错误","确定").show();
            return;
        }
        loadIntentData();
        // Only status 1 triggers the read request; any other status leaves newStatus unset in the
        // result.
        if (message.status == 1) {
            this.setMsgRead();
        }
        this.setupToolbar();
        this.setTitle("站内信详情");
        // 设置当前页面的主题色为消息所属游戏的颜色
        setThemeColor(message.product);
    }

    @Override
    protected void setThemeColor() {
        // 不需要在这里设置当前页面的主题色
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The menu's delete action reuses the listener with a null view, which its onClick
            // never reads.
            new DeleteClickListener().onClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	public void setMsgRead() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act","msg_detail");
		params.put("serverid",message.serverid);
		params.put("msgid", message.msgid);
		CbgAsyncHttpResponseHandler handler = new MarkReadHandler(this);
        product.Http.get("user_info.py", params, handler);
		// newStatus 2 is recorded as soon as the request is sent, not when the server answers, so
		// the caller sees the message as read whatever the reply.
		dealMsgRead();
	}
	
	public void dealMsgRead() {
		mRetData.putInt("newStatus", 2);
	}
	
	public void dealMsgDelete() {
		// Writes the same key as dealMsgRead, so a deletion after marking read reports 3.
		mRetData.putInt("newStatus", 3);
	}

    private void loadIntentData()
    {
    	TextView subject     = (TextView) findViewById(R.id.subject);
    	TextView fromUser  = (TextView) findViewById(R.id.from_user);
    	TextView sendTime = (TextView) findViewById(R.id.send_time);
    	subject.setText(message.subject);
    	fromUser.setText(message.from_info);
    	sendTime.setText(message.send_time);

        String msgContent = message.message;
        WebView webView = (WebView) findViewById(R.id.message);
        // 拦截消息内容中的所有链接跳转
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

        });
        // Transparent, so the layout's background shows behind the message HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        String mimeType = "text/html";
        String encoding = "utf8";
        String historyUrl = "";
        // The message body is rendered as HTML text, with the link-intercepting client above
        // already in place.
        webView.loadDataWithBaseURL(historyUrl,msgContent,mimeType,encoding,historyUrl);
    }

	private class DeleteClickListener implements View.OnClickListener {
    	@Override
        public void onClick(View v) {
    		CbgConfirmDialog dialog = new CbgConfirmDialog(MessageDetailActivity.this, "提示", "您确定删除该信息？", "取消", "确定删除");
    		dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
				@Override
				public void onLeftButtonClick() {
				}

				@Override
				public void onRightButtonClick() {
					deleteMessage();
				}
			});
    		dialog.show();
        }
    }
    
    private void deleteMessage() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act","del_msg");
		params.put("serverid",message.serverid);
		params.put("msgid", message.msgid);
		CbgAsyncHttpResponseHandler handler = new DeleteMessageHandler(this);
        // Shows the 处理中... dialog while the delete request runs.
        handler.setDialog("处理中...",false);
        product.Http.get("user_info.py", params, handler);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtras(mRetData);
		// Every close through this method reports RESULT_OK, so the caller receives the bundle
		// even when nothing changed.
		setResult(RESULT_OK, data);
		super.finish();
	}
    
    class MarkReadHandler extends CbgAsyncHttpResponseHandler {

		public MarkReadHandler(Activity activity) {
			super(activity);
		}

		/**
		 * The reply body is not used; this handler does its work in onFinish.
		 */
		@Override
		public void onSuccess(JSONObject data) {
		}
		
		/**
		 * Fires after any answer, not only a valid one. MeFragment's receiver takes this broadcast
		 * as the cue to redraw its message count.
		 */
		@Override
        public void onFinish()
        {
			super.onFinish();
			Intent intent = new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID);
        	LocalBroadcastManager.getInstance(MessageDetailActivity.this).sendBroadcast(intent);
        }
	}
	
	class DeleteMessageHandler extends CbgAsyncHttpResponseHandler {
		
		public DeleteMessageHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(JSONObject data) {
			// Status 3 must be written before finish, because finish copies mRetData into the
			// result.
			dealMsgDelete();
			ViewUtils.showToast(MessageDetailActivity.this, "删除成功");
			MessageDetailActivity.this.finish();
		}
	}


}
