/*
 * Shows a paged list of messages fetched through the user_info.py my_messages action, opens a
 * tapped message in MessageDetailActivity, and deletes one after a long-press confirmation.
 * setupList builds listConfig, whose loadPage sends one HTTP GET per page. GetMsgHandler reports
 * the start, finish and parsed result of each request back into that same listConfig. When the
 * detail screen returns, onActivityResult uses its position and newStatus extras to mark the row
 * read or remove it. Every method first runs the same guard: when the static thunder field is set
 * and ThunderUtil.canDrop returns true, the call goes to ThunderUtil and the method body is
 * skipped.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.MessageListAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Message;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends NewActivityBase implements AdapterView.OnItemClickListener, SimpleAdapter.ViewBinder {
    /**
     * Static hook shared by all instances; while it is null, every guard in this class falls
     * through to the normal body.
     */
    public static Thunder thunder;

    private SwipeRefreshFlowListView flowListView;
    /**
     * Holds the adapter and the loaded Message rows; it is assigned in setupList, so each method
     * that reads it depends on onCreate having run first.
     */
    private FlowListHelper.Config<Message> listConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each guard passes the arguments, their types and a per-method integer constant to
        // canDrop; if canDrop returns true, the same values go to dropVoid (or to drop, whose
        // result is returned) and nothing below runs.
        if ((thunder != null) && ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 374)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 374);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        flowListView = (SwipeRefreshFlowListView) findViewById(R.id.flow_list);

        // setupList must run before loadData, because the config carrying loadPage has to be
        // attached to flowListView before loadData starts the first request.
        setupList();
        setupToolbar();
        setTitle("站内信");
        loadData();
    }

    private void setupList() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 375)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 375);
            return;
        }

        // Anonymous config whose loadPage is the only place pages are requested; each request gets
        // its own GetMsgHandler tagged with the page number it asked for.
        listConfig = new FlowListHelper.Config<Message>(this) {
            public static Thunder thunder;

            @Override
            public void loadPage(int page) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(page)}, new Class[]{Integer.TYPE}, this, thunder, false, 367)) {
                    ThunderUtil.dropVoid(new Object[]{new Integer(page)}, new Class[]{Integer.TYPE}, this, thunder, false, 367);
                    return;
                }
                Map<String, String> options = new HashMap<>();
                options.put("page", String.valueOf(page));
                // Uses the activity's inherited mProductFactory; for example, loading page 2 sends
                // the option page=2 alongside act=my_messages.
                MessageListActivity.this.mProductFactory.Http.get("user_info.py?act=my_messages", options, new GetMsgHandler(MessageListActivity.this, page));
            }
        };
        listConfig.setAdapter(new MessageListAdapter(this));
        // A transparent divider with zero height removes any visible separation between rows.
        flowListView.getListView().setDivider(new ColorDrawable(0));
        flowListView.getListView().setDividerHeight(0);
        flowListView.setConfig(listConfig);
        flowListView.setOnItemClickListener(this);
        // The long-press listener is the only path that leads to deleteMessage.
        flowListView.setOnItemLongClickListener(new _OnItemLongClickListener());
        flowListView.setEmptyView(createEmptyView(getString(R.string.not_msg), R.drawable.icon_placeholder_not_msg));
    }

    private void loadData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 376)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 376);
            return;
        }

        flowListView.loadData();
    }

    private void showMessages(JSONObject json, int page) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{json, new Integer(page)}, new Class[]{JSONObject.class, Integer.TYPE}, this, thunder, false, 377)) {
            ThunderUtil.dropVoid(new Object[]{json, new Integer(page)}, new Class[]{JSONObject.class, Integer.TYPE}, this, thunder, false, 377);
            return;
        }
        try {
            // A missing messages array throws JSONException, and a null result from parseList
            // shows the same toast; in both cases listConfig is not updated.
            List<Message> topics = Message.parseList(json.getJSONArray("messages"));
            if (topics == null) {
                ToastUtils.show(this, "系统繁忙，请稍后再试！");
            } else {
                // The whole response json is handed over together with the parsed rows.
                listConfig.setLoadingResult(topics, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(this, "系统繁忙，请稍后再试！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((thunder != null) && ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 378)) {
            ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 378);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent is processed whatever the requestCode or resultCode; the position
        // must lie between 0 and count minus 1, so with 5 rows loaded, both 5 and the default -1
        // are ignored.
        if (data != null) {
            Bundle extras = data.getExtras();
            int position = extras.getInt("position", -1);
            if (position == -1 || position >= listConfig.getCount()) {
                return;
            }

            // 2: message read, 3: message deleted
            int newStatus = extras.getInt("newStatus", 0);
            // Status 2 changes the cached Message in place, and status 3 removes the row; any
            // other value, including the default 0, leaves the list untouched.
            if (newStatus == 2) {
                listConfig.getDatas().get(position).status = 2;
                flowListView.notifyDataChanged();
            } else if (newStatus == 3) {
                flowListView.removeItemData(position);
                flowListView.notifyDataChanged();
            }
        }
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if ((thunder != null) && ThunderUtil.canDrop(new Object[]{view, data, textRepresentation}, new Class[]{View.class, Object.class, String.class}, this, thunder,
                false, 379)) {
            return (Boolean) ThunderUtil.drop(new Object[]{view, data, textRepresentation}, new Class[]{View.class, Object.class, String.class}, this, thunder,
                    false, 379);
        }
        // Only the view with id main is bound here; data must be the status as a String, so "2"
        // colours the subject pre_grey4 and any other number pre_grey7. Returning false lets
        // SimpleAdapter apply its default binding.
        if (R.id.main == view.getId()) {
            int status = Integer.valueOf((String) data);
            ((TextView) view.findViewById(R.id.subject)).setTextColor(status == 2 ?
                    getResources().getColor(R.color.pre_grey4) : getResources().getColor(R.color.pre_grey7));
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ((thunder != null) && ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, this, thunder,
                false, 380)) {
            ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, this, thunder,
                    false, 380);
            return;
        }
        // The clicked position travels to the detail screen and comes back in the result extras,
        // so onActivityResult can find the same row.
        Message msgInfo = listConfig.getAdapter().getItem(position);
        Bundle args = new Bundle();
        args.putSerializable("msg_info", msgInfo);
        args.putInt("position", position);
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    private void deleteMessage(final int position) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 381)) {
            ThunderUtil.dropVoid(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 381);
            return;
        }

        Message msgInfo = listConfig.getAdapter().getItem(position);
        // The message's own product selects the ProductFactory, so the delete goes through that
        // product's Http instead of the activity's mProductFactory, which is used for loading.
        ProductFactory productFactory = ProductFactory.getProduct(msgInfo.product);
        if (productFactory == null) {
            ToastUtils.show(this, "获取产品相关配置错误");
            return;
        }
        Map<String, String> options = new HashMap<>();
        options.put("act", "del_msg");
        options.put("serverid", msgInfo.serverid);
        // msg_sn wins whenever it is non-empty; msgid is sent only when msg_sn is null or an empty
        // string.
        if (TextUtils.isEmpty(msgInfo.msg_sn)) {
            options.put("msgid", msgInfo.msgid);
        } else {
            options.put("msg_sn", msgInfo.msg_sn);
        }
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(
                MessageListActivity.this) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject json) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 368)) {
                    ThunderUtil.dropVoid(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 368);
                    return;
                }

                try {
                    // Removes the position captured when the long press happened; any exception
                    // thrown by the removal, the refresh or the broadcast is caught and printed
                    // rather than escaping the callback.
                    listConfig.getAdapter().remove(position);
                    listConfig.getAdapter().notifyDataSetChanged();
                    refreshMessageNumber();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The delete request is sent through this handler, whose onSuccess performs the removal
        // shown above.
        handler.setDialog("处理中...", false);
        productFactory.Http.get("user_info.py", options, handler);
    }

    /**
     * Non-static inner class, so it can call the activity's deleteMessage and getContext; the
     * private constructor means only this activity creates it.
     */
    public class _OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        public static Thunder thunder;

        private _OnItemLongClickListener() {}

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if ((thunder != null) && ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, this, thunder,
                    false, 373)) {
                return (Boolean) ThunderUtil.drop(new Object[]{parent, view, new Integer(position), new Long(id)}, new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE}, this, thunder,
                        false, 373);
            }
            // Deletion is started only from the listener given to DialogUtil.confirm.
            DialogUtil.confirm(getContext(), "确认要删除这条站内信吗?", new DialogInterface.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (thunder != null && ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 372)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 372);
                        return;
                    }
                    deleteMessage(position);
                }
            });
            // Returning true consumes the long press, so the same gesture does not also trigger
            // onItemClick and open the detail screen.
            return true;
        }
    }

    /**
     * One instance is created per page request; onStart and onFinish call the superclass hooks
     * first and then setLoadingStart and setLoadingFinish on the shared listConfig, and onSuccess
     * forwards the response to showMessages.
     */
    public class GetMsgHandler extends CbgAsyncHttpResponseHandler {
        public static Thunder thunder;

        /**
         * The page this request was made for, fixed at construction and passed on with the
         * response.
         */
        private int page;

        public GetMsgHandler(Activity activity, int page) {
            super(activity);
            this.page = page;
        }

        @Override
        public void onStart() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 369)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 369);
                return;
            }
            super.onStart();
            listConfig.setLoadingStart();
        }

        @Override
        public void onFinish() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 370)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 370);
                return;
            }
            super.onFinish();
            listConfig.setLoadingFinish();
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 371)) {
                ThunderUtil.dropVoid(new Object[]{json}, new Class[]{JSONObject.class}, this, thunder, false, 371);
                return;
            }
            showMessages(json, page);
        }
    }

    /**
     * Called after each successful delete; it sends ACTION_UPDATE_USER_DATA through BroadcastUtil
     * rather than updating any count itself.
     */
    public void refreshMessageNumber() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 382)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 382);
            return;
        }

        BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_UPDATE_USER_DATA));
    }

    public View createEmptyView(String hintText, int drawableId) {
        if ((thunder != null) && ThunderUtil.canDrop(new Object[]{hintText, new Integer(drawableId)}, new Class[]{String.class, Integer.TYPE}, this, thunder,
                false, 383)) {
            return (View) ThunderUtil.drop(new Object[]{hintText, new Integer(drawableId)}, new Class[]{String.class, Integer.TYPE}, this, thunder, false, 383);
        }
        // Inflated with no parent; setupList hands the resulting view to flowListView as its empty
        // view.
        View empty = LayoutInflater.from(getContext()).inflate(R.layout.empty_result, null);
        TextView hint = (TextView) empty.findViewById(R.id.textView1);
        hint.setText(hintText);
        // Places drawableId above the hint text; the zeros leave the left, right and bottom sides
        // without a drawable.
        hint.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        return empty;
    }
}
