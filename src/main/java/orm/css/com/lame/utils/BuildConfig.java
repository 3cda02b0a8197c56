package orm.css.com.lame.utils;

public final class BuildConfig {
}
