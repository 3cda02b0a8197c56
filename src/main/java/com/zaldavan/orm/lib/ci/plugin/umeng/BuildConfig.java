package com.zaldavan.orm.lib.ci.plugin.umeng;

public final class BuildConfig {
}
