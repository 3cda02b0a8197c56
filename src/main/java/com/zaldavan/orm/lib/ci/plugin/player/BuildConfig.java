package com.zaldavan.orm.lib.ci.plugin.player;

public final class BuildConfig {
}
