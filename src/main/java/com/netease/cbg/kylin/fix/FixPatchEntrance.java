/*
 * Registers the patch set: a static list, filled once at class load, pairs EquipInfoActivity with
 * EquipDetailThunder.
 */
package com.netease.cbg.kylin.fix;

import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.kylin.AbsPatchEntrance;
import com.netease.cbg.kylin.PatchedClassInfo;

import java.util.ArrayList;
import java.util.List;

public class FixPatchEntrance extends AbsPatchEntrance {
    private static List<PatchedClassInfo> patchedClassInfos = new ArrayList<>();

    static {
        patchedClassInfos.add(new PatchedClassInfo(EquipInfoActivity.class, EquipDetailThunder.class));
    }

    @Override
    public List<PatchedClassInfo> getPatchedClassesInfo() {
        // Each call returns the same mutable list.
        return patchedClassInfos;
    }
}
