/*
 * Loads <path>/config/conditions_data.json as a static config, running init() at construction.
 */
package com.netease.cbg.config;

import com.netease.cbgbase.staticfiles.BaseStaticConfig;

public class ConditionDataConfig extends BaseStaticConfig {

    public ConditionDataConfig(String path) {
        super(String.format("%s/config/conditions_data.json", path));
        init();
    }
}
