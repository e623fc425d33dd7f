/*
 * Collects a bean class, a where clause with its arguments, and a limit. JuOrm.query and
 * queryCount read these through the getters.
 */
package com.ju.lib.datalayer.database.asist;

/**
 * A query on the table of one bean class: where conditions and a limit.
 */
public class QueryBuilder<T> {
	private final Class<T> mClass;
	private final Where mWhere = new Where();
	private String mLimit;

	private QueryBuilder(Class<T> clazz) {
		mClass = clazz;
	}

	public static <T> QueryBuilder<T> create(Class<T> clazz) {
		return new QueryBuilder<>(clazz);
	}

	public QueryBuilder<T> whereEquals(String column, Object value) {
		mWhere.equals(column, value);
		return this;
	}

	public QueryBuilder<T> whereAppendAnd() {
		// This writes " AND " straight into the clause text, so it belongs between two whereEquals
		// calls.
		mWhere.clause.append(" AND ");
		return this;
	}

	public QueryBuilder<T> limit(int offset, int count) {
		// This is SQLite's "offset,count" limit text: limit(20, 10) gives "20,10", which is rows
		// 21 to 30. If limit() is never called the value stays null, meaning no limit.
		mLimit = offset + "," + count;
		return this;
	}

	public Class<T> getQueryClass() {
		return mClass;
	}

	public String getWhereClause() {
		return mWhere.clause();
	}

	public String[] getWhereArgs() {
		return mWhere.args();
	}

	public String getLimit() {
		return mLimit;
	}
}
