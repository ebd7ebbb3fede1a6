package com.zaldevo.base.security.sign;

/**
 * 登录接口的签名选项；CourseService 目前不使用其取值
 */
public enum ResponseMode {
}
