/*
 * Storage-layer highlight tags; it adds nothing to HighLightTags beyond its constructor.
 */
package kd.bos.fulltext.storage;

import kd.bos.fulltext.HighLightTags;

/**
 * 存储层的高亮标签
 */
public class HighLightTag extends HighLightTags {

	public HighLightTag(String preTags, String postTags) {
		super(preTags, postTags);
	}
}
