/*
 * JUnit rule that runs a GreenMail server with SMTP and POP3 on dynamic ports around each test,
 * creates one mailbox, and publishes both ports as system properties. depose puts a built message
 * straight into that mailbox, with a sent date set back in time so tests can order messages.
 * parametres writes the XML configuration read by the TransfertPop* programs and places every
 * directory they use under one folder.
 */
package i2.application.banco.messagerie;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.rules.ExternalResource;

/**
 * Serveur GreenMail (SMTP et POP3) et boite "copie" / "secret" pour les tests ;
 * les ports sont donnes aux programmes par mail.smtp.port et mail.pop3.port.
 */
public class BoiteDeTest extends ExternalResource {

  public GreenMail serveur;
  public GreenMailUser boite;

  protected void before() {
    // Dynamic ports avoid clashes with ports already in use. before runs ahead of each test body,
    // and after stops the server.
    serveur = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
    serveur.start();
    // The address is copie@localhost with login copie and password secret, matching the bal
    // section that parametres writes.
    boite = serveur.setUser("copie@localhost", "copie", "secret");
    // The programs under test read these properties to reach the dynamic ports.
    System.setProperty("mail.smtp.port", Integer.toString(serveur.getSmtp().getPort()));
    System.setProperty("mail.pop3.port", Integer.toString(serveur.getPop3().getPort()));
  }

  protected void after() {
    serveur.stop();
  }

  /** depose dans la boite un message envoye il y a secondes secondes, avec une piece jointe si pj */
  public void depose(String sujet, String de, String cc, String pj, int secondes) throws Exception {
    // The session only gives the message a JavaMail context. deliver stores it in the mailbox
    // without going through SMTP.
    MimeMessage m = new MimeMessage(GreenMailUtil.getSession(ServerSetupTest.SMTP));
    m.setSubject(sujet, "UTF-8");
    // The display name "Émetteur" is what the XML test reads back.
    m.setFrom(new InternetAddress(de, "Émetteur"));
    // Every message gets these two TO recipients, though only copie@localhost has a mailbox.
    m.setRecipients(Message.RecipientType.TO, "copie@localhost, autre@localhost");
    if (cc != null) {
      m.setRecipients(Message.RecipientType.CC, cc);
    }
    // 1000L keeps the product in long. A message deposited with 30 is older than one deposited
    // with 10, which is what the date-based copy tests rely on.
    m.setSentDate(new Date(System.currentTimeMillis() - secondes * 1000L));
    if (pj == null) {
      m.setText("Bonjour", "UTF-8");
    } else {
      // With an attachment, the message is a two-part multipart: the text "Bonjour", then the
      // attachment "contenu joint" (13 bytes in UTF-8) under the name pj.
      MimeMultipart parties = new MimeMultipart();
      MimeBodyPart texte = new MimeBodyPart();
      texte.setText("Bonjour", "UTF-8");
      parties.addBodyPart(texte);
      MimeBodyPart piece = new MimeBodyPart();
      piece.setText("contenu joint", "UTF-8");
      piece.setFileName(pj);
      parties.addBodyPart(piece);
      m.setContent(parties);
    }
    boite.deliver(m);
  }

  /** ecrit un fichier de parametres des programmes TransfertPop* sous dossier */
  public static String parametres(File dossier, String sgbd, String filtreSujet) throws Exception {
    // d ends with the separator so directory and file names can be appended directly.
    String d = dossier.getPath() + File.separator;
    for (String r : new String[] {"xml", "pj", "source", "echecs"}) {
      // Creates the xml, pj, source and echecs subfolders; traces.log and the configuration file
      // stay in the folder itself.
      new File(d + r).mkdir();
    }
    // sgbd is an XML fragment placed inside the copie id='sgbd' element and is empty for tests
    // that use no database. The subject filter has inclusion set to faux, so subjects matching
    // filtreSujet are left out. The other filters have no terms.
    String xml = "<proprietes><bal><serveur>localhost</serveur><utilisateur>copie</utilisateur>"
        + "<passe>secret</passe></bal>"
        + "<traces><actif>vrai</actif><niveau>DEBUG</niveau><fichier>" + d + "traces.log</fichier></traces>"
        + "<copie id='xml'><messages>" + d + "xml</messages><echecs>" + d + "echecs</echecs>"
        + "<pieces-jointes><enregistrer>vrai</enregistrer><repertoire>" + d + "pj</repertoire>"
        + "</pieces-jointes></copie>"
        + "<copie id='source'><messages>" + d + "source</messages><echecs>" + d + "echecs</echecs></copie>"
        + "<copie id='sgbd'>" + sgbd + "<echecs>" + d + "echecs</echecs>"
        + "<pieces-jointes><enregistrer>vrai</enregistrer><repertoire>" + d + "pj</repertoire>"
        + "</pieces-jointes></copie>"
        + "<filtres><actif>vrai</actif>"
        + "<sujets><termes>" + filtreSujet + "</termes><inclusion>faux</inclusion></sujets>"
        + "<expediteurs><termes/><inclusion>vrai</inclusion></expediteurs>"
        + "<destinataires-TO><termes/><inclusion>vrai</inclusion></destinataires-TO>"
        + "<destinataires-CC><termes/><inclusion>vrai</inclusion></destinataires-CC>"
        + "</filtres></proprietes>";
    File f = new File(d + "msgcopy-config.xml");
    // Written in UTF-8, which is what an XML parser assumes when there is no declaration.
    Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    return f.getPath();
  }
}
