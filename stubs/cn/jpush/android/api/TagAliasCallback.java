// Stand-in for the JPush client library (cn.jpush.android.api): the answer to setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 means success. */
	void gotResult(int code, String alias, Set<String> tags);
}
