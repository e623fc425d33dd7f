package com.ju.lib.datalayer.database.config;

import android.content.Context;

/**
 * Where JuOrm keeps a database: its context, file name and schema version.
 */
public class DatabaseConfig {
	public final Context context;
	public final String dbName;
	public boolean debugged;
	public int dbVersion = 1;

	public DatabaseConfig(Context context, String dbName) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dbName = dbName;
	}
}
