package i2.application.banco.messagerie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageData {

  private String id;
  private Date date;
  private String smtpId, sujet, contenu, emetteurNom, emetteurSmtp;
  private ArrayList destinatairesTO, destinatairesCC, piecesJointes;

  /**
   * renvoie le contenu du message
   * @return String
   */
  public String getContenu() {
    return contenu;
  }

  /**
   * affecte le contenu du message
   * @param contenu String
   */
  public void setContenu(String contenu) {
    this.contenu = contenu;
  }

  /**
   * renvoie la date d'envoi du message
   * @return Date
   */
  public Date getDate() {
    return date;
  }


  /**
   * renvoie la date d'envoi du message sous la forme d'une String
   * @return String
   */
  public String getDateAsString() {
    if (date == null)
      return null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    return sdf.format(date);
  }


  /**
   * affecte la date d'envoi du message
   * @param date Date
   */
  public void setDate(Date date) {
    this.date = date;
  }

  /**
   * renvoie la liste des destinataires TO du message
   * @return ArrayList
   */
  public ArrayList getDestinatairesTO() {
    return destinatairesTO;
  }

  /**
   * affecte la liste des destinataires TO du message
   * @param destinataires ArrayList (une HashMap par destinataire)
   */
  public void setDestinatairesTO(ArrayList destinataires) {
    this.destinatairesTO = destinataires;
  }

  /**
   * renvoie la liste des destinataires CC du message
   * @return ArrayList
   */
  public ArrayList getDestinatairesCC() {
    return destinatairesCC;
  }

  /**
   * affecte la liste des destinataires CC du message
   * @param destinataires ArrayList (une HashMap par destinataire)
   */
  public void setDestinatairesCC(ArrayList destinataires) {
    this.destinatairesCC = destinataires;
  }

  /**
   * renvoie le nom de l'emetteur du message
   * @return String
   */
  public String getEmetteurNom() {
    return emetteurNom;
  }


  /**
   * affecte le nom de l'emetteur
   * @param nom String
   */
  public void setEmetteurNom(String nom) {
    this.emetteurNom = nom;
  }


  /**
   * renvoie le smtp de l'emetteur
   * @return String
   */
  public String getEmetteurSmtp() {
    return emetteurSmtp;
  }


  /**
   * affecte le smtp de l'emetteur
   * @param smtp String
   */
  public void setEmetteurSmtp(String smtp) {
    this.emetteurSmtp = smtp;
  }

  /**
   * renvoie l'identifiant du message
   * @return String
   */
  public String getId() {
    return id;
  }


  /**
   * affecte l'identifiant du message
   * @param id String
   */
  public void setId(String id) {
    this.id = id;
  }


  /**
   * renvoie la liste des pieces-jointes du message
   * @return ArrayList
   */
  public ArrayList getPiecesJointes() {
    return piecesJointes;
  }

  /**
   * affecte la liste des pieces-jointes d'un message
   * @param pj ArrayList (un PJData par piece-jointe)
   */
  public void setPiecesJointes(ArrayList pj) {
    this.piecesJointes = pj;
  }


  /**
   * renvoie l'identifiant unique du message attribue par le smtp
   * @return String
   */
  public String getSmtpId() {
    return smtpId;
  }


  /**
   * affecte l'identifiant unique du message attribue par le smtp
   * @param smtpId String
   */
  public void setSmtpId(String smtpId) {
    this.smtpId = smtpId;
  }

  /**
   * renvoie le sujet du message
   * @return String
   */
  public String getSujet() {
    return sujet;
  }

  /**
   * affecte le sujet du message
   * @param sujet String
   */
  public void setSujet(String sujet) {
    this.sujet = sujet;
  }


}
