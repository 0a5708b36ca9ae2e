/*
 * Tests ParametresXML on XML files written into a JUnit temporary folder: a missing, malformed or
 * null file must raise ParametresException naming the file, a path matching no node gives null,
 * and a malformed XPath raises an exception quoting the path.
 */
package i2.application.banco.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParametresXMLTest {

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  /**
   * Writes the content as UTF-8 into a new temporary file and returns its path.
   */
  private String fichier(String contenu) throws Exception {
    File f = dossier.newFile();
    Files.write(f.toPath(), contenu.getBytes(StandardCharsets.UTF_8));
    return f.getPath();
  }

  /**
   * Returns the message of the exception raised by loading the file or reading the path; if
   * neither step throws, the test fails.
   */
  private String erreur(String fichier, String chemin) {
    try {
      new ParametresXML(fichier).litParametre(chemin);
      fail("exception attendue");
      return null;
    } catch (ParametresException e) {
      return e.getMessage();
    }
  }

  @Test
  public void unFichierAbsentOuMalFormeEstRefuse() throws Exception {
    assertTrue(erreur("absent.xml", "/a").contains("absent.xml"));
    String texte = fichier("pas du XML");
    assertTrue(erreur(texte, "/a").contains(texte));
    assertTrue(erreur(null, "/a") != null);
  }

  @Test
  public void unCheminSansNoeudDonneNullEtUnCheminInvalideEchoue() throws Exception {
    Parametres p = new ParametresXML(fichier(
        "<p><copie id='xml'><rep>a</rep></copie><copie id='sgbd'><rep>b</rep></copie></p>"));
    assertEquals("b", p.litParametre("/p/copie[@id='sgbd']/rep"));
    assertNull(p.litParametre("/p/copie[@id='source']/rep"));
    // "/a/[" is not a valid XPath expression, so evaluation fails.
    assertTrue(erreur(fichier("<a/>"), "/a/[").contains("/a/["));
  }
}
