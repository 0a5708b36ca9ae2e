/*
 * Writes each MessageData as an ISO-8859-1 XML file in a messages directory and, when attachments
 * are enabled, copies each attachment's bytes to a second directory. Both kinds of file are first
 * written under a ".tmp" name, then renamed, so a final ".xml" or attachment name appears only
 * after its content has been fully written. The XML file lists attachment metadata; the attachment
 * files are written after the XML file has been renamed. A ".date" file in the XML directory holds
 * the last-read date as epoch milliseconds for setDerniereDate and getDerniereDate.
 */
package i2.application.banco.messagerie;

import i2.application.banco.messagerie.util.TexteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CopieMessagesXML extends CopieMessages {

  /**
   * dirXml also holds the ".date" file; dirPJ is only checked and used when isPjValide is true.
   */
  private String dirXml, dirPJ;


  public CopieMessagesXML(String serveur,
                          String nom,
                          String passe) {

    super(serveur, nom, passe);
  }


  /**
   * Mutator for the directory to store xml files
   * @param directory String the directory to store xml files
   */
  public void setDirXml(String directory) { dirXml = directory; }


  /**
   * Accessor for the directory to store xml files
   * @return String the directory to store xml files
   */
  public String getDirXml() { return dirXml; }

  /**
   * Mutor for the path of the directory to store the attachments
   * @param directory the path of the directory to store the attachments
   */
  public void setDirPJ(String directory) { dirPJ = directory; }


  /**
   * Accessor for the path of the directory to store the attachments
   * @return the path of the directory to store the attachments
   */
  public String getDirPJ() { return dirPJ; }

  /*******************************************************
    MISE A JOUR DE LA DERNIERE DATE LUE SUR DISQUE
  ********************************************************/

  public void setDerniereDate(Date date) throws IOException {

    // Overwrites the file with one line of epoch milliseconds, e.g. "1000" for one second after
    // the epoch.
    File fichierDate = new File(dirXml + File.separator + ".date");
    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
        fichierDate)));

    out.println(date.getTime());
    out.close();
  }

  public Date getDerniereDate() throws IOException {

    long time = 0;

    // Only a missing file resets the date to the epoch; any other IOException reaches the caller.
    try {
      File fichierDate = new File(dirXml + File.separator + ".date");
      BufferedReader in = new BufferedReader(new FileReader(fichierDate));
      try {
        time = Long.parseLong(in.readLine());
      } finally {
        in.close();
      }

    } catch (FileNotFoundException e) {
      logs.erreur("fichier '.date' absent -> initialisation a 0");
    }

    return new Date(time);
  }


  /*
  INITIALISATION SUPPORT : verification de la configuration
  */
  public void initialiseSupport() throws CopieMessagesException {

    logs.debug("Repertoire des messages = " + dirXml);

    if (dirXml == null || dirXml.length() == 0) {
      throw new CopieMessagesException("Repertoire des messages absent");
    } else {
      File file = new File(dirXml);
      if (!file.exists() || !file.isDirectory())
        throw new CopieMessagesException("Repertoire des messages invalide");

      // The attachments directory is checked only after the XML directory has passed, so a bad XML
      // directory is reported first.
      if (isPjValide()) {
        logs.debug("Repertoire des pieces-jointes = " + dirPJ);
        if (dirPJ == null || dirPJ.length() == 0)
          throw new CopieMessagesException(
              "Repertoire des pieces-jointes absent");

        File filePJ = new File(dirPJ);
        if (!filePJ.exists() || !filePJ.isDirectory())
          throw new CopieMessagesException(
              "Repertoire des pieces-jointes invalide");
      }
    }

  }

  /*
  LIBERATION SUPPORT : n'a pas d'utilite
  */
  public void libereSupport() {

  }


  /*
  ECRITURE DANS REPERTOIRE XML
  */
  public void enregistreMessage(MessageData message) throws
      CopieMessagesException {

    // generaux
    StringBuffer sb = new StringBuffer();
    String fichierTmp, fichierXml;
    // Both names use the message id, so the temporary file is the same directory as the final one
    // and the rename is a plain move within it.
    fichierTmp = dirXml + File.separator + message.getId() + ".tmp";
    fichierXml = dirXml + File.separator + message.getId() + ".xml";
    ArrayList listDest, listPJ;
    listPJ = message.getPiecesJointes();

    try {
      // ecrit dans le jeu de caracteres que declare l'entete
      Writer fwriter = new OutputStreamWriter(new FileOutputStream(fichierTmp),
                                              "ISO-8859-1");

      //-----------------------
      // entete commune
      //-----------------------
      sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      sb.append("\r\n");

      //-----------------------
      // entete message
      //-----------------------
      sb.append("<message id=\"" + message.getId() + "\">");
      sb.append("\r\n");

      //-----------------------
      // informations generales
      //-----------------------
      if (message.getDate().getTime() != 0) {
        // The date element is omitted when the time is exactly the epoch; otherwise it carries
        // milliseconds, not a formatted date.
        sb.append(TexteUtil.creeElementXML("date",
                                           Long.toString(message.getDate().
            getTime())));
        sb.append("\r\n");
      }

      sb.append(TexteUtil.creeElementXML("smtp-id", message.getSmtpId()));
      sb.append("\r\n");

      sb.append("<emetteur>\r\n");
      sb.append("<adresse>");
      sb.append(TexteUtil.creeElementXML("smtp", message.getEmetteurSmtp()));
      // Names, subject and content go through cdata so characters such as "<" or "&" need no
      // escaping.
      sb.append("<nom>" + cdata(message.getEmetteurNom()) + "</nom>");
      sb.append("</adresse>");
      sb.append("</emetteur>\r\n");

      //-----------------------
      // destinataires TO
      //-----------------------
      sb.append("<destinataires_TO>\r\n");

      listDest = message.getDestinatairesTO();

      if (listDest.size() != 0) {
        for (int i = 0; i < listDest.size(); i++) {
          HashMap unDest = (HashMap) listDest.get(i);
          // Recipient ids are positions counted from 1: the first entry of the list gets id="1".
          sb.append("<adresse id=\"" + (i + 1) + "\">");
          sb.append(TexteUtil.creeElementXML("smtp", (String) unDest.get("smtp")));
          sb.append("<nom>" + cdata((String) unDest.get("nom")) + "</nom>");
          sb.append("</adresse>");
        }
      }
      sb.append("</destinataires_TO>\r\n");

      //-----------------------
      // destinataires CC
      //-----------------------
      listDest = message.getDestinatairesCC();

      sb.append("<destinataires_CC>\r\n");

      if (listDest.size() != 0) {
        for (int i = 0; i < listDest.size(); i++) {
          HashMap unDest = (HashMap) listDest.get(i);
          sb.append("<adresse id=\"" + (i + 1) + "\">");
          sb.append(TexteUtil.creeElementXML("smtp", (String) unDest.get("smtp")));
          sb.append("<nom>" + cdata((String) unDest.get("nom")) + "</nom>");
          sb.append("</adresse>");
        }
      }
      sb.append("</destinataires_CC>\r\n");

      //-----------------------
      // sujet dans un CDATA
      //-----------------------
      sb.append("<sujet>" + cdata(message.getSujet()) + "</sujet>");
      sb.append("\r\n");

      //-----------------------
      // contenu dans un CDATA
      //-----------------------
      sb.append("<contenu>" + cdata(message.getContenu()) +
                "</contenu>\r\n");

      //-----------------------
      // pieces-jointes:infos
      //-----------------------
      sb.append("<pieces-jointes>\r\n");
      // Metadata is written for every attachment in the list, whether or not its file is copied
      // later.
      if (listPJ.size() != 0) {
        for (int i = 0; i < listPJ.size(); i++) {
          PJData unePJ = (PJData) listPJ.get(i);
          sb.append("<pj id=\"" + (i + 1) + "\">");
          sb.append(TexteUtil.creeElementXML("nom", unePJ.getNom()));
          sb.append(TexteUtil.creeElementXML("id", unePJ.getId()));
          sb.append(TexteUtil.creeElementXML(
              "taille", Integer.toString(unePJ.getTaille())));
          sb.append(TexteUtil.creeElementXML("mime", unePJ.getMime()));
          sb.append("</pj>");
        }
      }
      sb.append("</pieces-jointes>\r\n");

      //-----------------------
      // pied message
      //-----------------------
      sb.append("</message>");

      try {
        // The writer encodes in ISO-8859-1; by OutputStreamWriter's default, characters outside
        // that set come out as "?".
        fwriter.write(sb.toString());
      } finally {
        fwriter.close();
      }

      //-----------------------
      // renommage du fichier temporaire en fichier xml
      //-----------------------
      if (!new File(fichierTmp).renameTo(new File(fichierXml)))
        throw new IOException("Renommage impossible : " + fichierTmp);

      //-----------------------
      // enregistrement pieces jointes
      // - XML:uniquement informatif
      // - DISQUE:copie stream
      //-----------------------
      if (listPJ.size() != 0) {
        // Attachments are copied only after the XML file is in place, so if one copy fails with a
        // CopieMessagesException the XML file already exists and later attachments are not copied.
        for (int i = 0; i < listPJ.size(); i++) {
          PJData unePJ = (PJData) listPJ.get(i);
          enregistrePJ(message.getId(), unePJ);
        }
      }

    } catch (IOException e) {
      throw new CopieMessagesException("Impossible de créer le fichier " +
                                   fichierXml);
    }

  }


  /**
   * place une piece jointe sur le disque
   *
   * @param id identifiant du message
   * @param pj PJData
   * @throws CopieMessagesException
   */
  protected void enregistrePJ(String id, PJData pj) throws
      CopieMessagesException {

    String fichierTmp, fichierFinal;

    fichierTmp = dirPJ + File.separator + pj.getId() + "$" + pj.getNom() +
        ".tmp";
    // The file name joins the attachment id and name with "$", e.g. id "7" and name "a.pdf" give
    // "<dirPJ>/7$a.pdf".
    fichierFinal = dirPJ + File.separator + pj.getId() + "$" + pj.getNom();

    //-----------------------
    // piece-jointe
    // - copie stream
    // - changement nom
    //-----------------------
    try {
      // Both paths are checked before anything is written. Example: dirPJ "/pj", id "7" and name
      // "/../../etc/p" build "/pj/7$/../../etc/p", whose canonical form "/etc/p" does not start
      // with "/pj/", so it is refused.
      if (!estDansRepertoire(dirPJ, fichierTmp) ||
          !estDansRepertoire(dirPJ, fichierFinal))
        throw new IOException("Chemin hors du repertoire des pieces-jointes");
      // Copies the stream in 200-byte reads until read returns -1; only the count actually read is
      // written each time.
      byte[] data = new byte[200];
      BufferedInputStream br = new BufferedInputStream(pj.getDonnees());
      try {
        FileOutputStream fos = new FileOutputStream(fichierTmp);
        try {
          int lus;
          while ((lus = br.read(data)) != -1) {
            fos.write(data, 0, lus);
          }
        } finally {
          fos.close();
        }
      } finally {
        br.close();
      }
      if (!new File(fichierTmp).renameTo(new File(fichierFinal)))
        throw new IOException("Renommage impossible : " + fichierTmp);
    } catch (IOException e) {
      throw new CopieMessagesException("Impossible de créer la piece-jointe " +
                                   fichierFinal);
    }

  }

  /**
   * section CDATA du texte : chaque "]]>" est coupe entre deux sections
   */
  private static String cdata(String texte) {
    // Each "]]>" is split across two sections. Example: "a]]>b" becomes
    // "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads back as "a]]>b".
    return "<![CDATA[" + TexteUtil.remplace(texte, "]]>", "]]]]><![CDATA[>") + "]]>";
  }

  private static boolean estDansRepertoire(String repertoire, String chemin)
      throws IOException {
    String base = new File(repertoire).getCanonicalPath();
    // The trailing separator keeps a sibling such as "/pjx/f" from matching "/pj", and a path
    // equal to the directory itself does not match.
    String prefixe = base.endsWith(File.separator) ? base : base + File.separator;
    return new File(chemin).getCanonicalPath().startsWith(prefixe);
  }

}
