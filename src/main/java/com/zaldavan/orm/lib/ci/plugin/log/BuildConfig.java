package com.zaldavan.orm.lib.ci.plugin.log;

public final class BuildConfig {
}
