/*
 * Tests DataSet over a three-row table in an H2 in-memory database, rebuilt before each test:
 * reading values by column name or 1-based index, subsets with extrait, CSV and XML export, cursor
 * moves, and the messages for bad row indexes and column names.
 */
package i2.application.banco.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import org.junit.Before;
import org.junit.Test;

public class DataSetTest {

  private DataSet ds;

  @Before
  public void selectionne() throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connection closes, so
    // the table outlives the batch and the select.
    RequeteurSQL base = new RequeteurSQL("org.h2.Driver", "jdbc:h2:mem:dataset;DB_CLOSE_DELAY=-1");
    // Row 2 holds nulls for the default-value and empty-export checks; row 1's name holds & and <
    // for the XML escaping check.
    base.executeBatchUpdate(new String[] {"drop table if exists t",
        "create table t(id int, nom varchar(10), prix decimal(5,2), jour timestamp)",
        "insert into t values(1, 'un & <b>', 1.50, timestamp '2024-03-01 10:00:00')",
        "insert into t values(2, null, 2.00, null)",
        "insert into t values(3, 'trois', 3.25, null)"});
    ds = base.executeSelect("select id, nom, prix, jour from t order by id");
  }

  @Test
  public void parcourtLitExtraitEtExporte() throws Exception {
    assertTrue(ds.next());
    assertEquals(1, ds.getInt("id"));
    // Column 3 is prix; 1.50 read as a float is exactly 1.5, so a zero delta holds.
    assertEquals(1.5f, ds.getFloat(3), 0f);
    assertEquals(Timestamp.valueOf("2024-03-01 10:00:00"), ds.getTimestamp("JOUR"));
    assertEquals("2024-03-01", ds.getDate(4).toString());
    assertTrue(ds.next());
    // Row 2's nom is null, so the given default is returned.
    assertEquals("aucun", ds.getString("nom", "aucun"));
    assertTrue(ds.isNull(2));

    // Keeps rows 2 and 3 with columns reordered as nom then id; names come back upper case, and
    // the null nom of row 2 exports as an empty CSV field.
    DataSet extrait = ds.extrait(2, 3, "nom,id");
    assertEquals(2, extrait.getNumberOfRows());
    assertEquals("NOM", extrait.getColumnName(1));
    assertEquals("NOM,ID\n,2\ntrois,3\n", extrait.exportCSV(true, null));
    assertTrue(ds.extrait(1, 1).exportXML().contains(
        "<meta>\n<colonne nom=\"ID\" type=\"INTEGER\" classe=\"java.lang.Integer\"/>"));
    assertTrue(ds.exportXML().contains("<row>\n<ID>2</ID>\n<NOM></NOM>\n<PRIX>2.00</PRIX>"));
    assertTrue(ds.exportXML().contains("<NOM>un &amp; &lt;b&gt;</NOM>"));
  }

  @Test
  public void leCurseurResteDansSesBornes() {
    // Moves past either end return false and leave the cursor outside the rows, where getRow is 0;
    // absolute(-1) counts from the end, reaching row 3, and relative(2) from before the first row
    // reaches row 2.
    assertTrue(ds.isBeforeFirst());
    assertFalse(ds.previous());
    assertTrue(ds.isBeforeFirst());
    assertTrue(ds.last());
    assertTrue(ds.isLast());
    assertFalse(ds.next());
    assertTrue(ds.isAfterLast());
    assertEquals(0, ds.getRow());
    assertTrue(ds.absolute(-1));
    assertEquals(3, ds.getRow());
    assertFalse(ds.absolute(9));
    assertTrue(ds.isAfterLast());
    assertFalse(ds.absolute(-7));
    assertTrue(ds.isBeforeFirst());
    assertTrue(ds.relative(2));
    assertEquals(2, ds.getRow());
    assertFalse(ds.relative(10));
    assertTrue(ds.isAfterLast());
    assertTrue(ds.first());
    assertTrue(ds.isFirst());
  }

  private interface Appel {
    void run() throws DataSetException;
  }

  private void echoue(String attendu, Appel appel) {
    try {
      appel.run();
      fail("exception attendue");
    } catch (DataSetException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(attendu));
    }
  }

  @Test
  public void lesIndexEtColonnesHorsBornesSontRefuses() {
    // Rows start at 1 and there are three, so 0 and 4 are rejected; the data has four columns, so
    // index 5 is refused; getValue(1) with the cursor before the first row reports row 0.
    echoue("Index d'extraction non valides", () -> ds.extrait(0, 2));
    echoue("Index d'extraction non valides", () -> ds.extrait(1, 4, "id"));
    echoue("Définition, de colonnes invalide", () -> ds.extrait(1, 2, ""));
    echoue("Erreur de recherche", () -> ds.extrait(1, 2, "id,prixx"));
    echoue("Erreur de recherche", () -> ds.getValue(1, "inconnue"));
    echoue("Erreur de lecture : index de colonne hors bornes [5]", () -> ds.getColumnName(5));
    echoue("Index hors bornes [4,1]", () -> ds.getValue(4, 1));
    echoue("Index hors bornes [0,1]", () -> ds.getValue(1));
  }
}
