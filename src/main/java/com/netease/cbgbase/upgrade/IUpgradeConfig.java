/*
 * Supplies the address that update checks request.
 */
package com.netease.cbgbase.upgrade;

public interface IUpgradeConfig {
  public String getCheckUrl();
}
