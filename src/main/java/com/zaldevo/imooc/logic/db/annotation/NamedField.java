/*
 * Field annotation kept at runtime, with one required string, name, that reflection reads back as
 * the field's chosen name.
 */
package com.zaldevo.imooc.logic.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用以自己命名属性名的注解类
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NamedField {
    String name();
}
