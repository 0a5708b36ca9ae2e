/*
 * Runs an example web application: main reads the command-line options with OptionsAnalyseur, then
 * demarre starts an embedded Jetty server that routes every path to a single servlet instance. A
 * GET first lets BrowserSniffer run its detection, then lists what it reports and returns an HTML
 * form with two file inputs. A POST receives that form through MultipartRequest into the
 * configured directory and lists the parameters, the saved files and the refused files. The
 * directory and the optional extension filter are set once per instance and shared by all
 * requests.
 */
package i2.application.banco.exemples.web;

import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;
import i2.application.banco.http.bs4j.BrowserSniffer;
import i2.application.banco.http.upload.MultipartRequest;
import i2.application.banco.http.upload.filter.BasicUploadFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Exemple web : une servlet, lancee dans Jetty, qui detecte le navigateur
 * (BrowserSniffer) puis recoit des fichiers (MultipartRequest).
 */
public class ExempleWeb extends HttpServlet {

  /** taille maximale d'un envoi : 1 Mo */
  private static final int TAILLE_MAX = 1024 * 1024;

  /** le repertoire des fichiers recus */
  private String repertoire;

  /** le filtre des extensions, par ex. -exe|bat ou +txt|pdf ; null si aucun */
  private String filtre;

  /**
   * Both values come from the command line; filtre may be null, in which case doPost builds no
   * BasicUploadFilter and passes null.
   */
  public ExempleWeb(String repertoire, String filtre) {
    this.repertoire = repertoire;
    this.filtre = filtre;
  }

  /**
   * Turns a BrowserSniffer state into a label; any value other than the VALIDE and INVALIDE
   * constants is shown as INCONNU.
   */
  private static String etat(int valeur) {
    return valeur == BrowserSniffer.VALIDE ? "VALIDE"
        : valeur == BrowserSniffer.INVALIDE ? "INVALIDE" : "INCONNU";
  }

  /**
   * Escapes &, < and > for HTML text, & first so the ampersands added by &lt; and &gt; are not
   * escaped again; "a<b" gives "a&lt;b", and String.valueOf turns null into the text "null"
   * instead of failing.
   */
  private static String html(Object texte) {
    return String.valueOf(texte).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Detection du navigateur, puis formulaire d'envoi
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    // The sniffer gets the response as well as the request, so it can write its own reply.
    BrowserSniffer navigateur = new BrowserSniffer(req, resp);
    // premier passage : la page de detection est envoyee
    if (!navigateur.analyser()) {
      // When analyser returns false, nothing more is written here and the response is left as the
      // sniffer made it.
      return;
    }
    // The content type with its charset is set before getWriter, so the writer encodes the page as
    // UTF-8.
    resp.setContentType("text/html; charset=UTF-8");
    PrintWriter out = resp.getWriter();
    out.println("<html><body><h1>Navigateur</h1><ul>");
    out.println("<li>nom : " + html(navigateur.getNom()) + "</li>");
    out.println("<li>societe : " + html(navigateur.getSociete()) + "</li>");
    out.println("<li>code : " + html(navigateur.getCode()) + "</li>");
    out.println("<li>version : " + html(navigateur.getVersion()) + "</li>");
    out.println("<li>OS : " + html(navigateur.getOS()) + "</li>");
    out.println("<li>JavaScript : " + etat(navigateur.getJSActif())
        + " version " + html(navigateur.getJSVersion()) + "</li>");
    out.println("<li>JVM : " + etat(navigateur.getJVMActif()) + "</li>");
    out.println("<li>CSS : " + etat(navigateur.getCSSActif()) + "</li>");
    out.println("<li>cookies de session : " + etat(navigateur.getCookieSessionActif()) + "</li>");
    out.println("<li>cookies permanents : " + etat(navigateur.getCookiePermanentActif()) + "</li>");
    // The overall check is shown through etat like the individual states; its arguments are the
    // ones the label names.
    out.println("</ul><p>validation (JavaScript 1.0, CSS, cookies de session) : "
        + etat(navigateur.valider("1.0", null, true, true, false)) + "</p>");
    out.println("<h1>Envoi de fichiers</h1>");
    // With no action attribute the form posts back to the same URL, and the multipart encoding is
    // what MultipartRequest in doPost reads.
    out.println("<form method=\"post\" enctype=\"multipart/form-data\">");
    out.println("<p>commentaire <input type=\"text\" name=\"commentaire\"></p>");
    out.println("<p><input type=\"file\" name=\"fichier1\"> <input type=\"file\" name=\"fichier2\"></p>");
    out.println("<p><input type=\"submit\" value=\"Envoyer\"></p></form></body></html>");
  }

