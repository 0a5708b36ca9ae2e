/*
 * Checks that BasicLogManager filters by level and by its on/off switch, writes lines of date,
 * time, padded level and message, and appends to a log file across separate instances.
 */
package i2.application.banco.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicLogManagerTest {

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  @Test
  public void ecritLesTracesDuNiveauDemandeHorodatees() throws Exception {
    ByteArrayOutputStream sortie = new ByteArrayOutputStream();
    BasicLogManager journal = new BasicLogManager(new PrintStream(sortie, true));
    // Nothing is written until a level is set, so even erreur is dropped at this point. At INFO,
    // debug is dropped too, and setActif(false) silences everything.
    journal.erreur("rien par defaut");
    journal.setNiveau(BasicLogManager.INFO);
    journal.debug("detail");
    journal.info("information");
    journal.erreur("panne");
    journal.setActif(false);
    journal.erreur("arrete");
    String[] lignes = sortie.toString().split("\n");
    assertEquals(2, lignes.length);
    // The level name is padded to six characters and followed by a space: "INFO" gets three
    // spaces, "ERREUR" one and "DEBUG" two.
    assertTrue(lignes[0], lignes[0].matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d INFO   information"));
    assertTrue(lignes[1], lignes[1].endsWith(" ERREUR panne"));
  }

  @Test
  public void unFichierEstCompleteSansEtreEcrase() throws Exception {
    File fichier = new File(dossier.getRoot(), "traces.log");
    for (String message : new String[] {"premier", "second"}) {
      // A new manager opens the same path on each pass. Two lines in the end shows that the second
      // pass appended rather than overwrote.
      BasicLogManager journal = new BasicLogManager(fichier.getPath());
      journal.setNiveau(BasicLogManager.DEBUG);
      journal.debug(message);
      journal.close();
    }
    List<String> lignes = Files.readAllLines(fichier.toPath());
    assertEquals(2, lignes.size());
    assertTrue(lignes.get(0).endsWith(" DEBUG  premier") && lignes.get(1).endsWith(" DEBUG  second"));
  }
}
