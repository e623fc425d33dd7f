package com.ju.lib.datalayer.database.asist;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause with its values as parameters, shared by QueryBuilder and WhereBuilder.
 */
class Where {
	final StringBuilder clause = new StringBuilder();
	final List<String> args = new ArrayList<>();

	void equals(String column, Object value) {
		clause.append(column).append(" = ?");
		args.add(String.valueOf(value));
	}

	void notIn(String column, Object[] values) {
		clause.append(column).append(" NOT IN (");
		for (int i = 0; i < values.length; i++) {
			clause.append(i == 0 ? "?" : ", ?");
			args.add(String.valueOf(values[i]));
		}
		clause.append(')');
	}

	String clause() {
		return clause.length() == 0 ? null : clause.toString();
	}

	String[] args() {
		return args.toArray(new String[0]);
	}
}
