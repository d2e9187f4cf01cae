/*
 * Opens SQLite JDBC connections with foreign keys enforced and auto-commit off, and runs batches
 * of prepared statements as one transaction. Each StatementConsumer pairs SQL text with code that
 * binds and executes it. executeStatement prepares and closes each statement in turn, then commits
 * once. On the first SQLException it rolls back and rethrows. StatementSetter lets binding code
 * set parameters in order without counting indexes.
 */
package selnoro.model.cache.index;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import selnoro.app.AppThread;
import selnoro.common.Logger;

import org.sqlite.SQLiteConfig;

class DatabaseCore {
	static Connection getConnection(String url) throws SQLException {
		Objects.requireNonNull(url);
		
		// The properties from createProperties carry the foreign-key setting into the new
		// connection.
		var connection = DriverManager.getConnection(url, createProperties());
		if (connection == null) {
			throw new SQLException("connection is null");
		}
		connection.setAutoCommit(false); // 自動コミットはオフにする
		
		return connection;
	}
	
	private static Properties createProperties() {
		SQLiteConfig config = new SQLiteConfig();
		
		config.enforceForeignKeys(true); // 外部キー制約を有効にする
		
		return config.toProperties();
	}
	
	/**
	 * Synchronized on the DatabaseCore class, so only one batch runs at a time across all
	 * connections. The AppThread check runs before any SQL.
	 */
	static synchronized void executeStatement(Connection connection, List<StatementConsumer> statementConsumers)
			throws SQLException {
		
		Objects.requireNonNull(connection);
		Objects.requireNonNull(statementConsumers);
		
		AppThread.throwIfAppThread();
		
		try {
			for (StatementConsumer statementConsumer : statementConsumers) {
				Logger.finer("SQL = " + statementConsumer.getSql());
				try (PreparedStatement statement = connection.prepareStatement(statementConsumer.getSql())) {
					statementConsumer.accept(statement);
				}
			}
			
			// A single commit after the whole list: either every statement takes effect, or the
			// rollback below undoes the earlier ones too.
			connection.commit();
		} catch (SQLException e) {
			Logger.fine(e);
			connection.rollback();
			throw e;
		}
	}
	
	abstract static class StatementConsumer {
		private final String sql;
		
		StatementConsumer(String sql) {
			this.sql = sql;
		}
		
		String getSql() {
			return sql;
		}
		
		abstract void accept(PreparedStatement statement) throws SQLException;
	}
	
	static class StatementSetter {
		private final PreparedStatement statement;
		/**
		 * Starts at 1 because JDBC parameters are 1-based. Each setter call advances the index, so
		 * calls must follow the order of the placeholders in the SQL.
		 */
		private int index;
		
		StatementSetter(PreparedStatement statement) {
			this.statement = Objects.requireNonNull(statement);
			this.index = 1;
		}
		
		public void setString(String x) throws SQLException {
			statement.setString(index, x);
			++index;
		}
		
		public void setLong(long x) throws SQLException {
			statement.setLong(index, x);
			++index;
		}
	}
}