  /**
   * Reception des fichiers envoyes
   */
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    // TAILLE_MAX is 1024 * 1024 = 1048576 bytes; the filter is built only when a filter string was
    // given.
    MultipartRequest envoi = new MultipartRequest(req, repertoire, TAILLE_MAX, null, null,
        filtre == null ? null : new BasicUploadFilter(filtre));
    resp.setContentType("text/html; charset=UTF-8");
    PrintWriter out = resp.getWriter();
    out.println("<html><body><h1>Parametres</h1><ul>");
    for (Enumeration e = envoi.getParameterNames(); e.hasMoreElements();) {
      String nom = (String) e.nextElement();
      // A parameter can carry several values, joined with ", ": two fields named x holding a and b
      // give "x = a, b".
      out.println("<li>" + html(nom) + " = " + html(String.join(", ", envoi.getParameterValues(nom))) + "</li>");
    }
    out.println("</ul><h1>Fichiers enregistres</h1><ul>");
    for (Enumeration e = envoi.getFileNames(); e.hasMoreElements();) {
      String nom = (String) e.nextElement();
      // For each saved file: its name on disk, the name sent by the client, its size in bytes and
      // its content type.
      out.println("<li>" + html(nom) + " : " + html(envoi.getFilesystemName(nom))
          + " (origine " + html(envoi.getOriginalFileName(nom)) + ", " + envoi.getFileSize(nom)
          + " octets, " + html(envoi.getContentType(nom)) + ")</li>");
    }
    out.println("</ul><h1>Fichiers refuses</h1><ul>");
    for (Enumeration e = envoi.getDeniedNames(); e.hasMoreElements();) {
      String nom = (String) e.nextElement();
      // Each refused file gives its name and the information text explaining why it was refused.
      out.println("<li>" + html(nom) + " : " + html(envoi.getDeniedFile(nom).getFileName())
          + " : " + html(envoi.getDeniedFile(nom).getInformation()) + "</li>");
    }
    out.println("</ul></body></html>");
  }

  /**
   * Lance Jetty avec la servlet de l'exemple
   *
   * @param port le port d'ecoute, 0 pour un port libre
   * @return le serveur demarre
   */
  public static Server demarre(int port, String repertoire, String filtre) throws Exception {
    // A port of 0 lets the system pick a free port.
    Server serveur = new Server(port);
    ServletContextHandler contexte = new ServletContextHandler();
    contexte.addServlet(new ServletHolder(new ExempleWeb(repertoire, filtre)), "/*");
    serveur.setHandler(contexte);
    // start returns once the server is running; the caller must join or stop it.
    serveur.start();
    return serveur;
  }

  public static void main(String[] args) throws Exception {
    OptionsAnalyseur options = new OptionsAnalyseur();
    // PORT and FILTRE are optional, REPERTOIRE is mandatory; a missing -r or an option with no
    // value makes analyse throw.
    options.ajouteOption("PORT", 'p', "port");
    options.ajouteOption("REPERTOIRE", 'r', "repertoire", true);
    options.ajouteOption("FILTRE", 'f', "filtre");
    try {
      options.analyse(args);
    } catch (OptionsAnalyseurException e) {
      // The detailed message names the faulty option; it goes to standard error and the usage to
      // standard output before exiting with -1.
      System.err.println(e.getMessageDetaille());
      System.out.println("Usage : ExempleWeb -r repertoire [-p port] [-f -exe|bat ou +txt|pdf]");
      System.exit(-1);
    }
    // Without -p the port is 8080; a non-numeric value makes parseInt throw NumberFormatException
    // out of main.
    int port = options.estRenseignee("PORT") ? Integer.parseInt(options.getOption("PORT")) : 8080;
    Server serveur = demarre(port, options.getOption("REPERTOIRE"), options.getOption("FILTRE"));
    System.out.println("Exemple web sur http://localhost:" + port + "/");
    // join blocks main until the server stops.
    serveur.join();
  }
}
