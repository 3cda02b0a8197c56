package com.zaldavan.orm.lib.ci.plugin.sensor;

public final class BuildConfig {
}
