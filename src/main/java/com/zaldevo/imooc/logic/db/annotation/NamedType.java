/*
 * Type annotation kept at runtime, with one required string, value, that reflection can read to
 * give the class its own name.
 */
package com.zaldevo.imooc.logic.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用以自己命名类型的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NamedType {
    String value();
}
