/*
 * Builds inbox message objects from JSON and derives a label for where each one came from.
 * parseList maps each object of an array through parse, which fills the fields with JsonUtil and
 * then composes from_info from the game name found in AutoConfig, the server name and the sender
 * nickname. Both methods can be short-circuited through the static thunder hook.
 */
package com.netease.cbg.models;

import android.text.TextUtils;

import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {

    public String msgid;
    public String product;
    public String serverid;
    public String server_name;
    public String send_time;
    public String subject;
    public String from_user_nickname;
    public String message;
    public String msg_sn;
    public int status;

    //自己定义的字段
    public String from_info;

    /**
     * Any element that is not a JSON object throws JSONException, and the whole list is lost.
     */
    public static List<Message> parseList(JSONArray array) throws JSONException {
        if (thunder != null) {
            Class[] cs = {JSONArray.class};
            if (ThunderUtil.canDrop(new Object[]{array}, cs, null, thunder, true, 1813)) {
                return (List<Message>) ThunderUtil.drop(new Object[]{array}, cs, null, thunder, true, 1813);
            }
        }
        List<Message> list = new ArrayList<>();
        for (int i = 0, count = array.length(); i < count; i++) {
            list.add(parse(array.getJSONObject(i)));
        }
        return list;
    }

    public static Message parse(JSONObject jsonObject) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObject}, cs, null, thunder, true, 1814)) {
                return (Message) ThunderUtil.drop(new Object[]{jsonObject}, cs, null, thunder, true, 1814);
            }
        }
        Message message = JsonUtil.parse(jsonObject.toString(), Message.class);

        // Example: a product mapped to game "G", server "S1" and nickname "nick" give "G-S1-nick";
        // with no game entry the label starts with the separator, as "-S1-nick".
        String fromInfo = "";
        if (message.product != null && AutoConfig.get().mGameMap.get(message.product) != null) {
            fromInfo = AutoConfig.get().mGameMap.get(message.product).name;
        }
        if (!TextUtils.isEmpty(message.server_name)) {
            // A char added to a String concatenates, so '-' is prepended as text, not summed as a
            // number.
            fromInfo += '-' + message.server_name;
        }
        if (!TextUtils.isEmpty(message.from_user_nickname)) {
            fromInfo += '-' + message.from_user_nickname;
        }
        message.from_info = fromInfo;
        return message;
    }

    public static Thunder thunder;
}
