package com.ju.lib.datalayer.database.asist;

/**
 * The rows of one bean class's table that a delete acts on.
 */
public class WhereBuilder<T> {
	private final Class<T> mClass;
	private final Where mWhere = new Where();

	private WhereBuilder(Class<T> clazz) {
		mClass = clazz;
	}

	public static <T> WhereBuilder<T> create(Class<T> clazz) {
		return new WhereBuilder<>(clazz);
	}

	public WhereBuilder<T> equals(String column, Object value) {
		mWhere.equals(column, value);
		return this;
	}

	public WhereBuilder<T> notIn(String column, Object[] values) {
		mWhere.notIn(column, values);
		return this;
	}

	public WhereBuilder<T> and() {
		mWhere.clause.append(" AND ");
		return this;
	}

	public Class<T> getTableClass() {
		return mClass;
	}

	public String getWhereClause() {
		return mWhere.clause();
	}

	public String[] getWhereArgs() {
		return mWhere.args();
	}
}
