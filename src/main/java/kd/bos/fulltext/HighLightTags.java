/*
 * Holds the opening and closing tags to wrap around highlighted hits; both are fixed at
 * construction and only read afterwards.
 */
package kd.bos.fulltext;

/**
 * 给word搜索结果添加自定义高亮标签，对高亮内容必须做到安全的HTML编码，可以自定义高亮开始和结尾的标签
 * 
 *
 */
public class HighLightTags {

	private String preTags;

	private String postTags;

	public HighLightTags(String preTags, String postTags) {
		super();
		this.preTags = preTags;
		this.postTags = postTags;
	}

	public String getPreTags() {
		return preTags;
	}

	public String getPostTags() {
		return postTags;
	}
}
