package com.zaldavan.orm.lib.ci.plugin.downloaderext;

public final class BuildConfig {
}
