package com.netease.cbg.models;

/**
 * Base of the beans that Gson fills by field name, so that obfuscation keeps those names.
 */
public class NoProguard {
}
