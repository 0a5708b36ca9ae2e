/*
 * Feeds a script of SQL statements and ! commands to SQLTesteur's main through redirected standard
 * input, then checks the prompts, row counts, XML and CSV exports and the error report in its
 * output. The first test connects with a driver class and JDBC URL, the second with a JNDI name
 * that simple-jndi resolves from a properties file.
 */
package i2.application.banco.exemples.console;

import static org.junit.Assert.assertTrue;

import i2.application.banco.Console;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLTesteurTest {

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  /** sans !stop : la fin de l'entree termine la session */
  private static final String COMMANDES = "!export-xml\ncreate table t(id int, nom varchar(10));\n"
      + "insert into t values(1, 'un');\nselect * from t;\n!export-csv\nselect bad;\n";

  @Test
  public void executeLesCommandesParPiloteEtUrl() throws Exception {
    // A file-based H2 database in the test's own temporary folder.
    String url = "jdbc:h2:" + dossier.getRoot().getPath() + "/base";
    String sortie = Console.sortie(COMMANDES + "!stop\n", () ->
        SQLTesteur.main(new String[] {"-d", "org.h2.Driver", "-u", url}));
    // !export-xml comes before any select, so there is nothing to export; create table reports 0
    // rows and the insert 1.
    assertTrue(sortie, sortie.contains("SQL>SQL> => aucun select a exporter\n"));
    assertTrue(sortie, sortie.contains("SQL>0ligne(s) modifiee(s)\n"));
    assertTrue(sortie, sortie.contains("SQL>1ligne(s) modifiee(s)\n"));
    assertTrue(sortie, sortie.contains("SQL>ID NOM \n1 un \n"));
    assertTrue(sortie, sortie.contains("SQL>ID,NOM\n1,un\n"));
    assertTrue(sortie, sortie.contains("Column \"BAD\" not found"));
    // The failing statement is reported in braces and a new prompt follows, so the session goes on
    // after an error.
    assertTrue(sortie, sortie.contains("{select bad}\n\nSQL>"));
  }

  @Test
  public void executeLesCommandesParNomJNDI() throws Exception {
    String url = "jdbc:h2:" + dossier.getRoot().getPath() + "/base";
    File racine = dossier.newFolder("jndi");
    // The banco.* keys describe a DataSource that simple-jndi, set up by the properties below,
    // binds as jdbc/banco.
    Files.write(new File(racine, "jdbc.properties").toPath(), ("banco.type=javax.sql.DataSource\n"
        + "banco.driver=org.h2.Driver\nbanco.url=" + url + "\nbanco.user=\nbanco.password=\n").getBytes(StandardCharsets.UTF_8));
    String[][] reglages = {{"java.naming.factory.initial", "org.osjava.sj.SimpleJndiContextFactory"},
        {"org.osjava.sj.root", racine.getPath()}, {"org.osjava.sj.space", "java:comp/env"},
        {"jndi.syntax.separator", "/"}};
    // These system properties are JVM-wide, hence cleared in finally.
    for (String[] r : reglages) {
      System.setProperty(r[0], r[1]);
    }
    try {
      String sortie = Console.sortie(COMMANDES, () -> SQLTesteur.main(new String[] {"-s", "jdbc/banco"}));
      assertTrue(sortie, sortie.contains("SQL>ID NOM \n1 un \n"));
    } finally {
      for (String[] r : reglages) {
        System.clearProperty(r[0]);
      }
    }
  }
}
