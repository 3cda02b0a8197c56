package com.zaldavan.orm.lib.ci.plugin.video;

public final class BuildConfig {
}
