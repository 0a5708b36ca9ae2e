package i2.application.banco.messagerie;

import i2.application.banco.messagerie.util.TexteUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CopieMessagesDB extends CopieMessages {

  private String dbNom, dbPasse, dbPilote, dbUrl, idRessource;
  // comme pour XML
  private String dirPJ;

  /**
   * derniere requete SQL construite
   */
  private String sql;

  private Connection connexion;

  private Statement stmt;

  private int MAX_CONTENU = 4000;

  public CopieMessagesDB(String serveur,
                         String nom,
                         String passe) {
    super(serveur, nom, passe);
  }


  /**
   * Mutateur pour le nom d'utilisateur de la base de donnees
   *
   * @param dbNom le nom de l'utilisateur sur la base de donnees
   */
  public void setDbNom(String dbNom) {this.dbNom = dbNom;}


  /**
   * Getter pour le nom d'utilisateur de la base de donnees
   *
   * @return le nom de l'utilisateur sur la base de donnees
   */
  public String getDbNom() {return this.dbNom;}

  /**
   * Mutator to the password of the user on the server
   *
   * @param password the password of the user on the server
   */
  public void setDbPasse(String password) {dbPasse = password;}

  /**
   * Accessor to the password of the user on the server
   *
   * @return the password of the user on the server
   */
  public String getDbPasse() {return dbPasse;}

  /**
   * Accessor for the name of the jdbc driver
   * @return the name of the jdbc driver
   */
  public String getDbPilote() {return dbPilote;}


  /**
   * Mutor for the name of the jdbc driver
   * @param DbPilote the name of the jdbc driver
   */
  public void setDbPilote(String DbPilote) {this.dbPilote = DbPilote;}


  /**
   * Accessor for the jdbc url of the database
   * @return the jdbc url of the database
   */
  public String getDbUrl() {return dbUrl;}

  /**
   * Mutor for the jdbc url of the database
   * @param url the jdbc url of the database
   */
  public void setDbUrl(String url) {this.dbUrl = url;}


  /**
   * Accessor for the name of the ressource
   * @return the name of the ressource
   */
  public String getIdRessource() {return idRessource;}

  /**
   * Mutor for the name of the ressource
   * @param idRessource the name of the ressource
   */
  public void setIdRessource(String idRessource) {this.idRessource = idRessource;}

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
    MISE A JOUR DE LA DERNIERE DATE LUE

    la date est extraite de la base elle meme
    uniquement en lecture
    le mutator est vide
  ********************************************************/

  public void setDerniereDate(Date date) throws IOException {
  }


  public Date getDerniereDate() throws IOException {

    long time = 0;

    // on calcule la valeur en base
    sql = "select max(date_envoi) as last from message";

    try {
      ResultSet rset = stmt.executeQuery(sql);
      if (rset.next()) {
        if (rset.getTimestamp("last") != null)
          time = rset.getTimestamp("last").getTime();
      }

      rset.close();
    } catch (SQLException e) {
      time = 0L;
      logs.erreur("Lecture derniere date : incident, positionnement à T=0 : " +
                  e.getMessage());
    }

    return new Date(time);
  }

  /*******************************************************
    INITIALISATION SUPPORT
    1 - verification variables
    2 - appel pilote JDBC
    3 - connexion DB
    4 - creation Statement
  ********************************************************/

  /**
   * initialise le support database pour la copie des messages
   *
   * la connexion est etablie et le commit est declenche explicitement
   * ne pas oublier d'articuler un commit dans les methodes enregistreXX
   *
   * @throws CopieMessagesException
   */
  protected void initialiseSupport() throws CopieMessagesException {

    String exceptionMessage;

    //------------------------------
    // 1 - verification variables
    //------------------------------
    if (dbPilote == null || dbPilote.length() == 0)
      throw new CopieMessagesException("Pilote jdbc absent");

    if (dbUrl == null || dbUrl.length() == 0)
      throw new CopieMessagesException("URL de connexion jdbc absents");

    if (isPjValide()) {
      logs.debug("Repertoire des pieces-jointes = " + dirPJ);
      if (dirPJ == null || dirPJ.length() == 0)
        throw new CopieMessagesException("Repertoire des pieces-jointes absent");

      File f = new File(dirPJ);
      if (!f.exists() || !f.isDirectory())
        throw new CopieMessagesException("Repertoire des pieces-jointes invalide : " +
                                     dirPJ);
    }

    //------------------------------
    // 2 - appel pilote JDBC
    //------------------------------
    try {
      Class.forName(dbPilote).newInstance();

      //------------------------------
      // 3 - connexion DB
      // (une erreur de connexion est reprise par le catch du pilote)
      //------------------------------
      try {
        if (dbNom == null)
          connexion = DriverManager.getConnection(dbUrl);
        else
          connexion = DriverManager.getConnection(dbUrl, dbNom, dbPasse);

        connexion.setAutoCommit(false);

      } catch (SQLException e) {
        exceptionMessage = "Impossible de se connecter à la base : " + e.getMessage();
        throw new CopieMessagesException(exceptionMessage);
      }
    } catch (Exception e) {
      exceptionMessage = "Impossible d'instancier le pilote d'accès à la base : " +
          e.getMessage();
      throw new CopieMessagesException(exceptionMessage);
    }

    //------------------------------
    // 4 - creation Statement
    //------------------------------
    try {
      stmt = connexion.createStatement();
    } catch (SQLException e) {
      libereSupport();
      exceptionMessage = "Impossible de se créer l'objet 'statement' : " +
          e.getMessage();
      throw new CopieMessagesException(exceptionMessage);
    }

  }


  /*******************************************************
    LIBERATION SUPPORT
    1 - liberation Statement
    2 - liberation connexion
    3 - raz variables
  ********************************************************/

  protected void libereSupport() {
    try {
      if (stmt != null)
        stmt.close();
      if (connexion != null)
        connexion.close();
    } catch (SQLException e) {
      logs.erreur("liberation support : incident : " + e.getMessage());
    } finally {
      stmt = null;
      connexion = null;
    }

  }

  /**
   * enregistre les informations d'un message dans la base
   * et place les pieces jointes sur le disque
   *
   * @param message MessageData
   * @throws CopieMessagesException
   */
  public void enregistreMessage(MessageData message) throws
      CopieMessagesException {

    String exceptionMessage;
    try {
      //-----------------------
      // informations generales
      //-----------------------
      sql = "INSERT INTO message(" +
          "id, " +
          "smtp_id, " +
          "date_envoi, " +
          "sujet, " +
          "emetteur_smtp, " +
          "emetteur_nom, " +
          "contenu, " +
          "ressource" +
          ") VALUES('" +
          message.getId() + "','" +
          TexteUtil.escapeSQL(String.valueOf(message.getSmtpId())) + "'," +
          "to_date('" + message.getDateAsString() + "', 'DD/MM/YYYY HH24:MI:SS')," +
          "'" + TexteUtil.escapeSQL(message.getSujet()) + "'," +
          "'" + TexteUtil.escapeSQL(message.getEmetteurSmtp().toLowerCase()) + "'," +
          "'" + TexteUtil.escapeSQL(message.getEmetteurNom()) + "'," +
          "'" + TexteUtil.escapeSQL(TexteUtil.coupeTexte(message.getContenu(), MAX_CONTENU)) + "'," +
          "'" + TexteUtil.videSiNul(idRessource) + "'" +
          ")";


      stmt.addBatch(sql);

      //-----------------------
      // destinataires TO
      //-----------------------
      ArrayList listeDestinatairesTO = message.getDestinatairesTO();
      if (listeDestinatairesTO.size() != 0) {
        for (int i = 0; i < listeDestinatairesTO.size(); i++) {
          HashMap unDestinataire = (HashMap) listeDestinatairesTO.get(i);
          String destinataireSmtp = (String) unDestinataire.get("smtp");
          String destinataireNom = (String) unDestinataire.get("nom");

          sql = "INSERT INTO destinataire(" +
              "id, " +
              "smtp, " +
              "nom, " +
              "type, " +
              "message_id" +
              ") VALUES(" +
              "dest.nextval," +
              "'" + TexteUtil.escapeSQL(destinataireSmtp.toLowerCase()) + "'," +
              "'" + TexteUtil.escapeSQL(destinataireNom) + "'," +
              "'" + "TO" + "'," +
              "'" + message.getId() + "')";

          stmt.addBatch(sql);
        }
      }

      //-----------------------
      // destinataires CC
      //-----------------------
      ArrayList listeDestinatairesCC = message.getDestinatairesCC();
      if (listeDestinatairesCC.size() != 0) {
        for (int i = 0; i < listeDestinatairesCC.size(); i++) {
          HashMap unDestinataire = (HashMap) listeDestinatairesCC.get(i);
          String destinataireSmtp = (String) unDestinataire.get("smtp");
          String destinataireNom = (String) unDestinataire.get("nom");

          sql = "INSERT INTO destinataire(" +
              "id, " +
              "smtp, " +
              "nom, " +
              "type, " +
              "message_id" +
              ") VALUES(" +
              "dest.nextval," +
              "'" + TexteUtil.escapeSQL(destinataireSmtp.toLowerCase()) + "'," +
              "'" + TexteUtil.escapeSQL(destinataireNom) + "'," +
              "'" + "CC" + "'," +
              "'" + message.getId() + "')";

          stmt.addBatch(sql);
        }
      }

      //------------------------------------
      // envoi traitement par lot du message
      //------------------------------------
      try {
        stmt.executeBatch();
        connexion.commit();

        //-----------------------
        // pieces-jointes
        //-----------------------
        ArrayList pj = message.getPiecesJointes();
        if (pj.size() > 0) {
          for (int i = 0; i < pj.size(); i++) {
            PJData unePJ = (PJData) pj.get(i);
            logs.debug("Enregistrement PJ : " + unePJ.getId() + " : DEBUT");
            enregistrePJ(message.getId(), unePJ);
            logs.debug("Enregistrement PJ : " + unePJ.getId() + " : FIN");

          }
        }

      } catch (SQLException e) {
        // un lot refuse en partie ou en entier : rien n'en reste
        connexion.rollback();
        String miniMessage = "Annulation du traitement par lot message :" +
            e.getMessage();
        throw new SQLException(miniMessage, e.getSQLState());
      }

    } catch (SQLException e) {
      exceptionMessage = "Enregistrement message incident: " + message.getId() +
          " : " + e.getMessage();
      throw new CopieMessagesException(exceptionMessage);
    }

  }


  /**
   * place une piece jointe sur le disque
   * et enregistre ses informations dans la base
   *
   * @param id identifiant du message
   * @param pj PJData
   * @throws CopieMessagesException
   */
  protected void enregistrePJ(String id, PJData pj) throws
      CopieMessagesException {

    String exceptionMessage;
    String fichierTmp, fichierFinal;

    fichierTmp = dirPJ + File.separator + pj.getId() + "$" + pj.getNom() +
        ".tmp";
    fichierFinal = dirPJ + File.separator + pj.getId() + "$" + pj.getNom();

    //-----------------------
    // piece-jointe
    // - copie stream
    // - changement nom
    //-----------------------
    try {
      if (!estDansRepertoire(dirPJ, fichierTmp) ||
          !estDansRepertoire(dirPJ, fichierFinal))
        throw new IOException("Chemin hors du repertoire des pieces-jointes");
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
      exceptionMessage = "Impossible de créer la piece-jointe " + fichierFinal;
      throw new CopieMessagesException(exceptionMessage);
    }

    //------------------------
    // enregistrement dans base
    //------------------------
    try {

      sql = "INSERT INTO piece_jointe(" +
          "id, " +
          "mime, " +
          "taille, " +
          "nom, " +
          "message_id" +
          ") values(" +
          "'" + pj.getId() + "'," +
          "'" + TexteUtil.escapeSQL(String.valueOf(pj.getMime())) + "'," +
          pj.getTaille() + "," +
          "'" + TexteUtil.escapeSQL(pj.getNom()) + "'," +
          "'" + id + "'" +
          ")";

      stmt.executeUpdate(sql);
      connexion.commit();

    } catch (SQLException e) {
      exceptionMessage = "enregistrement PJ incident : " + pj.getId() + " : " +
                  e.getMessage();
      logs.erreur(exceptionMessage);
      throw new CopieMessagesException(exceptionMessage);
    }

  }

  private static boolean estDansRepertoire(String repertoire, String chemin)
      throws IOException {
    String base = new File(repertoire).getCanonicalPath();
    String prefixe = base.endsWith(File.separator) ? base : base + File.separator;
    return new File(chemin).getCanonicalPath().startsWith(prefixe);
  }

}
