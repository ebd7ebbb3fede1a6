/*
 * Three gender values, with unknown first at ordinal zero.
 */
package com.zaldevo.base.common.enums;

public enum Gender {
	MC_GENDER_UNKNOWN, MC_GENDER_MALE, MC_GENDER_FEMALE
}
