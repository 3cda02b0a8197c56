/*
 * Stand-in for the push SDK's alias/tags callback (cn.jpush.android.api).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int result, String alias, Set<String> tags);
}
