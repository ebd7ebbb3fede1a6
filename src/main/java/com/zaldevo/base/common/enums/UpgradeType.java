/*
 * Three upgrade levels in order: none, need and must.
 */
package com.zaldevo.base.common.enums;

public enum UpgradeType {
	MC_UPGRADE_TYPE_NO_UPGRADE, MC_UPGRADE_TYPE_NEED_UPGRADE, MC_UPGRADE_TYPE_MUST_UPGRADE
}
