/*
 * Two user kinds: a normal user and a teacher.
 */
package com.zaldevo.base.common.enums;

public enum UserType {
	MC_USER_TYPE_NORMAL, MC_USER_TYPE_TEACHER
}
