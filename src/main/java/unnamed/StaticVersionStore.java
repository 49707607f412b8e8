package unnamed;

import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.setting.SettingString;
import com.netease.cbgbase.utils.Singleton;

/**
 * Versions of the static files: the flag of the build whose bundled files were copied, the
 * version in use, and the version of the last download (the md5 of its md5 list).
 */
public class StaticVersionStore extends AbsSettingPrefs {

    private static Singleton<StaticVersionStore> instanceHolder = new Singleton<StaticVersionStore>() {
        @Override
        protected StaticVersionStore init() {
            return createInstance();
        }

        protected StaticVersionStore createInstance() {
            return new StaticVersionStore("cbg_static_version");
        }
    };

    public static StaticVersionStore getInstance() {
        return instanceHolder.get();
    }

    public SettingString copyFlag = new SettingString("key_static_copy_flag", this);

    public SettingString appliedVersion = new SettingString("key_static_applied_version", this);

    public SettingString staticFileMd5 = new SettingString("key_static_file_md5", this);

    /**
     * The downloaded version is the md5 that StaticFileUpdater stores.
     */
    public SettingString staticVersion = staticFileMd5;

    protected StaticVersionStore(String prefsName) {
        super(prefsName);
    }
}
