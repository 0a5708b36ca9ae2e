/*
 * Checks BrowserSniffer on its second pass by giving it fake requests built with Factice that
 * carry an agent header, detection parameters and cookies. One test maps agent strings to company,
 * code, full, major and minor version, and OS. The other checks the three results of valider
 * against what the parameters and cookies report.
 */
package i2.application.banco.http.bs4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import i2.application.banco.http.Factice;
import java.util.Map;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

public class BrowserSnifferTest {

  /** second passage : analyse de la signature, des parametres et des cookies */
  private BrowserSniffer analyse(String agent, Map<String, String> parametres, Cookie... cookies)
      throws Exception {
    // Only three request methods answer, and every other call gets null. getCookies returns null
    // rather than an empty array when no cookie is given, as a servlet container does for a
    // request without cookies.
    HttpServletRequest requete = Factice.de(HttpServletRequest.class, Map.of(
        "getParameter", a -> parametres.get(a[0]),
        "getHeader", a -> "User-Agent".equals(a[0]) ? agent : null,
        "getCookies", a -> cookies.length == 0 ? null : cookies));
    BrowserSniffer navigateur = new BrowserSniffer(requete,
        Factice.de(HttpServletResponse.class, Map.of()));
    navigateur.analyser();
    return navigateur;
  }

  private String[] signature(String agent) throws Exception {
    // bs4j_ok=1 with no other parameter marks a second pass that reports nothing about JavaScript,
    // the JVM or CSS.
    BrowserSniffer n = analyse(agent, Map.of("bs4j_ok", "1"));
    return new String[] {n.getSociete(), n.getCode(), n.getVersion(), n.getVersionMajeure(),
        n.getVersionMineure(), n.getOS()};
  }

  @Test
  public void reconnaitChaqueSocieteEtSaVersion() throws Exception {
    assertArrayEquals(new String[] {"Microsoft", "msie", "6.0", "6", "0", "Windows 98"},
        signature("Mozilla/4.0 (compatible; MSIE 6.0; Windows 98)"));
    assertArrayEquals(new String[] {"Opera Software", "opera", "9.80", "9", "80", "Windows NT/2000"},
        signature("Opera/9.80 (Windows NT 6.1; U; fr) Presto/2.10"));
    // An agent starting "Mozilla/5.0" with no recognised token is classed as netscape, and no OS
    // is found for X11.
    assertArrayEquals(new String[] {"Netscape Communications", "netscape", "5.0", "5", "0", null},
        signature("Mozilla/5.0 (X11; Linux x86_64) Chrome/120.0"));
    // The version splits at its first dot: "2.8.9rel.1" gives major "2" and minor "8.9rel.1".
    assertArrayEquals(new String[] {"GNU/Lynx", "lynx", "2.8.9rel.1", "2", "8.9rel.1", null},
        signature("Lynx/2.8.9rel.1 libwww-FM/2.14"));
    // An unrecognised agent leaves all six fields null.
    assertArrayEquals(new String[] {null, null, null, null, null, null}, signature("curl/8.5.0"));
  }

  @Test
  public void validerDonneInvalideInconnuOuValide() throws Exception {
    // With JavaScript reported off (bs4j_jse=-1), CSS at 0 and only the session cookie, asking for
    // a JavaScript version gives INVALIDE. Without one, the result depends on the three flags.
    BrowserSniffer sansJS = analyse("Lynx/2.8", Map.of("bs4j_ok", "1", "bs4j_jse", "-1",
        "bs4j_css", "0"), new Cookie("bs4j_cs", "1"));
    assertEquals(BrowserSniffer.INVALIDE, sansJS.valider("1.0", null, true, true, false));
    assertEquals(BrowserSniffer.INCONNU, sansJS.valider(null, null, true, true, false));
    assertEquals(BrowserSniffer.INVALIDE, sansJS.valider(null, null, false, true, true));
    // This request reports JavaScript 1.5, CSS, both cookies and bs4j_jve=-1. Requiring 1.3
    // passes, requiring 1.6 fails, and the non-numeric "un" gives INCONNU rather than INVALIDE.
    BrowserSniffer complet = analyse("Mozilla/5.0 (X11)", Map.of("bs4j_ok", "1", "bs4j_jse", "1",
        "bs4j_jsv", "1.5", "bs4j_css", "1", "bs4j_jve", "-1"),
        new Cookie("bs4j_cs", "1"), new Cookie("bs4j_cp", "1"));
    assertEquals(BrowserSniffer.VALIDE, complet.valider("1.3", null, true, true, true));
    assertEquals(BrowserSniffer.INVALIDE, complet.valider("1.6", null, true, true, true));
    // With bs4j_jve at -1, the pair "*", "*" gives INVALIDE.
    assertEquals(BrowserSniffer.INVALIDE, complet.valider("*", "*", false, false, false));
    assertEquals(BrowserSniffer.INCONNU, complet.valider("un", null, false, false, false));
  }
}
