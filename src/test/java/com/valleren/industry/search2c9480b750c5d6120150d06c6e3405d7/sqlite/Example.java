/*
 * Runs a command-line tool against the SQLite database file given as the first argument. The
 * second argument picks one statement or query from the `SQL` constants. Every statement goes
 * through `prepare`, which binds the extra arguments as string parameters in order. `update`
 * returns the changed-row count, which is printed. `query` collects rows as string arrays, and
 * `print` writes them tab-separated.
 */
package com.valleren.industry.search2c9480b750c5d6120150d06c6e3405d7.sqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The caller's part: runs the statements of SQL against a SQLite database file through
 * sqlite-jdbc, binding values as parameters, and prints each row's columns.
 */
public class Example {

	private static final String USAGE = "usage: Example DATABASE_FILE COMMAND\n"
			+ "commands: init | hot | city KEYWORD | searches | clear-searches | history [TITLE] | clear-history";

	public static void main(String[] args) throws SQLException {
		// A missing command becomes the empty string, which fails the list check below and leads
		// to the usage message.
		String command = args.length < 2 ? "" : args[1];
		// `&&` binds tighter than `||`, so this rejects unknown commands and also a `city` command
		// with no keyword, which would otherwise fail at `args[2]`.
		if (!List.of("init", "hot", "city", "searches", "clear-searches", "history", "clear-history").contains(command)
				|| command.equals("city") && args.length < 3) {
			System.err.println(USAGE);
			// Exits with status 2 before any connection is opened.
			System.exit(2);
		}
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + args[0])) {
			switch (command) {
			case "init":
				update(db, SQL.CREATE_CITY_TABLE);
				update(db, SQL.CREATE_SEARCH_TABLE);
				update(db, SQL.CREATE_HISTORY_TABLE);
				System.out.println(update(db, SQL.INSERT_CITY) + " cities stored");
				break;
			case "hot":
				print(query(db, SQL.SELECT_HOTCITY));
				break;
			case "city":
				// The keyword is wrapped in `%` wildcards, so `dal` becomes `%dal%`, and the same
				// pattern fills both placeholders of `SELECT_CITY`.
				print(query(db, SQL.SELECT_CITY, "%" + args[2] + "%", "%" + args[2] + "%"));
				break;
			case "searches":
				print(query(db, SQL.SELECT_SEARCH));
				break;
			case "clear-searches":
				System.out.println(update(db, SQL.DELETE_SEARCH) + " rows deleted");
				break;
			case "history":
				// With a third argument, that argument is bound as the only parameter of
				// `SELECT_HISTORY_BYID`; the tests show it matching the `title` column.
				print(args.length < 3 ? query(db, SQL.SELECT_HISTORY) : query(db, SQL.SELECT_HISTORY_BYID, args[2]));
				break;
			// Only `clear-history` reaches here, because the validation above rejects every other
			// command.
			default:
				System.out.println(update(db, SQL.DELETE_HISTORY) + " rows deleted");
			}
		}
	}

	/** Runs a statement that returns no rows, and returns how many rows it changed. */
	static int update(Connection db, String sql, String... params) throws SQLException {
		try (PreparedStatement st = prepare(db, sql, params)) {
			return st.executeUpdate();
		}
	}

	/** Runs a query and returns every row as its columns' values. */
	static List<String[]> query(Connection db, String sql, String... params) throws SQLException {
		List<String[]> rows = new ArrayList<>();
		// The result set is closed before the statement, since resources close in reverse order.
		try (PreparedStatement st = prepare(db, sql, params); ResultSet rs = st.executeQuery()) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[columns];
				for (int i = 0; i < columns; i++) {
					// JDBC columns are 1-based. SQL NULL comes back as null, which `String.join`
					// prints as `null`.
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection db, String sql, String... params) throws SQLException {
		PreparedStatement st = db.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// Every value is bound as a string, even numeric columns.
			st.setString(i + 1, params[i]);
		}
		return st;
	}

	private static void print(List<String[]> rows) {
		for (String[] row : rows) {
			System.out.println(String.join("\t", row));
		}
	}
}
