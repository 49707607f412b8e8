package com.netease.cbg.common;

/**
 * Declares no fields or methods.
 */
public class GlobalConfigManager {

}
