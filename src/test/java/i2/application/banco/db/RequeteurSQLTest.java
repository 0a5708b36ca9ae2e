/*
 * Tests RequeteurSQL against an H2 in-memory database whose table t is recreated before each test:
 * batch counts, manual transactions, prepared and callable statements, the message and SQL carried
 * by RequeteurSQLException, check(), and that a failing statement leaves its connection closed.
 */
package i2.application.banco.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import org.junit.Before;
import org.junit.Test;

public class RequeteurSQLTest {

  private RequeteurSQL base;

  @Before
  public void creeLaTable() throws Exception {
    base = new RequeteurSQL("org.h2.Driver", "jdbc:h2:mem:requeteur;DB_CLOSE_DELAY=-1");
    base.executeUpdate("drop table if exists t");
    base.executeUpdate("create table t(id int primary key, nom varchar(10))");
  }

  /**
   * Returns the number of rows in t via select count(*).
   */
  private int compte() throws Exception {
    DataSet ds = base.executeSelect("select count(*) from t");
    ds.next();
    return ds.getInt(1);
  }

  @Test
  public void lotTransactionsEtRequetesPreparees() throws Exception {
    // One count per statement: 1 for each insert, 2 for the update touching both rows.
    assertArrayEquals(new int[] {1, 1, 2},
        base.executeBatchUpdate(new String[] {"insert into t values(1, 'un')",
            "insert into t values(2, 'deux')", "update t set nom = upper(nom)"}));

    // With autocommit off, the uncommitted insert is already counted (3) and rollback brings the
    // count back to 2.
    base.setAutocommit(false);
    base.executeUpdate("insert into t values(3, 'trois')");
    assertEquals(3, compte());
    base.rollback();
    assertEquals(2, compte());
    base.executeUpdate("delete from t where id = 1");
    // The commit makes the delete permanent, so the following rollback leaves one row.
    base.commit();
    base.rollback();
    assertEquals(1, compte());

    PreparedStatement ps = base.prepareStatement("select nom from t where id = ?");
    ps.setInt(1, 2);
    DataSet ds = base.pstmtExecuteQuery(ps);
    assertTrue(ds.next());
    assertEquals("DEUX", ds.getString("NOM"));
    // lower is called through JDBC escape syntax; its result is read from the first column.
    CallableStatement cs = base.prepareCall("{call lower(?)}");
    cs.setString(1, "ABC");
    ds = base.callableExecuteQuery(cs);
    ds.first();
    assertEquals("abc", ds.getString(1));
  }

  @Test
  public void lesErreursDonnentLeurCauseEtLeSQL() throws Exception {
    try {
      // An unknown driver class fails before any statement runs, so the exception carries no SQL.
      new RequeteurSQL("pilote.Inconnu", "jdbc:inconnu").executeUpdate("delete from t");
      fail("exception attendue");
    } catch (RequeteurSQLException e) {
      assertTrue(e.getMessage().startsWith("Impossible d'instancier le pilote"));
      assertNull(e.getSql());
    }
    try {
      base.executeSelect("select rien from t");
      fail("exception attendue");
    } catch (RequeteurSQLException e) {
      assertTrue(e.getMessage().startsWith("Erreur lors de l'exécution de la requête"));
      assertEquals("select rien from t", e.getSql());
    }
    // IFEXISTS=TRUE keeps H2 from creating database x, so the connection fails and check returns a
    // non-null value; on the working base it returns null.
    assertTrue(new RequeteurSQL("org.h2.Driver", "jdbc:h2:mem:x;IFEXISTS=TRUE").check() != null);
    assertNull(base.check());
  }

  @Test
  public void unEchecFermeAussiLaConnexion() throws Exception {
    // Inserting id 1 twice breaks the primary key, so the second statement fails.
    String doublon = "insert into t values(1, 'un')";
    try {
      base.executeBatchUpdate(new String[] {doublon, doublon});
      fail("exception attendue");
    } catch (RequeteurSQLException e) {
      assertTrue(base.getAutoclose());
    }
    PreparedStatement ps = base.prepareStatement(doublon);
    try {
      base.pstmtExecuteUpdate(ps);
      fail("exception attendue");
    } catch (SQLException e) {
      // A failed update surfaces as SQLException; the statement's connection must be closed
      // afterwards.
      assertTrue(ps.getConnection().isClosed());
    }
    // Casting "x" to int fails only at execution, so the query and callable paths are both driven
    // into an error.
    ps = base.prepareStatement("select cast(? as int)");
    ps.setString(1, "x");
    try {
      base.pstmtExecuteQuery(ps);
      fail("exception attendue");
    } catch (RequeteurSQLException e) {
      assertTrue(ps.getConnection().isClosed());
    }
    CallableStatement cs = base.prepareCall("{call cast(? as int)}");
    cs.setString(1, "x");
    try {
      base.callableExecuteQuery(cs);
      fail("exception attendue");
    } catch (RequeteurSQLException e) {
      assertTrue(cs.getConnection().isClosed());
    }
  }
}
