/*
 * End-to-end tests of the mail programs against the BoiteDeTest rule. They cover sending with
 * EnvoiMessage and MessageSMTP, copying mails into XML files with TransfertPopXML and into raw
 * sources with TransfertPopSRC, and CopieMessagesXML driven step by step. Runs are repeated to
 * show that a later copy takes only messages dated after those already copied. Failure cases cover
 * an unreadable message, missing or invalid directories, a wrong password and an attachment name
 * the file system cannot store.
 */
package i2.application.banco.messagerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import i2.application.banco.Console;
import i2.application.banco.exemples.console.EnvoiMessage;
import i2.application.banco.exemples.console.TransfertPopSRC;
import i2.application.banco.exemples.console.TransfertPopXML;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import javax.mail.AuthenticationFailedException;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class MessagerieTest {

  @Rule
  public BoiteDeTest bal = new BoiteDeTest();

  @Rule
  public TemporaryFolder dossier = new TemporaryFolder();

  private File[] fichiers(String rep, String suffixe) {
    // Files in one subfolder of the temporary folder whose names end with the given suffix.
    return new File(dossier.getRoot(), rep).listFiles((d, n) -> n.endsWith(suffixe));
  }

  @Test
  public void envoiMessagePosteLeMessageEtSaPieceJointe() throws Exception {
    File joint = dossier.newFile("rapport.txt");
    Files.write(joint.toPath(), "donnees".getBytes(StandardCharsets.UTF_8));
    // The message goes through the GreenMail SMTP port that BoiteDeTest set in mail.smtp.port.
    EnvoiMessage.main(new String[] {"-e", "moi@localhost", "-d", "copie@localhost",
        "-s", "localhost", "-f", joint.getPath()});
    MimeMessage[] recus = bal.serveur.getReceivedMessages();
    assertEquals(1, recus.length);
    // Body part 0 is the text and part 1 the attached file, with its name and content intact.
    MimeMultipart parties = (MimeMultipart) recus[0].getContent();
    assertEquals("rapport.txt", parties.getBodyPart(1).getFileName());
    assertEquals("donnees", parties.getBodyPart(1).getContent());
  }

  @Test
  public void messageSMTPEnvoieEnCopieAvecUnCompteEtUnTexteDeFichier() throws Exception {
    File texte = dossier.newFile("texte.txt");
    Files.write(texte.toPath(), "Première ligne\nseconde".getBytes());
    MessageSMTP envoi = new MessageSMTP("localhost", "copie", "secret");
    envoi.setEmetteur("moi@localhost", "Moi");
    envoi.setObjet("Compte rendu");
    envoi.setTexteFichier(texte.getPath());
    envoi.ajouteDestinataireTO("copie@localhost", "La Copie");
    envoi.ajouteDestinataireCC("cc@localhost");
    envoi.ajouteDestinataireBCC("cache@localhost");
    // mail.debug makes JavaMail print the SMTP dialogue, which Console.sortie captures. The
    // finally block clears it so later sends are not traced.
    System.setProperty("mail.debug", "true");
    String dialogue;
    try {
      dialogue = Console.sortie(envoi::posteMessage);
    } finally {
      System.clearProperty("mail.debug");
    }
    // le message part sur la connexion identifiee par le compte
    int mail = dialogue.indexOf("MAIL FROM");
    // Takes the text between the last EHLO before MAIL FROM and MAIL FROM itself, and expects the
    // account's authentication to report success there.
    assertTrue(dialogue, dialogue.substring(dialogue.lastIndexOf("EHLO ", mail), mail).contains(" succeeded"));
    MimeMessage[] recus = bal.serveur.getReceivedMessages();
    // One copy arrives for each TO, CC and BCC recipient. The Bcc header itself is never sent.
    assertEquals(3, recus.length);
    assertEquals("La Copie <copie@localhost>", recus[0].getHeader("To", ","));
    assertEquals("<cc@localhost>", recus[0].getHeader("Cc", ","));
    assertEquals(null, recus[0].getHeader("Bcc"));
    // \r is removed because the text comes back with CRLF line ends.
    assertEquals("Première ligne\nseconde", ((String) recus[0].getContent()).replace("\r", "").trim());

    // With the wrong password, posteMessage reports the failure as a MessagingException.
    envoi.setCompte("copie", "faux");
    try {
      envoi.posteMessage();
      fail("compte refuse attendu");
    } catch (javax.mail.MessagingException e) {
      assertTrue(e.getMessage().startsWith("Erreur lors de l'envoi du message"));
    }
  }

  @Test
  public void transfertPopXMLEcritUnFichierParMessageUneSeuleFois() throws Exception {
    // The subject contains "]]>" and "<b>" to check that they survive XML escaping intact,
    // including the CDATA end sequence.
    bal.depose("Réunion ]]> <b>", "chef@localhost", "equipe@localhost", "ordre du jour.txt", 10);
    String conf = BoiteDeTest.parametres(dossier.getRoot(), "", "");
    Console.sortie(() -> TransfertPopXML.main(new String[] {"-c", conf}));
    File[] xml = fichiers("xml", ".xml");
    assertEquals(1, xml.length);
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml[0]);
    XPath x = XPathFactory.newInstance().newXPath();
    assertEquals("Réunion ]]> <b>", x.evaluate("/message/sujet", doc));
    assertEquals("chef@localhost", x.evaluate("/message/emetteur/adresse/smtp", doc));
    assertEquals("Émetteur", x.evaluate("/message/emetteur/adresse/nom", doc));
    // adresse[2] is the second TO, autre@localhost, which depose always adds.
    assertEquals("autre@localhost", x.evaluate("/message/destinataires_TO/adresse[2]/smtp", doc));
    assertEquals("equipe@localhost", x.evaluate("/message/destinataires_CC/adresse/smtp", doc));
    assertEquals("Bonjour", x.evaluate("/message/contenu", doc));
    // Spaces in the attachment name become underscores, both in the XML and in the saved file
    // name.
    assertEquals("ordre_du_jour.txt", x.evaluate("/message/pieces-jointes/pj/nom", doc));
    // The date is written as a positive number.
    assertTrue(Long.parseLong(x.evaluate("/message/date", doc)) > 0);
    File[] pj = fichiers("pj", "$ordre_du_jour.txt");
    assertEquals("contenu joint", new String(Files.readAllBytes(pj[0].toPath()), StandardCharsets.UTF_8));
    // parametres sets DEBUG-level traces into traces.log.
    assertTrue(new String(Files.readAllBytes(new File(dossier.getRoot(), "traces.log").toPath()),
        StandardCharsets.UTF_8).contains("DEBUG  Connexion POP3 : FIN"));

    Console.sortie(() -> TransfertPopXML.main(new String[] {"-c", conf}));
    // The second run writes nothing new.
    assertEquals(1, fichiers("xml", ".xml").length);
  }

  @Test
  public void transfertPopSRCEcritLesMessagesBrutsSaufLesExclus() throws Exception {
    // The messages are 30, 20 and 10 seconds old, and "publicite" is dropped by the subject
    // filter, leaving 2 files.
    bal.depose("premier", "a@localhost", null, null, 30);
    bal.depose("publicite", "b@localhost", null, null, 20);
    bal.depose("second", "c@localhost", null, "note.txt", 10);
    String conf = BoiteDeTest.parametres(dossier.getRoot(), "", "publicite");
    Console.sortie(() -> TransfertPopSRC.main(new String[] {"-c", conf}));
    File[] msg = fichiers("source", ".msg");
    assertEquals(2, msg.length);
    String tout = new String(Files.readAllBytes(msg[0].toPath()), StandardCharsets.UTF_8)
        + new String(Files.readAllBytes(msg[1].toPath()), StandardCharsets.UTF_8);
    assertTrue(tout.contains("Subject: premier") && tout.contains("Subject: second"));

    // Deposited with a 0-second offset, this message is newer than the last one copied, so only it
    // is added, making 3.
    bal.depose("troisieme", "d@localhost", null, null, 0);
    Console.sortie(() -> TransfertPopSRC.main(new String[] {"-c", conf}));
    assertEquals(3, fichiers("source", ".msg").length);
  }

  /**
   * Shared by every copieur within a test. JUnit 4 creates a new instance for each test, so it
   * starts empty each time.
   */
  private ByteArrayOutputStream traces = new ByteArrayOutputStream();

  private CopieMessagesXML copieur(String xml, String pj) {
    CopieMessagesXML c = new CopieMessagesXML("localhost", "copie", "secret");
    c.setSortieTraces(new PrintStream(traces, true));
    c.setDirEchecs(new File(dossier.getRoot(), "echecs").getPath());
    // A null name leaves the directory unset, which is what the missing-directory checks need.
    c.setDirXml(xml == null ? null : new File(dossier.getRoot(), xml).getPath());
    c.setDirPJ(pj == null ? null : new File(dossier.getRoot(), pj).getPath());
    return c;
  }

  @Test
  public void supprimerNeRetireQueLesMessagesCopies() throws Exception {
    // Called only to create the xml, pj, source and echecs subfolders; the configuration file it
    // writes is not used here.
    BoiteDeTest.parametres(dossier.getRoot(), "", "");
    bal.depose("un", "a@localhost", null, null, 10);
    // jeu de caracteres inconnu : la lecture du contenu echoue
    String illisible = "Date: " + new MailDateFormat().format(new Date(System.currentTimeMillis() - 20000))
        + "\r\nFrom: b@localhost\r\nSubject: illisible\r\n"
        + "Content-Type: text/plain; charset=x-inconnu\r\n\r\ntexte\r\n";
    // The raw text is parsed into a message and delivered as is.
    bal.boite.deliver(new MimeMessage(null, new ByteArrayInputStream(illisible.getBytes())));
    bal.depose("deux", "a@localhost", null, null, 10);
    CopieMessagesXML c = copieur("xml", "pj");
    c.initialisation();
    // Reads every message. The copy logs an ERREUR trace for the unreadable one and carries on
    // with the others.
    c.litTousMessages();
    c.copieListeMessages();
    // Only the two copied messages are deleted, so the unreadable one stays in the mailbox.
    c.supprimerMessages();
    c.fermeture();
    assertEquals(2, fichiers("xml", ".xml").length);
    assertTrue(traces.toString(), traces.toString().contains(" ERREUR Message #1 : "));
    // The stored date is earlier than now minus 15 seconds, which places it before the unreadable
    // message (20 seconds old) even though the newer ones were copied.
    long date = Long.parseLong(Files.readAllLines(new File(dossier.getRoot(), "xml/.date").toPath()).get(0));
    assertTrue(date < System.currentTimeMillis() - 15000);
    c = copieur("xml", "pj");
    c.initialisation();
    // The next read therefore picks up the unreadable message again, and it is the only one left.
    c.litDerniersMessages();
    assertEquals(1, c.messages.length);
    assertEquals("illisible", c.messages[0].getSubject());
    c.fermeture();
  }

  /**
   * Returns the message of the expected failure, accepting both exception types because a wrong
   * password raises AuthenticationFailedException. The return after fail never runs, since fail
   * throws, but the compiler needs it.
   */
  private String erreurInitialisation(CopieMessages c) throws Exception {
    try {
      c.initialisation();
      fail("exception attendue");
      return null;
    } catch (CopieMessagesException | AuthenticationFailedException e) {
      return e.getMessage();
    }
  }

  @Test
  public void lesRepertoiresEtLeCompteSontVerifies() throws Exception {
    BoiteDeTest.parametres(dossier.getRoot(), "", "");
    // The directories are checked in turn: messages folder unset, messages folder missing
    // ("rien"), then attachments folder missing.
    assertEquals("Repertoire des messages absent", erreurInitialisation(copieur(null, "pj")));
    assertEquals("Repertoire des messages invalide", erreurInitialisation(copieur("rien", "pj")));
    assertEquals("Repertoire des pieces-jointes invalide", erreurInitialisation(copieur("xml", "rien")));
    CopieMessagesXML sansEchecs = copieur("xml", "pj");
    sansEchecs.setDirEchecs(null);
    // startsWith is used because the message goes on after this text.
    assertTrue(erreurInitialisation(sansEchecs).startsWith("Repertoire des copies d'echecs absent"));
    CopieMessagesXML mauvaisCompte = copieur("xml", "pj");
    mauvaisCompte.setPasse("faux");
    // With the wrong password any exception message is accepted.
    assertTrue(erreurInitialisation(mauvaisCompte) != null);
  }

  @Test
  public void unMessageRefuseParLeSupportVaAuxEchecs() throws Exception {
    BoiteDeTest.parametres(dossier.getRoot(), "", "");
    // The slash in the attachment name points into a subfolder "sous" that does not exist under
    // pj, so saving fails and the message goes to the failure folder.
    bal.depose("refuse", "a@localhost", null, "sous/dossier.txt", 10);
    CopieMessagesXML c = copieur("xml", "pj");
    c.initialisation();
    c.litDerniersMessages();
    c.copieListeMessages();
    c.fermeture();
    String journal = new String(Files.readAllBytes(new File(dossier.getRoot(), "echecs/erreurs.log")
        .toPath()), StandardCharsets.ISO_8859_1);
    // The expected text stops before any accented letter, so the check does not depend on the
    // log's encoding.
    assertTrue(journal, journal.contains("refuse]{Impossible de cr"));
    // Leaves out erreurs.log, keeping the single raw copy of the refused message.
    File[] copies = new File(dossier.getRoot(), "echecs").listFiles((d, n) -> !n.endsWith(".log"));
    assertEquals(1, copies.length);
    assertTrue(new String(Files.readAllBytes(copies[0].toPath()), StandardCharsets.UTF_8)
        .contains("Subject: refuse"));
  }
}
