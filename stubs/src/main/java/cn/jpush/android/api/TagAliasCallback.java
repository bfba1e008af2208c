// Stand-in for the JPush push SDK's TagAliasCallback: the answer to JPushInterface.setAliasAndTags
// (code 0 when the alias and tags were accepted).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
