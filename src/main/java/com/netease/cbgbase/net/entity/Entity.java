/*
 * Base for request data parts. recycle does nothing here and is overridden to release resources.
 */
package com.netease.cbgbase.net.entity;

import java.io.IOException;

/**
 * API接口请求数据实体
 */
public class Entity {

    public void recycle() throws IOException {

    }

}
