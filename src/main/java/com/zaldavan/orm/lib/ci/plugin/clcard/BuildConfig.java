package com.zaldavan.orm.lib.ci.plugin.clcard;

public final class BuildConfig {
}
