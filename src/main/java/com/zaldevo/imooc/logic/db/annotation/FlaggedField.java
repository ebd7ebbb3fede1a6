/*
 * Field annotation kept at runtime, with one required boolean, enabled, that reflection can read
 * from each marked field.
 */
package com.zaldevo.imooc.logic.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性注解，带一个布尔标记
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FlaggedField {
    boolean enabled();
}
