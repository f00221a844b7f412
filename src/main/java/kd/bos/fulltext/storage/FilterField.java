/*
 * Query condition tree: each node has a field name, cp, keyword values and a boost, plus a list of
 * child conditions joined by and or or that is built by chaining calls.
 */
package kd.bos.fulltext.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储层查询条件，与FTFilter对应：字段名、比较符、值，以及and/or嵌套的条件
 */
public class FilterField {

	private String name;
	private String cp;
	private Object[] keywords;
	/** 多个值之间是否为或的关系 */
	private boolean keywordsOr = false;
	private float boost = 1.0F;

	public static class FilterFieldNest {

		private String nestRw;

		private FilterField filter;

		FilterFieldNest(String nestRw, FilterField filter) {
			this.nestRw = nestRw;
			this.filter = filter;
		}

		public String getNestRw() {
			return nestRw;
		}

		public FilterField getFilter() {
			return filter;
		}
	}

	/**
	 * Children are kept in the order and/or were called.
	 */
	private List<FilterFieldNest> nests = new ArrayList<>();

	/**
	 * With no keyword arguments keywords is an empty array, not null.
	 */
	public FilterField(String name, String cp, Object... keywords) {
		this.name = name;
		this.cp = cp;
		this.keywords = keywords;
	}

	/**
	 * Appends the child tagged "and" and returns this node so calls can be chained; or does the
	 * same with "or".
	 */
	public FilterField and(FilterField f) {
		nests.add(new FilterFieldNest("and", f));
		return this;
	}

	public FilterField or(FilterField f) {
		nests.add(new FilterFieldNest("or", f));
		return this;
	}

	public String getName() {
		return name;
	}

	public String getCp() {
		return cp;
	}

	public Object[] getKeywords() {
		return keywords;
	}

	public boolean isKeywordsOr() {
		return keywordsOr;
	}

	/**
	 * One-way switch: once set, keywordsOr cannot be turned off.
	 */
	public FilterField setKeywordsOr() {
		this.keywordsOr = true;
		return this;
	}

	public float getBoost() {
		return boost;
	}

	public FilterField setBoost(float boost) {
		this.boost = boost;
		return this;
	}

	public List<FilterFieldNest> getNests() {
		return nests;
	}
}
