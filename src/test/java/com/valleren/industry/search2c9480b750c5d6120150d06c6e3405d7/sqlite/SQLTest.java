/*
 * Tests the `SQL` statements through `Example.update` and `Example.query`. Each test runs against
 * a fresh in-memory SQLite database with the city, search and history tables created. Search and
 * history rows are seeded with the local insert statements. Results come back as string arrays, so
 * every expected value is written as a string.
 */
package com.valleren.industry.search2c9480b750c5d6120150d06c6e3405d7.sqlite;

import static com.valleren.industry.search2c9480b750c5d6120150d06c6e3405d7.sqlite.Example.query;
import static com.valleren.industry.search2c9480b750c5d6120150d06c6e3405d7.sqlite.Example.update;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SQLTest {

	private static final String INSERT_SEARCH = "INSERT INTO search(keyword) VALUES (?)";
	/**
	 * Lists the nine history columns in the order `CREATE_HISTORY_TABLE` must declare them. The
	 * round-trip test compares `SELECT *` against this same order.
	 */
	private static final String INSERT_HISTORY = "INSERT INTO history(id,type,url,title,content,name,price,img,time)"
			+ " VALUES (?,?,?,?,?,?,?,?,?)";

	private Connection db;

	@BeforeEach
	void createStore() throws SQLException {
		// Each `:memory:` connection gets its own empty database, so no rows carry from one test
		// to the next.
		db = DriverManager.getConnection("jdbc:sqlite::memory:");
		update(db, SQL.CREATE_CITY_TABLE);
		update(db, SQL.CREATE_SEARCH_TABLE);
		update(db, SQL.CREATE_HISTORY_TABLE);
	}

	@AfterEach
	void close() throws SQLException {
		db.close();
	}

	@Test
	void createdTablesTakeARowInEachDeclaredColumn() throws SQLException {
		String[] history = { "7", "hotel", "http://example.com/7", "标题", "内容", "名字", "99.5", "7.png", "2026-12-12" };
		update(db, "INSERT INTO city(cityparent,cityname,citycode,ishot) VALUES (?,?,?,?)", "辽宁", "大连", "101070201", "0");
		update(db, INSERT_SEARCH, "北京");
		update(db, INSERT_HISTORY, history);

		// `SELECT *` returns columns in their declared order, so these arrays also check the
		// column order of each created table.
		assertArrayEquals(new String[] { "辽宁", "大连", "101070201", "0" }, query(db, "SELECT * FROM city").get(0));
		assertArrayEquals(new String[] { "北京" }, query(db, "SELECT * FROM search").get(0));
		assertArrayEquals(history, query(db, "SELECT * FROM history").get(0));
	}

	@Test
	void insertCityStoresTheCityListInOneCall() throws SQLException {
		// `INSERT_CITY` loads the whole list in one statement, so its single `executeUpdate`
		// reports all 360 rows. `COUNT(*)` is read back as the string "360".
		assertEquals(360, update(db, SQL.INSERT_CITY));
		assertEquals("360", query(db, "SELECT COUNT(*) FROM city").get(0)[0]);
	}

	@Test
	void selectHotCityReturnsTheHotCities() throws SQLException {
		update(db, SQL.INSERT_CITY);
		List<String[]> hot = query(db, SQL.SELECT_HOTCITY);

		assertEquals(21, hot.size());
		// Index 3 is `ishot`; every hot row must hold "1".
		assertTrue(hot.stream().allMatch(row -> row[3].equals("1")));
		assertTrue(column(hot, 1).contains("北京"));
		assertFalse(column(hot, 1).contains("大连"));
	}

	@Test
	void selectCityMatchesAProvinceOrACityName() throws SQLException {
		update(db, SQL.INSERT_CITY);

		List<String[]> jilin = query(db, SQL.SELECT_CITY, "%吉林%", "%吉林%");
		// Matching the province name returns that province's nine rows. One of them is the city
		// sharing the province's name, checked on the next lines.
		assertEquals(9, jilin.size());
		assertTrue(jilin.stream().allMatch(row -> row[0].equals("吉林")));
		assertTrue(column(jilin, 1).contains("吉林"));

		List<String[]> dalian = query(db, SQL.SELECT_CITY, "%大连%", "%大连%");
		assertEquals(1, dalian.size());
		assertArrayEquals(new String[] { "辽宁", "大连", "101070201", "0" }, dalian.get(0));

		String xuancheng = query(db, SQL.SELECT_CITY, "%宣城%", "%宣城%").get(0)[2];
		// The two cities must have different codes.
		assertFalse(xuancheng.equals(query(db, SQL.SELECT_CITY, "%苏州%", "%苏州%").get(0)[2]));

		// A keyword found in no row yields an empty list, not an exception.
		assertEquals(0, query(db, SQL.SELECT_CITY, "%伦敦%", "%伦敦%").size());
	}

	@Test
	void searchKeywordsAreReadAndCleared() throws SQLException {
		update(db, INSERT_SEARCH, "北京");
		update(db, INSERT_SEARCH, "酒店");
		update(db, INSERT_SEARCH, "北京");
		// Results are sorted before comparing, so the test does not depend on row order. The
		// duplicate keyword shows repeated searches are kept as separate rows.
		assertEquals(List.of("北京", "北京", "酒店"), column(query(db, SQL.SELECT_SEARCH), 0).stream().sorted().toList());

		assertEquals(3, update(db, SQL.DELETE_SEARCH));
		assertEquals(0, query(db, SQL.SELECT_SEARCH).size());

		// Inserting after the delete shows the table remains usable and starts empty.
		update(db, INSERT_SEARCH, "上海");
		assertEquals(List.of("上海"), column(query(db, SQL.SELECT_SEARCH), 0));
	}

	@Test
	void historyIsReadWhollyOrByTitleAndCleared() throws SQLException {
		update(db, INSERT_HISTORY, "1", "hotel", "u1", "酒店A", "c1", "n1", "100", "1.png", "2026-12-01");
		update(db, INSERT_HISTORY, "2", "hotel", "u2", "酒店B", "c2", "n2", "200", "2.png", "2026-12-02");
		update(db, INSERT_HISTORY, "3", "hotel", "u3", "酒店A", "c3", "n3", "300", "3.png", "2026-12-03");

		assertEquals(List.of("1", "2", "3"), column(query(db, SQL.SELECT_HISTORY), 0).stream().sorted().toList());
		// Despite its name, `SELECT_HISTORY_BYID` is bound to a title here. Rows 1 and 3 share
		// that title, so both ids come back.
		assertEquals(List.of("1", "3"), column(query(db, SQL.SELECT_HISTORY_BYID, "酒店A"), 0).stream().sorted().toList());

		// The delete reports all three rows.
		assertEquals(3, update(db, SQL.DELETE_HISTORY));
		assertEquals(0, query(db, SQL.SELECT_HISTORY).size());
	}

	/**
	 * Picks one column from each row, keeping row order; for example, index 0 of the search rows
	 * gives the keywords.
	 */
	private static List<String> column(List<String[]> rows, int index) {
		return rows.stream().map(row -> row[index]).collect(Collectors.toList());
	}
}
