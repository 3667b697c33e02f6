/*
 * Takes one DAOImpl<Line> through a table's life. The table must not exist at first, is then
 * created and gets two rows. One row is updated, one is deleted, and the rest are removed by raw
 * SQL. rows renders each row as id:linename,lineId,lineAES; for comparison.
 */
package com.synotra.xingtai.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synotra.xingtai.Line;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOImplTest {

	private final DAO<Line> dao = new DAOImpl<Line>(RuntimeEnvironment.getApplication(), Line.class);

	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (Line line : dao.findAll()) {
			sb.append(line.id + ":" + line.linename + "," + line.lineId + "," + line.lineAES + ";");
		}
		return sb.toString();
	}

	@Test
	public void rowsByKey() {
		// Each test gets a fresh Robolectric application, so no table exists yet.
		assertFalse(dao.tabbleIsExist("line"));
		dao.createTable("line");
		assertTrue(dao.tabbleIsExist("line"));
		for (String name : new String[] { "a", "b" }) {
			Line line = dao.getInstance();
			line.linename = name;
			line.lineId = name + "id";
			line.lineAES = name + "aes";
			// Since SQLite fills the autoincrement _id, a gets rowid 1 and b gets 2.
			assertEquals(name.equals("a") ? 1 : 2, dao.insert(line));
		}
		assertEquals("1:a,aid,aaes;2:b,bid,baes;", rows());
		Line first = dao.findAll().get(0);
		first.linename = "c";
		assertEquals(1, dao.update(first));
		// delete(2) removes b by _id. The earlier update changed only the linename of row 1, to c.
		assertEquals(1, dao.delete(2));
		assertEquals("1:c,aid,aaes;", rows());
		dao.exeC("DELETE FROM line");
		assertEquals("", rows());
	}
}
