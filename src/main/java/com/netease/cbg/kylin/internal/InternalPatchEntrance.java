/*
 * Pairs two activity classes with Thunder classes in one shared list, and fills a name table that
 * maps class, field and method names as written in the source to the names the classes carry at
 * run time. The static block builds the list once. getPatchedClassesInfo, overriding
 * AbsPatchEntrance, first writes every name pair through the static NameMatchUtil setters and only
 * then hands back that list. The table covers AboutActivity, SettingActivity and SettingActivity's
 * nested classes $1 through $6, although only the two outer classes appear in the list.
 */
package com.netease.cbg.kylin.internal;

import com.netease.cbg.activities.AboutActivity;
import com.netease.cbg.activities.SettingActivity;
import com.netease.cbg.kylin.AbsPatchEntrance;
import com.netease.cbg.kylin.PatchedClassInfo;
import com.netease.cbg.kylin.util.NameMatchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 补丁入口，登记需要打补丁的类
 */

public class InternalPatchEntrance extends AbsPatchEntrance {

    // 通过 PatchedClassInfo 绑定原类和对应的 Thunder 补丁类
    private static List<PatchedClassInfo> patchedClassInfos = new ArrayList<>();
    static {
        // Pairs AboutActivity with AboutThunder. The static block runs once, when the class is
        // initialised, so the list gets these two entries however many times the entry point is
        // created or queried.
        patchedClassInfos.add(new PatchedClassInfo(AboutActivity.class, AboutThunder.class));
        // Pairs SettingActivity with SettingActivityThunder. The nested classes SettingActivity$1
        // to $6 get no list entry of their own; they appear only in the name table below.
        patchedClassInfos.add(new PatchedClassInfo(SettingActivity.class, SettingActivityThunder.class));
    }


