/*
 * Starts the ExempleWeb Jetty server on a free port before each test and stops it afterwards;
 * uploads go to a temporary folder with an exclusion filter on exe and bat. The tests then drive
 * the server over real HTTP. One test follows browser detection across two requests: the first
 * returns a page with redirect URLs and test cookies, and the second sends back the detection
 * parameters and cookies and gets a report. The other test posts a two-file multipart body and
 * checks that only the allowed file reaches the disk.
 */
package i2.application.banco.exemples.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import i2.application.banco.http.Factice;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExempleWebTest {

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  private Server serveur;
  private String adresse;
  private HttpClient client = HttpClient.newHttpClient();

  @Before
  public void demarre() throws Exception {
    // Port 0 lets Jetty choose a free port. The next line reads the real port back from the first
    // connector, and the cast assumes that connector is a ServerConnector.
    serveur = ExempleWeb.demarre(0, dossier.getRoot().getPath(), "-exe|bat");
    adresse = "http://127.0.0.1:" + ((ServerConnector) serveur.getConnectors()[0]).getLocalPort();
  }

  @After
  public void arrete() throws Exception {
    serveur.stop();
  }

  private HttpResponse<String> envoie(HttpRequest.Builder requete) throws Exception {
    return client.send(requete.build(), HttpResponse.BodyHandlers.ofString());
  }

  @Test
  public void detecteLeNavigateurEnDeuxPassages() throws Exception {
    HttpResponse<String> page = envoie(HttpRequest.newBuilder(URI.create(adresse + "/accueil")));
    // The body is the failure message, so a failing run shows the page. Every "#URL_" placeholder
    // must have been replaced.
    assertFalse(page.body(), page.body().contains("#URL_"));
    // On the first pass the page carries a fallback URL with bs4j_jse=-1, bs4j_jve=0 and
    // bs4j_css=0, plus the script URL with bs4j_jse=1 on the next line.
    assertTrue(page.body().contains("url=/accueil?bs4j_ok=1&bs4j_jse=-1&bs4j_jve=0&bs4j_css=0\""));
    assertTrue(page.body().contains("var url = \"/accueil?bs4j_ok=1&bs4j_jse=1\";"));
    assertTrue(page.body().contains("<script language=\"JavaScript1.9\">var jsVersion = 1.9;</script>"));
    assertTrue(page.body().contains("if (0 == 1)"));
    // The first pass must set two cookies with value 1: bs4j_cs and bs4j_cp. The second request
    // sends both back.
    assertEquals(2, page.headers().allValues("Set-Cookie").stream()
        .filter(c -> c.startsWith("bs4j_cs=1") || c.startsWith("bs4j_cp=1")).count());

    // This imitates the browser's return trip: JavaScript 1.5 and CSS reported as present, the two
    // cookies, and an agent string. The loop below lists the report lines expected from this
    // input.
    String resultat = envoie(HttpRequest.newBuilder(URI.create(adresse
        + "/accueil?bs4j_ok=1&bs4j_jse=1&bs4j_jsv=1.5&bs4j_css=1"))
        .header("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)")
        .header("Cookie", "bs4j_cs=1; bs4j_cp=1")).body();
    // "JVM : INCONNU" is expected because the request sends no bs4j_jve parameter.
    for (String ligne : new String[] {"nom : Microsoft Internet Explorer", "version : 6.0",
        "OS : Windows NT/2000", "JavaScript : VALIDE version 1.5", "JVM : INCONNU", "CSS : VALIDE",
        "cookies de session : VALIDE", "cookies permanents : VALIDE",
        "cookies de session) : VALIDE", "<form method=\"post\""}) {
      assertTrue(ligne + " dans " + resultat, resultat.contains(ligne));
    }
  }

  @Test
  public void recoitUnFichierEtEnRefuseUnAutre() throws Exception {
    // Factice.multipart uses the "----limite" separator and gives each file the single byte "x",
    // which is why the report says "1 octets".
    String resultat = envoie(HttpRequest.newBuilder(URI.create(adresse + "/"))
        .header("Content-Type", "multipart/form-data; boundary=----limite")
        .POST(HttpRequest.BodyPublishers.ofByteArray(
            Factice.multipart("fichier1", "note.txt", "fichier2", "virus.exe")))).body();
    assertTrue(resultat, resultat.contains("fichier1 : note.txt (origine note.txt, 1 octets, text/plain)"));
    assertTrue(resultat, resultat.contains("fichier2 : virus.exe : extension non conforme au filtre en exclusion"));
    // Only note.txt is written to the upload folder; the refused file leaves nothing behind.
    assertArrayEquals(new String[] {"note.txt"}, dossier.getRoot().list());
  }
}
