/*
 * Runs the console example programs through Console.sortie and checks what they print. Before each
 * test two JDK HttpServer instances start on free local ports: one serves a two-paragraph page
 * with a Server header, the other acts as an HTTP proxy answering with the URI it was asked for.
 * The tests cover argument parsing, reading one XML parameter, fetching a URL directly, with its
 * headers and through the proxy, and ProxyTunnel's handling of credentials.
 */
package i2.application.banco.exemples.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import i2.application.banco.Console;
import i2.application.banco.http.HttpURLCapture;
import i2.application.banco.http.ProxyTunnel;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgrammesSimplesTest {

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  private HttpServer serveur, proxy;

  @Before
  public void demarre() throws Exception {
    // Port 0 picks a free port; tests read it back through getAddress.
    serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    serveur.createContext("/", echange -> {
      byte[] page = "<p>bonjour</p>\n<p>monde</p>".getBytes(StandardCharsets.UTF_8);
      echange.getResponseHeaders().add("Server", "ServeurDeTest");
      echange.sendResponseHeaders(200, page.length);
      echange.getResponseBody().write(page);
      echange.close();
    });
    serveur.start();
    proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", echange -> {
      byte[] page = ("relaye " + echange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
      echange.sendResponseHeaders(200, page.length);
      echange.getResponseBody().write(page);
      echange.close();
    });
    proxy.start();
  }

  @After
  public void arrete() {
    // stop(0) closes at once without waiting for exchanges to finish.
    serveur.stop(0);
    proxy.stop(0);
  }

  @Test
  public void litArgumentsAfficheLesOptionsEtLeReste() throws Exception {
    String sortie = Console.sortie(() ->
        LitArguments.main(new String[] {"-p", "Jean", "--age", "42", "-d", "reste"}));
    assertTrue(sortie, sortie.contains("Bonjour Jean, vous avez 42 ans"));
    assertTrue(sortie, sortie.contains("> PRENOM = Jean"));
    assertTrue(sortie, sortie.contains("> AGE = 42"));
    // endsWith pins the remaining argument "reste" as the last line printed.
    assertTrue(sortie, sortie.endsWith("options restantes :\n  > reste\n"));
  }

  @Test
  public void litConfigurationAfficheLeParametre() throws Exception {
    File xml = dossier.newFile("conf.xml");
    Files.write(xml.toPath(), "<a><b>valeur</b><c>autre</c></a>".getBytes(StandardCharsets.UTF_8));
    String sortie = Console.sortie(() ->
        LitConfiguration.main(new String[] {"-f", xml.getPath(), "-p", "/a/b"}));
    assertTrue(sortie, sortie.contains("parametre [: /a/b] = valeur"));
  }

  @Test
  public void litUrlAfficheContenuEntreteEtPasseParLeProxy() throws Exception {
    String url = "http://127.0.0.1:" + serveur.getAddress().getPort() + "/";
    String contenu = Console.sortie(() -> LitUrl.main(new String[] {"-u", url}));
    // The served body has a newline between the paragraphs; the expected content has none.
    assertTrue(contenu, contenu.contains("Contenu : <p>bonjour</p><p>monde</p>"));
    String entete = Console.sortie(() -> LitUrl.main(new String[] {"-u", url, "-e"}));
    assertTrue(entete, entete.contains("Serveur : ServeurDeTest"));
    // ailleurs.test uses the reserved .test domain, so this request can only be answered through
    // the proxy given by -s and -p.
    String relaye = Console.sortie(() -> LitUrl.main(new String[] {"-u", "http://ailleurs.test/page",
        "-s", "127.0.0.1", "-p", Integer.toString(proxy.getAddress().getPort())}));
    assertTrue(relaye, relaye.contains("Contenu : relaye http://ailleurs.test/page"));
    // The run must leave the JVM-wide http.proxyHost property unset.
    assertTrue(System.getProperty("http.proxyHost") == null);
  }

  @Test
  public void leTunnelNIdentifieQueSonProxy() throws Exception {
    // Holds the header each server received: [0] Authorization at the target, [1]
    // Proxy-Authorization at the proxy.
    String[] recu = new String[2];
    serveur.createContext("/prive", echange -> {
      recu[0] = echange.getRequestHeaders().getFirst("Authorization");
      echange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"prive\"");
      echange.sendResponseHeaders(401, -1);
      echange.close();
    });
    proxy.createContext("/garde", echange -> {
      recu[1] = echange.getRequestHeaders().getFirst("Proxy-Authorization");
      echange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
      // The proxy challenges with 407 until Proxy-Authorization is present, then answers 200.
      echange.sendResponseHeaders(recu[1] == null ? 407 : 200, -1);
      echange.close();
    });
    ProxyTunnel tunnel = new ProxyTunnel("127.0.0.1", proxy.getAddress().getPort());
    // With no password the expected credentials are the user followed by a colon, "jean:".
    tunnel.setUser("jean"); // sans mot de passe
    tunnel.applique();
    try {
      assertEquals(200, new HttpURLCapture("http://ailleurs.test/garde").getCodeHttp());
      HttpURLCapture prive = new HttpURLCapture("http://127.0.0.1:" + serveur.getAddress().getPort() + "/prive");
      assertEquals(401, prive.getCodeHttp());
    } finally {
      // Cancelled in finally so the tunnel's settings do not reach other tests.
      tunnel.annule();
    }
    assertEquals("Basic " + Base64.getEncoder().encodeToString("jean:".getBytes()), recu[1]);
    // The target's 401 challenge must not receive the proxy credentials.
    assertNull(recu[0]);
  }
}
