/*
 * Runs the database copy of mails against an H2 file database in Oracle mode, loading the schema
 * from the CopieMessagesDB.sql resource before each test. One test goes through the TransfertPopDB
 * command-line program, checks the message, recipient and attachment rows, and then checks that a
 * second run adds nothing. The other drives CopieMessagesDB step by step to see a message the
 * database refuses go to the failure folder while the others are stored, with content cut at 4000
 * characters.
 */
package i2.application.banco.messagerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i2.application.banco.Console;
import i2.application.banco.db.DataSet;
import i2.application.banco.db.RequeteurSQL;
import i2.application.banco.exemples.console.TransfertPopDB;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Scanner;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopieMessagesDBTest {

  @Rule
  public BoiteDeTest bal = new BoiteDeTest();

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  private String url;
  private RequeteurSQL base;

  /** cree la base des tests a partir du schema livre */
  @Before
  public void creeLaBase() throws Exception {
    // The database file lives under the temporary folder, so each test starts from an empty base.
    url = "jdbc:h2:" + dossier.getRoot().getPath() + "/banco;MODE=Oracle";
    base = new RequeteurSQL("org.h2.Driver", url);
    InputStream schema = getClass().getResourceAsStream("CopieMessagesDB.sql");
    // The "\\A" delimiter reads the whole resource as one token, and "--" comments are removed up
    // to the end of each line before the split on ";". The schema therefore must not contain ";"
    // or "--" inside a literal.
    String sql = new Scanner(schema, "UTF-8").useDelimiter("\\A").next().replaceAll("--.*", "");
    base.executeBatchUpdate(sql.trim().split(";"));
  }

  /**
   * Returns the first column of the first row as text; every query below yields exactly one row.
   */
  private String compte(String requete) throws Exception {
    DataSet ds = base.executeSelect(requete);
    ds.first();
    return ds.getString(1);
  }

  @Test
  public void transfertPopDBRemplitLesTablesUneSeuleFois() throws Exception {
    // The message has two TO recipients from depose, one CC and the attachment plan.txt.
    bal.depose("Réunion d'équipe", "chef@localhost", "equipe@localhost", "plan.txt", 10);
    // User name and password are empty, and an empty subject filter lets every message through.
    String conf = BoiteDeTest.parametres(dossier.getRoot(),
        "<db-nom/><db-passe/><db-pilote>org.h2.Driver</db-pilote><db-url>" + url + "</db-url>", "");
    // Console.sortie captures the program's console output, which is not used here.
    Console.sortie(() -> TransfertPopDB.main(new String[] {"-c", conf}));
    assertEquals("Réunion d'équipe|chef@localhost|Bonjour",
        compte("select sujet || '|' || emetteur_smtp || '|' || contenu from message"));
    // In id order the rows are the two TO recipients and then the CC, as the next assertion shows.
    assertEquals("copie@localhost,autre@localhost,equipe@localhost", compte(
        "select listagg(smtp, ',') within group (order by id) from destinataire"));
    assertEquals("TO,TO,CC", compte("select listagg(type, ',') within group (order by id) from destinataire"));
    // 13 is the byte length of "contenu joint" in UTF-8.
    assertEquals("plan.txt|13", compte("select nom || '|' || taille from piece_jointe"));
    // The attachment file on disk has a prefix followed by "$plan.txt".
    assertEquals(1, new File(dossier.getRoot(), "pj").listFiles((d, n) -> n.endsWith("$plan.txt")).length);

    Console.sortie(() -> TransfertPopDB.main(new String[] {"-c", conf}));
    // The second run finds nothing newer than the message already copied, so the count stays at 1.
    assertEquals("1", compte("select count(*) from message"));
  }

  @Test
  public void unMessageQueLaBaseRefuseVaAuxEchecs() throws Exception {
    // A 1100-character subject, which the test expects the database to refuse.
    StringBuilder long_ = new StringBuilder();
    for (int i = 0; i < 1100; i++) {
      long_.append('x');
    }
    bal.depose(long_.toString(), "a@localhost", null, null, 20);
    bal.depose("accepte", "b@localhost", null, null, 10);
    // une apostrophe a la limite de coupe du contenu
    MimeMessage coupe = new MimeMessage((Session) null);
    coupe.setSubject("coupe");
    coupe.setSentDate(new Date());
    // 3999 "x" characters put the apostrophe at position 4000, exactly where the stored content is
    // cut. The assertion below expects 4000 characters.
    coupe.setText(long_.toString().repeat(4).substring(0, 3999) + "'suite");
    bal.boite.deliver(coupe);
    CopieMessagesDB c = new CopieMessagesDB("localhost", "copie", "secret");
    // Traces go to a discarded in-memory stream.
    c.setSortieTraces(new PrintStream(new ByteArrayOutputStream()));
    c.setDbPilote("org.h2.Driver");
    c.setDbUrl(url);
    // Attachments are not saved, so no pj directory needs to be set.
    c.setPjValide(false);
    c.setDirEchecs(dossier.newFolder("echecs").getPath());
    // Initialisation, reading, copying and closing must run in this order, the same sequence the
    // other tests use.
    c.initialisation();
    c.litDerniersMessages();
    c.copieListeMessages();
    c.fermeture();
    // Only "accepte" and "coupe" are stored, and the longest content is 4000 characters.
    assertEquals("accepte,coupe|4000", compte(
        "select listagg(sujet, ',') within group (order by sujet) || '|' || max(length(contenu)) from message"));
    // ISO-8859-1 decodes any byte sequence, so reading the log cannot fail on its encoding.
    String journal = new String(Files.readAllBytes(new File(dossier.getRoot(), "echecs/erreurs.log")
        .toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(journal, journal.contains("Enregistrement message incident"));
    // The failure folder holds erreurs.log plus one copy of the refused message.
    assertEquals(2, new File(dossier.getRoot(), "echecs").list().length);
  }
}
