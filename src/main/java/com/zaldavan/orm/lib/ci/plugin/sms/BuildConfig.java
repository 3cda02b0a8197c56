package com.zaldavan.orm.lib.ci.plugin.sms;

public final class BuildConfig {
}
