/*
 * Holds the label and flags shared by the configs that BaseConfigCondition builds.
 */
package com.netease.cbg.condition;

public class BaseConfig {

    public String label;
    public String[] hide_search_type;
    @Deprecated
    public boolean overall_only = false;

}
