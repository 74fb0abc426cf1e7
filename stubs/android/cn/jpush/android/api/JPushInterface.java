// Stand-in for the push SDK, which no registry serves: it filters and keeps the tags; no push reaches the app.
package cn.jpush.android.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static final int MAX_TAGS = 1000;
	private static final int MAX_TAG_BYTES = 40;
	static Set<String> tags = new LinkedHashSet<String>();

	/** Keeps the tags made of letters, digits and _!@#$&*+=.| that fit in 40 bytes, at most 1000. */
	public static Set<String> filterValidTags(Set<String> given) {
		Set<String> valid = new LinkedHashSet<String>();
		for (String tag : given) {
			if (tag != null && tag.matches("[\\p{L}\\p{N}_!@#$&*+=.|]+")
					&& tag.getBytes(StandardCharsets.UTF_8).length <= MAX_TAG_BYTES
					&& valid.size() < MAX_TAGS)
				valid.add(tag);
		}
		return valid;
	}

	public static void setTags(Context context, Set<String> given, TagAliasCallback callback) {
		tags = new LinkedHashSet<String>(given);
		// Reports code 0 at once on this thread; the real SDK reports asynchronously after its
		// server replies.
		if (callback != null)
			callback.gotResult(0, null, tags);
	}
}
