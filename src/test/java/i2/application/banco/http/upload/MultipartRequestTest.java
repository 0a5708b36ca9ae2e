/*
 * Drives MultipartRequest with a fake request whose body comes from Factice.multipart and writes
 * files to a temporary folder. The tests cover the extension filter in inclusion ("+") and
 * exclusion ("-") form, the size limit and directory checks reported as UploadException codes, and
 * then renaming, moving and deleting saved files.
 */
package i2.application.banco.http.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import i2.application.banco.http.Factice;
import i2.application.banco.http.upload.filter.BasicUploadFilter;
import java.io.File;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipartRequestTest {

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  /**
   * max is the size limit in bytes, and a null filtre means no BasicUploadFilter is applied.
   */
  private MultipartRequest envoi(String repertoire, int max, String filtre, String... champs)
      throws Exception {
    byte[] corps = Factice.multipart(champs);
    HttpServletRequest requete = Factice.de(HttpServletRequest.class, Map.of(
        "getContentType", a -> "multipart/form-data; boundary=----limite",
        "getContentLength", a -> corps.length,
        "getInputStream", a -> Factice.flux(corps)));
    return new MultipartRequest(requete, repertoire, max, null, null,
        filtre == null ? null : new BasicUploadFilter(filtre));
  }

  @Test
  public void leFiltreRetientOuEcarteLesExtensions() throws Exception {
    String rep = dossier.getRoot().getPath();
    // "+txt|pdf" keeps only the listed extensions. c.PDF is refused as well, so the match is
    // case-sensitive, giving 2 denied files (b.docx and c.PDF).
    MultipartRequest inclus = envoi(rep, 1000, "+txt|pdf", "a", "a.txt", "b", "b.docx", "c", "c.PDF");
    assertEquals("a.txt", inclus.getFilesystemName("a"));
    assertEquals(2, inclus.countDeniedFiles());
    assertEquals("extension non conforme au filtre en inclusion", inclus.getDeniedFile("b").getInformation());
    assertEquals("c.PDF", inclus.getDeniedFile("c").getFileName());
    // "-exe|bat" refuses the listed extensions. For b.tar.gz the extension is taken after the last
    // dot, which gives "gz".
    MultipartRequest exclus = envoi(rep, 1000, "-exe|bat", "a", "a.exe", "b", "b.tar.gz");
    assertEquals("extension non conforme au filtre en exclusion", exclus.getDeniedFile("a").getInformation());
    assertEquals("gz", exclus.getFileExtension("b"));
    assertFalse(new File(rep, "a.exe").exists());
    // A filter without a leading + or -, or a null filter, is refused with the same message.
    for (String incorrect : new String[] {"txt|pdf", null}) {
      try {
        new BasicUploadFilter(incorrect);
        fail("exception attendue");
      } catch (IllegalArgumentException e) {
        assertEquals("Format de filtre incorrect", e.getMessage());
      }
    }
  }

  @Test
  public void laTailleEtLeRepertoireSontVerifies() throws Exception {
    try {
      // The part headers alone exceed 100 bytes, so the limit trips before any file is kept. The
      // three-part bodies used elsewhere stay under 1000.
      envoi(dossier.getRoot().getPath(), 100, null, "a", "a.txt");
      fail("exception attendue");
    } catch (UploadException e) {
      assertEquals(UploadException.ERR_TAILLE_MAX, e.getCode());
    }
    try {
      // A target directory that does not exist gives ERR_REPERTOIRE.
      envoi(new File(dossier.getRoot(), "absent").getPath(), 1000, null, "a", "a.txt");
      fail("exception attendue");
    } catch (UploadException e) {
      assertEquals(UploadException.ERR_REPERTOIRE, e.getCode());
    }
  }

  @Test
  public void renommeDeplaceEtEfface() throws Exception {
    MultipartRequest envoi = envoi(dossier.getRoot().getPath(), 1000, null, "a", "a.txt", "b", "b.txt",
        "vide", "");
    try {
      // A new name containing "../" is refused before anything moves.
      envoi.saveFileAs("a", "../hors.txt");
      fail("exception attendue");
    } catch (IllegalArgumentException e) {
      assertEquals("Nom de fichier incorrect", e.getMessage());
    }
    envoi.saveFileAs("a", "renomme.txt");
    File autre = dossier.newFolder("autre");
    // saveAllFiles moves every saved file, including the renamed one, and getFile follows the
    // move.
    envoi.saveAllFiles(autre.getPath());
    assertEquals(new File(autre, "renomme.txt"), envoi.getFile("a"));
    assertTrue(new File(autre, "b.txt").exists());
    // The size is 1 because each part's content is the single byte "x".
    assertEquals(1, envoi.getFileSize("b"));
    // After deleteAllFiles, getFile returns null, getFileSize returns -1, and the directory is
    // empty.
    envoi.deleteAllFiles();
    assertEquals(0, autre.list().length);
    assertNull(envoi.getFile("a"));
    assertEquals(-1, envoi.getFileSize("b"));
  }
}
