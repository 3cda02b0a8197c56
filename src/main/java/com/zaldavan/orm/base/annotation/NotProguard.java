package com.zaldavan.orm.base.annotation;

/**
 * Marks a type or member that must keep its name when the code is shrunk or obfuscated.
 */
public @interface NotProguard {
}