    /**
     * Each call writes the whole name table again before returning, so repeated calls pass the
     * same pairs to NameMatchUtil again. The list returned is the static field itself, not a newly
     * built list.
     */
    @Override
    public List<PatchedClassInfo> getPatchedClassesInfo() {
        // 登记原始名与混淆后名称的对应关系
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.AboutActivity", "com.netease.cbg.activities.AboutActivity");
        // Field keys take the form class:field, with a colon, while method keys below use
        // class#method. The value for a field is the bare field name only. AboutActivity's thunder
        // field keeps its name, as does the thunder field of every other class in this table.
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.AboutActivity:thunder", "thunder");
        // Each method is written twice. This first key carries the full parameter list and maps to
        // the method in class#name(params) form. For AboutActivity's no-argument constructor, both
        // sides read <init>().
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#<init>()", "com.netease.cbg.activities.AboutActivity#<init>()");
        // The second key drops the parameter list, so a lookup by bare name also leads to the full
        // signature, here AboutActivity#<init>().
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#<init>", "com.netease.cbg.activities.AboutActivity#<init>()");
        // Records 1 against the bare name. Throughout this method, every bare-name key is paired
        // with exactly one full-signature key and always gets a count of 1, so the count matches
        // the single signature registered for that name.
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.AboutActivity#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#onCreate(android.os.Bundle)", "com.netease.cbg.activities.AboutActivity#onCreate(android.os.Bundle)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#onCreate", "com.netease.cbg.activities.AboutActivity#onCreate(android.os.Bundle)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.AboutActivity#onCreate", 1);
        // This is the first method whose name changes: AboutActivity#initView() maps to
        // AboutActivity#a(). The parameter list, empty here, is kept on the target side, so only
        // the name part differs.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#initView()", "com.netease.cbg.activities.AboutActivity#a()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#initView", "com.netease.cbg.activities.AboutActivity#a()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.AboutActivity#initView", 1);
        // setupToolbar keeps its name, like onCreate and the constructor. In AboutActivity,
        // initView is the only method mapped to a different name.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#setupToolbar()", "com.netease.cbg.activities.AboutActivity#setupToolbar()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.AboutActivity#setupToolbar", "com.netease.cbg.activities.AboutActivity#setupToolbar()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.AboutActivity#setupToolbar", 1);
        // SettingActivity keeps its class name, as do all six nested classes further down. Every
        // setClassOriginalName call here passes the same string twice.
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity", "com.netease.cbg.activities.SettingActivity");
        // The five fields mItemVersionInfo, mItemClearCache, mItemPushMsg, mItemDebugTool and
        // mHandler map to a through e in that order. Only thunder keeps its own name.
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity:mItemVersionInfo", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity:mItemClearCache", "b");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity:mItemPushMsg", "c");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity:mItemDebugTool", "d");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity:mHandler", "e");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity:thunder", "thunder");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#<init>()", "com.netease.cbg.activities.SettingActivity#<init>()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#<init>", "com.netease.cbg.activities.SettingActivity#<init>()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#onCreate(android.os.Bundle)", "com.netease.cbg.activities.SettingActivity#onCreate(android.os.Bundle)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#onCreate", "com.netease.cbg.activities.SettingActivity#onCreate(android.os.Bundle)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#onCreate", 1);
        // This shows why the target keeps its parameters. initView() maps to a(),
        // toggleMsgPushSwitch(boolean) maps to a(boolean) and access$000(SettingActivity) maps to
        // a(SettingActivity). Three source methods share the target name a, and only the parameter
        // list tells the three targets apart.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initView()", "com.netease.cbg.activities.SettingActivity#a()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initView", "com.netease.cbg.activities.SettingActivity#a()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#initView", 1);
        // initEvents becomes b(), which has the same name as the target of access$100 but a
        // different parameter list.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initEvents()", "com.netease.cbg.activities.SettingActivity#b()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initEvents", "com.netease.cbg.activities.SettingActivity#b()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#initEvents", 1);
        // updateSwitchText becomes c(). Below, refreshSwitch becomes d(), calculateImageCache e(),
        // initClearCache f(), initAbout g(), calculateCache h() and clearCache i(), each keeping
        // its empty parameter list.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#updateSwitchText()", "com.netease.cbg.activities.SettingActivity#c()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#updateSwitchText", "com.netease.cbg.activities.SettingActivity#c()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#updateSwitchText", 1);
        // The boolean parameter is carried into the target unchanged, so
        // toggleMsgPushSwitch(boolean) maps to a(boolean), not a(). A lookup with a() would land
        // on initView's target instead.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#toggleMsgPushSwitch(boolean)", "com.netease.cbg.activities.SettingActivity#a(boolean)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#toggleMsgPushSwitch", "com.netease.cbg.activities.SettingActivity#a(boolean)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#toggleMsgPushSwitch", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#refreshSwitch()", "com.netease.cbg.activities.SettingActivity#d()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#refreshSwitch", "com.netease.cbg.activities.SettingActivity#d()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#refreshSwitch", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#calculateImageCache()", "com.netease.cbg.activities.SettingActivity#e()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#calculateImageCache", "com.netease.cbg.activities.SettingActivity#e()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#calculateImageCache", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initClearCache()", "com.netease.cbg.activities.SettingActivity#f()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initClearCache", "com.netease.cbg.activities.SettingActivity#f()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#initClearCache", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initAbout()", "com.netease.cbg.activities.SettingActivity#g()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#initAbout", "com.netease.cbg.activities.SettingActivity#g()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#initAbout", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#calculateCache()", "com.netease.cbg.activities.SettingActivity#h()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#calculateCache", "com.netease.cbg.activities.SettingActivity#h()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#calculateCache", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#clearCache()", "com.netease.cbg.activities.SettingActivity#i()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#clearCache", "com.netease.cbg.activities.SettingActivity#i()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#clearCache", 1);
        // clearImageDiskCache keeps its name, as do onCreate, onClick and the constructor. The
        // other ten named methods of SettingActivity, from initView to clearCache, are given
        // single-letter names.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#clearImageDiskCache()", "com.netease.cbg.activities.SettingActivity#clearImageDiskCache()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#clearImageDiskCache", "com.netease.cbg.activities.SettingActivity#clearImageDiskCache()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#clearImageDiskCache", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#onClick(android.view.View)", "com.netease.cbg.activities.SettingActivity#onClick(android.view.View)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#onClick", "com.netease.cbg.activities.SettingActivity#onClick(android.view.View)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#onClick", 1);
        // access$000 to access$400 each take one SettingActivity argument and map to a to e with
        // that argument kept. For example, access$300(SettingActivity) maps to d(SettingActivity).
        // The parameter type is written fully qualified, even though it is the class itself.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$000(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity#a(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$000", "com.netease.cbg.activities.SettingActivity#a(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#access$000", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$100(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity#b(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$100", "com.netease.cbg.activities.SettingActivity#b(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#access$100", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$200(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity#c(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$200", "com.netease.cbg.activities.SettingActivity#c(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#access$200", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$300(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity#d(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$300", "com.netease.cbg.activities.SettingActivity#d(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#access$300", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$400(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity#e(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity#access$400", "com.netease.cbg.activities.SettingActivity#e(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity#access$400", 1);
        // SettingActivity$1 is the first nested class in the table. Nested classes are keyed by
        // their $-suffixed name, and their fields and methods follow the same colon and hash key
        // forms as the outer class.
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity$1", "com.netease.cbg.activities.SettingActivity$1");
        // In each nested class the field this$0 is renamed: to a here and in $3 to $6, but to b in
        // $2, where val$isOpen takes a. Keys include the class name, so these a fields do not
        // clash with SettingActivity's own field a.
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$1:this$0", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$1:thunder", "thunder");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$1#<init>(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity$1#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$1#<init>", "com.netease.cbg.activities.SettingActivity$1#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$1#<init>", 1);
        // handleMessage(android.os.Message) keeps its name. Every method of the nested classes,
        // constructors included, maps to itself; only their fields change names.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$1#handleMessage(android.os.Message)", "com.netease.cbg.activities.SettingActivity$1#handleMessage(android.os.Message)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$1#handleMessage", "com.netease.cbg.activities.SettingActivity$1#handleMessage(android.os.Message)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$1#handleMessage", 1);
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity$2", "com.netease.cbg.activities.SettingActivity$2");
        // In $2 the order differs from the other nested classes: val$isOpen takes a, and this$0
        // moves to b.
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$2:val$isOpen", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$2:this$0", "b");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$2:thunder", "thunder");
        // The $2 constructor key lists all four parameter types, fully qualified and separated by
        // commas with no spaces, and the target repeats them exactly. A key written with spaces or
        // short type names would be a different string.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$2#<init>(com.netease.cbg.activities.SettingActivity,android.app.Activity,java.lang.String,boolean)", "com.netease.cbg.activities.SettingActivity$2#<init>(com.netease.cbg.activities.SettingActivity,android.app.Activity,java.lang.String,boolean)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$2#<init>", "com.netease.cbg.activities.SettingActivity$2#<init>(com.netease.cbg.activities.SettingActivity,android.app.Activity,java.lang.String,boolean)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$2#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$2#onSuccess(org.json.JSONObject)", "com.netease.cbg.activities.SettingActivity$2#onSuccess(org.json.JSONObject)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$2#onSuccess", "com.netease.cbg.activities.SettingActivity$2#onSuccess(org.json.JSONObject)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$2#onSuccess", 1);
        // $3 has the most entries of the nested classes: a constructor and four callback methods,
        // each registered by signature, by bare name and with a count.
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity$3", "com.netease.cbg.activities.SettingActivity$3");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$3:this$0", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$3:thunder", "thunder");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#<init>(com.netease.cbg.activities.SettingActivity,android.app.Activity)", "com.netease.cbg.activities.SettingActivity$3#<init>(com.netease.cbg.activities.SettingActivity,android.app.Activity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#<init>", "com.netease.cbg.activities.SettingActivity$3#<init>(com.netease.cbg.activities.SettingActivity,android.app.Activity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$3#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onSuccess(org.json.JSONObject)", "com.netease.cbg.activities.SettingActivity$3#onSuccess(org.json.JSONObject)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onSuccess", "com.netease.cbg.activities.SettingActivity$3#onSuccess(org.json.JSONObject)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$3#onSuccess", 1);
        // onFinish() has an empty parameter list, written as () in the full key, just as for the
        // no-argument methods of the outer classes.
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onFinish()", "com.netease.cbg.activities.SettingActivity$3#onFinish()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onFinish", "com.netease.cbg.activities.SettingActivity$3#onFinish()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$3#onFinish", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onInvalidResult(org.json.JSONObject)", "com.netease.cbg.activities.SettingActivity$3#onInvalidResult(org.json.JSONObject)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onInvalidResult", "com.netease.cbg.activities.SettingActivity$3#onInvalidResult(org.json.JSONObject)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$3#onInvalidResult", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onException(java.lang.Throwable)", "com.netease.cbg.activities.SettingActivity$3#onException(java.lang.Throwable)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$3#onException", "com.netease.cbg.activities.SettingActivity$3#onException(java.lang.Throwable)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$3#onException", 1);
        // $4 and $5 carry the same set of entries: this$0 becomes a, thunder is kept, the
        // constructor takes SettingActivity, and onClick(android.view.View) is kept. Their keys
        // differ only in the class suffix.
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity$4", "com.netease.cbg.activities.SettingActivity$4");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$4:this$0", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$4:thunder", "thunder");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$4#<init>(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity$4#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$4#<init>", "com.netease.cbg.activities.SettingActivity$4#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$4#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$4#onClick(android.view.View)", "com.netease.cbg.activities.SettingActivity$4#onClick(android.view.View)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$4#onClick", "com.netease.cbg.activities.SettingActivity$4#onClick(android.view.View)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$4#onClick", 1);
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity$5", "com.netease.cbg.activities.SettingActivity$5");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$5:this$0", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$5:thunder", "thunder");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$5#<init>(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity$5#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$5#<init>", "com.netease.cbg.activities.SettingActivity$5#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$5#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$5#onClick(android.view.View)", "com.netease.cbg.activities.SettingActivity$5#onClick(android.view.View)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$5#onClick", "com.netease.cbg.activities.SettingActivity$5#onClick(android.view.View)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$5#onClick", 1);
        // $6 closes the table with a constructor taking SettingActivity and a no-argument run()
        // method, both keeping their names.
        NameMatchUtil.setClassOriginalName("com.netease.cbg.activities.SettingActivity$6", "com.netease.cbg.activities.SettingActivity$6");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$6:this$0", "a");
        NameMatchUtil.setFieldRealName("com.netease.cbg.activities.SettingActivity$6:thunder", "thunder");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$6#<init>(com.netease.cbg.activities.SettingActivity)", "com.netease.cbg.activities.SettingActivity$6#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$6#<init>", "com.netease.cbg.activities.SettingActivity$6#<init>(com.netease.cbg.activities.SettingActivity)");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$6#<init>", 1);
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$6#run()", "com.netease.cbg.activities.SettingActivity$6#run()");
        NameMatchUtil.setMethodRealName("com.netease.cbg.activities.SettingActivity$6#run", "com.netease.cbg.activities.SettingActivity$6#run()");
        NameMatchUtil.setMethodCount("com.netease.cbg.activities.SettingActivity$6#run", 1);

        // This is reached only after every registration above has run, so a caller that receives
        // the list already has names recorded for both listed classes and their nested classes.
        // The same static list object is handed out on every call.
        return patchedClassInfos;
    }

}
