/*
 * Saves each fetched message as its complete raw stream, one file per message, in a configured
 * messages directory, and keeps the last-read date as epoch milliseconds in a ".date" file in that
 * same directory. initialiseSupport only checks that the directory is set and exists.
 * libereSupport, enregistreMessage and enregistrePJ do nothing here, so enregistreMessageBrut is
 * the only method that writes message files. setDerniereDate and getDerniereDate share the ".date"
 * file, so the date is kept on disk between runs.
 */
package i2.application.banco.messagerie;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

import javax.mail.Message;

public class CopieMessagesSRC extends CopieMessages {

  /**
   * Must name an existing directory before any date or message call, since every path is built by
   * appending to it.
   */
  private String dirMessages;

  public CopieMessagesSRC(String serveur,
                          String nom,
                          String passe) {
    super(serveur, nom, passe);
  }


  public void setDirMessages(String directory) { this.dirMessages = directory; }

  public String getDirMessages() { return this.dirMessages; }


  /*******************************************************
    MISE A JOUR DE LA DERNIERE DATE LUE SUR DISQUE
  ********************************************************/

  public void setDerniereDate(Date date) throws IOException {

    // The file is overwritten each time and holds one line of epoch milliseconds, e.g. a date one
    // second after the epoch is written as 1000.
    File fichierDate = new File(dirMessages +
                                File.separator +
                                ".date");

    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
        fichierDate)));

    out.println(date.getTime());
    out.close();
  }

  public Date getDerniereDate() throws IOException {

    long time = 0;

    // Only a missing ".date" file falls back to the epoch (time stays 0); other read errors are
    // thrown to the caller as IOException.
    try {
      File fichierDate = new File(dirMessages +
                                   File.separator +
                                   ".date");

      BufferedReader in = new BufferedReader(new FileReader(fichierDate));
      try {
        time = Long.parseLong(in.readLine());
      } finally {
        in.close();
      }

    } catch (FileNotFoundException e) {
      logs.erreur("Lecture derniere date : incident, positionnement à T=0 : " +
                  e.getMessage());
    }

    return new Date(time);
  }

  /*******************************************************
    INITIALISATION SUPPORT : verification des variables
  ********************************************************/

  public void initialiseSupport() throws CopieMessagesException {

    logs.debug("Repertoire des messages = " + dirMessages);
    // An empty string is refused like null, because it would put the files in the working
    // directory.
    if (dirMessages == null || dirMessages.length() == 0) {
      throw new CopieMessagesException("Repertoire des messages absent");
    } else {
      File f = new File(dirMessages);
      if (!f.exists() || !f.isDirectory())
        throw new CopieMessagesException("Repertoire des messages invalide");
    }
  }

  /*******************************************************
    LIBERATION SUPPORT : n'a pas d'utilite
  ********************************************************/

  public void libereSupport() {
    return;
  }

  /*******************************************************
    SANS EFFET POUR CE SUPPORT :
    enregistreMessage et enregistrePJ
  ********************************************************/
  public void enregistreMessage(MessageData message) throws
      CopieMessagesException {

  }

  protected void enregistrePJ(PJData pj) throws CopieMessagesException {

  }


  /**
   * Enregistre un message <i>as-is</i>
   *
   * @param message Message
   * @throws CopieMessagesException si le fichier n'est pas ecrit
   */
  public void enregistreMessageBrut(Message message) throws
      CopieMessagesException {

    String uid = getUidMessage();
    // The file is named after the uid from getUidMessage plus ".msg", e.g. uid "abc" gives
    // "<dir>/abc.msg".
    String fileName = dirMessages + File.separator + uid + ".msg";

    try {
      OutputStream out = new FileOutputStream(fileName);
      try {
        // writeTo sends the whole message, headers and body as they stand, so the file is a raw
        // copy; any failure, including a mail exception, is wrapped with its message in a
        // CopieMessagesException.
        message.writeTo(out);
      } finally {
        out.close();
      }

    } catch (Exception e) {
      String msg = "Erreur d'écriture du fichier" + e.getMessage();
      logs.erreur(msg);
      throw new CopieMessagesException(msg);
    }

  }
}
