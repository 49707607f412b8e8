/*
 * Lets a developer pick the server URL the app uses as its test environment, either for the shared
 * center setting or for the current product's setting, as chosen by a boolean intent extra.
 * onCreate shows the stored URL in an editable field and then fetches a container list over HTTP.
 * showContainers clears the adapter, appends legacy entries built from GlobalConfig's root URL
 * config, and keeps only containers whose labels.product matches the active product. Tapping a
 * row, confirming the typed URL, or pressing the reset menu item all end in selectUrl, which
 * writes the setting, shows a toast and closes the screen. Each method first checks the static
 * thunder field: when it is set and ThunderUtil.canDrop accepts the call, ThunderUtil handles the
 * call and the body is skipped.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.cbg.R;
import com.netease.cbg.adapter.TestServerAdapter;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeverActivity extends NewActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent extra key. When it is true, the screen edits DefaultSetting's URL and labels entries
     * "cbg" instead of using the current product's identifier.
     */
    public static final String KEY_IS_CHANGE_CENTER = "key_is_change_center";
    private ListView listView;
    private EditText urlInput;
    private TestServerAdapter adapter;
    /**
     * Read once in onCreate. showContainers, addLegacyContainers and selectUrl all consult it, so
     * the three agree on which setting and which product label apply.
     */
    private boolean isChangeCenter;

    /**
     * When non-null, each method offers its call to ThunderUtil first. If canDrop returns true,
     * the body is skipped and ThunderUtil's result is used instead.
     */
    public static Thunder thunder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 689)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 689);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_server);
        setupToolbar();
        setTitle("选择测试环境");
        isChangeCenter = getIntent().getBooleanExtra(KEY_IS_CHANGE_CENTER, false);
        listView = (ListView) findViewById(R.id.lv_test_server);
        urlInput = (EditText) findViewById(R.id.edit_text_input);
        // The starting URL comes from the same setting that selectUrl later writes, so the field
        // and the adapter begin with the value currently stored.
        String url = isChangeCenter ? DefaultSetting.getInstance().mString_TestServerUrl.value() :
                mProductFactory.getProductSetting().mString_TestServerUrl.value();
        urlInput.setText(url);
        adapter = new TestServerAdapter(getContext());
        adapter.setCurrentUrl(url);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;
            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 685)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 685);
                        return;
                    }
                }
                // The confirm dialog appends the typed URL. The field is read again inside the
                // positive callback rather than captured here, so selectUrl saves whatever the
                // field holds when the button is pressed.
                DialogUtil.confirm(getContext(), "确定要将以下地址设置为测试环境地址吗？\n" + urlInput.getText().toString(), new DialogInterface.OnClickListener() {
                    public static Thunder thunder;
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                            if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 684)) {
                                ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 684);
                                return;
                            }
                        }
                        selectUrl(urlInput.getText().toString());
                    }
                });
            }
        });
        // Loads the container list asynchronously. The list stays empty until this response
        // arrives, and the empty params map adds no fields beyond those already in the URL.
        CbgHttpRequest.getUrl("http://test-env.example:8108/all_containers?extra_info=0", new HashMap<String, String>(), new CbgAsyncHttpResponseHandler(this) {
            public static Thunder thunder;
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, argTypes, this, thunder, false, 686)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, argTypes, this, thunder, false, 686);
                        return;
                    }
                }
                try {
                    showContainers(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(getContext(), "json格式错误");
                }
            }

            // Responses the handler reports as invalid are rendered the same way as successes. A
            // payload flagged invalid therefore still fills the list if it carries containersInfo.
            @Override
            public void onInvalidResult(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, argTypes, this, thunder, false, 687)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, argTypes, this, thunder, false, 687);
                        return;
                    }
                }
                try {
                    showContainers(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(getContext(), "json格式错误");
                }
            }
        });
    }

    /**
     * Rebuilds the list from one response. The adapter is cleared first so that repeated responses
     * do not stack rows. Without a containersInfo array the list ends up empty, and no legacy
     * entries are added, because addLegacyContainers runs only inside that branch. A container
     * without a labels object makes getJSONObject throw, which aborts the rebuild midway and
     * reaches the caller's toast.
     */
    private void showContainers(JSONObject jsonObject) throws JSONException {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObject}, argTypes, this, thunder, false, 690)) {
                ThunderUtil.dropVoid(new Object[]{jsonObject}, argTypes, this, thunder, false, 690);
                return;
            }
        }
        adapter.removeAll();
        // The matching key is "cbg" in center mode, and otherwise the current product's
        // identifier.
        String product = isChangeCenter ? "cbg" : ProductFactory.getCurrent().getIdentifier();
        JSONArray containers = jsonObject.optJSONArray("containersInfo");
        if (containers != null) {
            // Legacy entries are appended to this same array before the loop, so the loop also
            // tests them.
            addLegacyContainers(containers);
            for (int i = 0; i < containers.length(); i++) {
                // The comparison is an exact string match, so entries for other products in the
                // same response are dropped.
                if (TextUtils.equals(containers.getJSONObject(i).getJSONObject("labels").optString("product"), product)) {
                    adapter.add(containers.getJSONObject(i));
                }
            }
        }
        // Rows change only through removeAll and add above, so the adapter is notified once, after
        // the whole rebuild.
        adapter.notifyDataSetChanged();
    }

    // Appends the old test environments from the root URL config to the container list.
    private void addLegacyContainers(JSONArray containers) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONArray.class};
            if (ThunderUtil.canDrop(new Object[]{containers}, argTypes, this, thunder, false, 691)) {
                ThunderUtil.dropVoid(new Object[]{containers}, argTypes, this, thunder, false, 691);
                return;
            }
        }
        // Without a legacy config, only the server's containers are listed.
        if (GlobalConfig.getInstance().mRootUrlConfig == null) {
            return;
        }
        // The array is fetched from GlobalConfig on every iteration. Because the try sits inside
        // the loop, a malformed element skips only itself.
        for (int i = 0; i < GlobalConfig.getInstance().mRootUrlConfig.length(); i++) {
            try {
                JSONObject o = GlobalConfig.getInstance().mRootUrlConfig.getJSONObject(i);
                // Each entry copies the container shape the adapter receives from the server: a
                // name, labels with product, name and desc, and url.front.
                JSONObject container = new JSONObject();
                JSONObject labels = new JSONObject();
                if (isChangeCenter) {
                    labels.put("product", "cbg");
                } else {
                    labels.put("product", mProductFactory.getIdentifier());
                }
                JSONObject url = new JSONObject();
                if (isChangeCenter) {
                    // Center mode builds the front URL by putting plain http in front of the
                    // entry's host.
                    url.put("front", "http://" + o.getString("host"));
                } else {
                    // The entry's suffix is inserted before ".dev", and "/cbg-center" is removed.
                    // For example, a root of "host.dev/cbg-center/x" with suffix "2" becomes
                    // "host2.dev/x".
                    url.put("front", mProductFactory.Config.cgiRootUrl.replace(".dev", o.getString("suffix") + ".dev").replace("/cbg-center", ""));
                }
                labels.put("name", String.format("%s", o.getString("name")));
                labels.put("desc", "旧测试环境");
                container.put("name", "测测试环境会在以后废弃");
                container.put("labels", labels);
                container.put("url", url);
                // Appending to the caller's array is what lets the filter loop in showContainers
                // see this entry.
                containers.put(container);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, argTypes, this, thunder, false, 692)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, argTypes, this, thunder, false, 692);
            }
        }
        // Adds one always-visible reset action in code rather than from a menu resource.
        MenuItem menuItem = menu.add("重置");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public static Thunder thunder;
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{MenuItem.class};
                    if (ThunderUtil.canDrop(new Object[]{menuItem}, argTypes, this, thunder, false, 688)) {
                        return (Boolean) ThunderUtil.drop(new Object[]{menuItem}, argTypes, this, thunder, false, 688);
                    }
                }
                // Reset stores an empty URL through selectUrl, so it also shows the toast and
                // closes the screen.
                selectUrl("");
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 693)) {
                ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 693);
                return;
            }
        }
        // A tapped row's URL is saved at once, without the confirmation that the typed URL gets.
        selectUrl(adapter.getItemUrl(position));
    }

    /**
     * The shared end point of all three choices. It writes the setting picked by isChangeCenter
     * and then finishes, so every selection closes the screen.
     */
    public void selectUrl(String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, argTypes, this, thunder, false, 694)) {
                ThunderUtil.dropVoid(new Object[]{url}, argTypes, this, thunder, false, 694);
                return;
            }
        }
        if (isChangeCenter) {
            DefaultSetting.getInstance().mString_TestServerUrl.setValue(url);
        } else {
            ProductFactory.getCurrent().getProductSetting().mString_TestServerUrl.setValue(url);
        }
        ToastUtils.show(getContext(), "切换成功");
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 695)) {
                return (Boolean) ThunderUtil.drop(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 695);
            }
        }
        // A long press shows the row's item as text. Returning true consumes the gesture, so
        // onItemClick does not also fire and save the URL.
        DialogUtil.alert(getContext(), adapter.getItem(position).toString());
        return true;
    }
}
