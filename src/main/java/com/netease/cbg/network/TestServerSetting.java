/*
 * Keeps the list of test servers, the selected server and an on/off flag in a single instance. At
 * construction the selection is made by index from the stored setting, and setSelectServer(int)
 * writes the index back. The TestServer overload changes only the in-memory choice. Each
 * TestServer rewrites a URL by inserting its suffix before the first dot, while the outer
 * toServerUrl returns the URL unchanged.
 */
package com.netease.cbg.network;

import android.text.TextUtils;

import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.utils.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestServerSetting {

    private static Singleton<TestServerSetting> singleton = new Singleton<TestServerSetting>() {
        @Override
        protected TestServerSetting init() {
            return createInstance();
        }

        protected TestServerSetting createInstance() {
            return new TestServerSetting();
        }
    };

    private static TestServer developServer = new TestServer("程序开发") {
        @Override
        public String getSuffix() {
            return "";
        }

    };
    private static TestServer frontendServer = new TestServer("前端开发") {
        @Override
        public String getSuffix() {
            return "2";
        }

    };
    private static TestServer qaServer = new TestServer("QA测试") {
        @Override
        public String getSuffix() {
            return "qa";
        }

    };
    private static TestServer releaseServer = new TestServer("定版") {
        @Override
        public String getSuffix() {
            return "-version";
        }

    };

    /**
     * The stored index refers to this order: 0 is QA, which is also the fallback for a bad index.
     */
    private List<TestServer> serverList = Arrays.asList(qaServer, developServer, frontendServer, releaseServer);

    private TestServer selectedServer = qaServer;
    /**
     * Starts false, and only setTestServer changes it.
     */
    private boolean testServerEnabled;

    public static TestServerSetting getInstance() {
        return singleton.get();
    }

    /**
     * Goes through setSelectServer(int), so an out-of-range stored value selects QA but is still
     * written back as it was.
     */
    private TestServerSetting() {
        setSelectServer(DefaultSetting.getInstance().mTestServerIndex.value());
    }

    /**
     * Returns a copy, so changes made by the caller leave this list as it is.
     */
    public List<TestServer> getServerList() {
        return new ArrayList<TestServer>(serverList);
    }

    public int getSelectIndex() {
        // Gives -1 if the selected server is none of the four in the list.
        return serverList.indexOf(current());
    }

    public void setSelectServer(TestServer mTestServer){
        this.selectedServer = mTestServer;
    }

    public void setSelectServer(int index) {
        DefaultSetting.getInstance().mTestServerIndex.setValue(index);
        if (index < 0 || index >= serverList.size()) {
            selectedServer = serverList.get(0);
        } else {
            selectedServer = serverList.get(index);
        }
    }

    public TestServer current() {
        return selectedServer;
    }

    public void setTestServer(boolean enabled){
        this.testServerEnabled = enabled;
    }

    public boolean isTestServer(){
        return this.testServerEnabled;
    }

    public String toServerUrl(String url){
        return url;
    }

    public abstract static class TestServer {
        public String name;

        public TestServer(String name) {
            this.name = name;
        }

        /**
         * Example: "abc.def" becomes "abcqa.def" for QA and "abc-version.def" for release. The
         * development suffix is empty, and an empty URL or one with no dot comes back unchanged.
         */
        public String toServerUrl(String url){
            if(!TextUtils.isEmpty(url)){
                int dotPos = url.indexOf(".");
                if(dotPos >= 0){
                    url = url.substring(0, dotPos) + getSuffix() + url.substring(dotPos, url.length());
                }
            }
            return url;
        }

        abstract public String getSuffix();
    }
}
