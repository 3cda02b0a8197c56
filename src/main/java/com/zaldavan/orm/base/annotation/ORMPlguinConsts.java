package com.zaldavan.orm.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A key/value pair that a plugin class puts into ConfFactory when the plugin XML is read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ORMPlguinConsts {
    String key();

    String value();

    /**
     * Several constants on one plugin class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Consts {
        ORMPlguinConsts[] value();
    }
}
