package i2.application.banco.db;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.RowSet;

/**
 * <p>Titre : RequeteurSQL </p>
 * <p>Description : Requêteur SQL pour accès à base de données</p>
 * <p>Concept:
 * - possibilité d'accéder par JNDI ou par pilote JDBC et URL
 * - possibilité d'appel de procédures
 * - requêtes préparées
 * </p>
 */
public class RequeteurSQL {

  // Base sur laquelle porte la requête
  private String datasource;             // base SQL (mode jndi)
  private String pilote;      // pilote de base SQL (mode url)
  private String urlBase;                // url de base SQL (mode url)
  private String nom;
  private String passe;
  private boolean autoclose;
  private boolean autocommit;
  private boolean isJNDI;                // true si mode jndi
  /**
   * Default JNDI environment root. It only applies to data source names that do not start with
   * "java:".
   */
  private String JNDIRoot = "java:comp/env"; // nom de l'environnement Jndi
  // Requête SQL courante
  private String sql;
  private Connection connexion;
  private Statement stmt = null;
  // Traçabilité
  private String tId;  // horodatage d'ouverture de la connexion
  private PrintStream traceStream;
  private boolean isTracing;

  /**
   * Construit un requêteur en mode JNDI et sans authentification
   *
   * @param datasource String nom logique JNDI de la base
   */
  public RequeteurSQL(String datasource) {
    this(datasource, null, null);
  }

  /**
   * Construit un requêteur en mode JNDI
   *
   * @param datasource String nom logique JNDI de la base
   * @param nom        String nom d'utilisateur (uid)
   * @param passe      String mot de passe
   */
  public RequeteurSQL(String datasource, String nom, String passe) {
    // Rejects null or empty names. setDatasource performs no such check.
    if (datasource == null || datasource.length() == 0) {
      throw new IllegalArgumentException("Nom de source de données manquante");
    }
    isJNDI = true;
    this.datasource = datasource;
    this.nom = nom;
    this.passe = passe;
    connexion = null;
    autoclose = true;
    autocommit = true;
    isTracing = false;
  }

  /**
   * Construit un requêteur en mode URL sans authentification
   *
   * @param pilote String spécification de pilote de base SQL (mode url)
   * @param urlBase String chemin du driver de base SQL (mode url)
   */
  public RequeteurSQL(String pilote, String urlBase) {
    this(pilote, urlBase, null, null);
  }

  /**
   * Construit un requêteur en mode URL avec authentification
   *
   * @param pilote String spécification de pilote de base SQL (mode url)
   * @param urlBase String chemin du driver de base SQL (mode url)
   * @param nom String nom de l'utilisateur (uid)
   * @param passe String mot de passe
   */
  public RequeteurSQL(String pilote, String urlBase, String nom, String passe) {
    // Both the driver class name and the URL are required. setPiloteUrl does not check them.
    if (pilote == null || pilote.length() == 0) {
      throw new IllegalArgumentException("Nom du pilote JDBC manquant");
    }
    if (urlBase == null || urlBase.length() == 0) {
      throw new IllegalArgumentException("Chemin de base JDBC manquant");
    }
    this.pilote = pilote;
    this.urlBase = urlBase;
    isJNDI = false;
    this.nom = nom;
    this.passe = passe;
    connexion = null;
    autoclose = true;
    autocommit = true;
    isTracing = false;
  }

  // Accesseurs
  // ----------

  /**
   * Modifie la propriété autoclose du requêteur. Cette propriété
   * spécifie si le requêteur ferme automatiquement sa connexion
   * après l'exécution réussie ou en échec d'une requête.
   *
   * @param autoclose boolean true indique que le requêteur est
   *                  autoclose
   */
  public void setAutoclose(boolean autoclose) {
    this.autoclose = autoclose;
  }

  /**
   * Retourne la valeur de la propriété autoclose du requêteur
   *
   * @return boolean - la valeur de la propriété
   */
  public boolean getAutoclose() {
    return autoclose;
  }

  /**
   * Positionne le mode autocommit du requêteur. Ce mode valide
   * automatiquement toutes les transactions auxquelles ce requêteur
   * participe si ce mode est true. Si le mode autocommit est false,
   * il est positionné implicitement à autoclose=false
   * afin de ne pas interdire son utilisation
   * dans le contexte d'une transaction. Si il existe une connexion active
   * au moment de la mise à jour du mode autocommit, elle est fermée
   * pour éviter tout conflit dans l'état des transactions
   *
   * @param autocommit boolean true indique que le requêteur est
   *                   autocommit
   */
  public void setAutocommit(boolean autocommit) {
    this.autocommit = autocommit;
    // Without autocommit, the connection must survive between queries so that commit() or
    // rollback() act on the same transaction. Setting autocommit back to true does not restore
    // autoclose.
    if (!autocommit) {
      autoclose = false;
    }
    // Closing here forces the next connexion() to apply the new mode to a fresh connection,
    // instead of mixing modes inside an open transaction.
    if (connexion != null) {
      close();
    }
  }

  /**
   * Retourne la valeur de la propriété autocommit du requêteur
   *
   * @return boolean - la valeur de la propriété
   */
  public boolean getAutocommit() {
    return autocommit;
  }

  /**
   * Valide les transactions auxquelles le requêteur a été associé
   * Si le mode autocommit est à true, cette méthode n'a aucun effet
   *
   * @throws RequeteurSQLException si l'opération est impossible et provoque une exception de type SQL
   */
  public void commit()
      throws RequeteurSQLException {
    // Outside autocommit mode, this needs a connection that is still open, which relies on
    // autoclose being false since setAutocommit(false).
    if (autocommit) {
      return;
    }
    if (connexion == null) {
      throw new RequeteurSQLException("Impossible de valider les transaction : aucune connexion");
    }
    try {
      connexion.commit();
    } catch (SQLException e) {
      String message = "Impossible de valider les transaction : " + e.getMessage();
      throw new RequeteurSQLException(message);
    }
}

  /**
   * Annule les transactions auxquelles le requêteur est associé
   * Si le mode autocommit est à true, cette méthode n'a aucun effet
   *
   * @throws RequeteurSQLException si l'opération est impossible et provoque une exception de type SQL
   */
  public void rollback () throws RequeteurSQLException {
    if (autocommit) {
      return;
    }
    if (connexion == null) {
      throw new RequeteurSQLException("Impossible d'annuler les transaction : aucune connexion");
    }
    try {
      connexion.rollback();
    } catch (SQLException e) {
      String message = "Impossible d'annuler les transaction : " + e.getMessage();
      throw new RequeteurSQLException(message);
    }
  }


  /**
   * Spécifie le nom et le mot de passe de l'utilisateur
   *
   * @param nom String nom d'utilisateur (uid)
   * @param passe String mot de passe
   */
  public void setUtilisateur(String nom, String passe) {
    this.nom = nom;
    this.passe = passe;
  }

  /**
   * Retourne le répertoire JNDI racine
   *
   * @return String - la racine JNDI
   */
  public String getJNDIRoot() {
    return JNDIRoot;
  }

  /**
   * Spécifie le répertoire JNDI racine
   *
   * @param jndiRoot String - la racine JNDI
   */
  public void setJNDIRoot(String jndiRoot) {
    JNDIRoot = jndiRoot;
  }

  /**
   * Spécifie le nom logique de la base JNDI
   *
   * @param datasource String nom logique JNDI de la base SQL
   */
  public void setDatasource(String datasource) {
    // Switches to JNDI mode without closing a connection that is already open. The new source is
    // used from the next connection on.
    this.datasource = datasource;
    isJNDI = true;
  }

  /**
   * Spécifie le mode d'accès URL à la base de données
   *
   * @param pilote String spécification de pilote de base SQL (mode url)
   * @param urlBase String chemin du driver de base SQL (mode url)
   */
  public void setPiloteUrl(String pilote, String urlBase) {
    // Switches to URL mode. A connection that is already open stays in use until it is closed.
    this.pilote = pilote;
    this.urlBase = urlBase;
    isJNDI = false;
  }

  /**
   * Initialise le flux d'affichage des traces
   *
   * @param traceStream PrintStream flux de sortie des traces
   */
  public void setTraceStream(PrintStream traceStream) {
    this.traceStream = traceStream;
  }

  /**
   * Permet d'activer ou désactiver le mode de tracabilité du requêteur
   *
   * @param isTracing boolean vrai si le requêteur émet des informations de "log"
   */
  public void modeTrace(boolean isTracing) {
    this.isTracing = isTracing;
  }


  /**
   * Retourne la requête SQL courante
   *
   * @return sql String requête SQL courante
   */
  public String getSql() {
    return sql;
  }

  /**
   * Crée l'identifiant de trace de ce requêteur
   */
  private void creeIdentifiant() {
    // Millisecond timestamp: two connections opened within the same millisecond get the same trace
    // identifier.
    tId = Long.toString(System.currentTimeMillis());
  }

  /**
   * Vérifie l'accès à la base de données en ouvrant une connexion.
   * Retourne null si la connexion a pu être obtenue, retourne le message
   * d'erreur dans le cas contraire
   *
   * @return String message d'erreur, ou null
   */
  public String check() {
    // Returns null on success. A connection already held by this instance is reused and then
    // closed as well.
    String message = null;
    try {
      connexion();
      close();
    } catch (RequeteurSQLException e) {
      message = e.getMessage();
    }
    return message;
  }


  // Gestion des connexions
  // ---------------------

  /**
   * Se connecte à la base de données
   *
   * @throws RequeteurSQLException - si l'opération est impossible pour quelque raison que ce soit
   */
  private void connexion() throws RequeteurSQLException {
    // Opening is idempotent. While a connection is held, every query and prepared statement reuses
    // it, along with its autocommit mode.
    if (connexion != null) {
      return;
    }
    // Etablit la connexion à la base
    if (isJNDI) {
      try {
        Context initCtx = null;
        javax.sql.DataSource sourceBase;
        // Names that already start with "java:" are looked up from the initial context as they
        // are. Any other name is resolved under JNDIRoot, so "jdbc/base" becomes "java:comp/env" +
        // "jdbc/base" with the default root.
        if (datasource.startsWith("java:")) {
          initCtx = new InitialContext();
        } else {
          initCtx = (Context) new InitialContext().lookup(JNDIRoot);
        }
        sourceBase = (javax.sql.DataSource) initCtx.lookup(datasource);
        try {
          // Only a null user name selects the credential-free getConnection(). An empty name still
          // goes through getConnection(nom, passe).
          if (nom == null) {
            connexion = sourceBase.getConnection();
          } else {
            connexion = sourceBase.getConnection(nom, passe);
          }
        } catch (SQLException e) {
          String message = "Impossible de se connecter à la base : " + e.getMessage();
          throw new RequeteurSQLException(message);
        }
      } catch (NamingException e) {
        String message = "Impossible d'accéder à la source de données : " + e.getMessage();
        throw new RequeteurSQLException(message);
      }
    } else {   // mode pilote
      try {
        Class.forName(pilote).newInstance();
        try {
          if (nom == null) {
            connexion = DriverManager.getConnection(urlBase);
          } else {
            connexion = DriverManager.getConnection(urlBase, nom, passe);
          }
        } catch (SQLException e) {
          String message = "Impossible de se connecter à la base : " + e.getMessage();
          throw new RequeteurSQLException(message);
        }
      } catch (Exception e) {
        String message = "Impossible d'instancier le pilote d'accès à la base : " + e.getMessage();
        throw new RequeteurSQLException(message);
      }
    }
    if (connexion == null) {
      close();
      throw new RequeteurSQLException("Connexion invalide (nulle)");
    }
    // Applied on every new connection, so a change made through setAutocommit only takes effect
    // once the old connection is closed.
    try {
      // Positionne le mode autocommit
      connexion.setAutoCommit(autocommit);
    } catch (SQLException e) {
      close();
      String message = "Impossible de spécifier le mode autocommit : " + e.getMessage();
      throw new RequeteurSQLException(message);
    }
    // A single Statement is shared by every executeSQL call on this connection and is closed
    // together with it.
    try {
      // création de l'objet statement
      stmt = connexion.createStatement();
    } catch (SQLException e) {
      close();
      String message = "Impossible de se créer l'objet 'statement' : " + e.getMessage();
      throw new RequeteurSQLException(message);
    }

    // Trace toute nouvelle connexion ouverte par la ressource
    creeIdentifiant();
    trace("DB : connexion [" + tId + "] ouverte");
  }

  /**
   * Libère la connexion à la base de données
   * Cette opération est toujours réussi, au pire, elle est ignorée, ce
   * qui peut entrainer plus tard une erreur de connexion...
   */
  public void close() {
    try {
      if (stmt != null) {
        stmt.close();
      }
      // If no connection is open, the resulting exception is caught and only traced. close() never
      // throws.
      connexion.close();
    } catch (Exception e) {
      trace("DB : erreur lors de la fermeture de la connexion [" + tId + "] : " + e.getMessage());
    } finally {
      // Clearing both fields in finally makes the next connexion() open a fresh connection even
      // after a failed close.
      stmt = null;
      connexion = null;
      trace("DB : connexion [" + tId + "] fermee");
    }
  }

  // Gestion des requêtes
  // --------------------

  /**
   * Exécute une requête SQL de mise à jour sur la base de données
   * et retourne le nombre d'enregistrements traités. Si la base est
   * gérée en autocommit (valeur par défaut), l'enregistrement est
   * immédiatement validé. S'il n'y a pas autocommit, vous devez
   * appeler explicitement la méthode commit() à la suite de cette
   * requête pour en assurer la persistence. Si la propriété autoclose
   * est à true (valeur par défaut), cette méthode ferme également
   * la connexion
   *
   * @param requete String requête SQL de mise à jour
   * @return int nombre d'enregistrements concernés par la requête
   * @throws RequeteurSQLException - si l'opération est impossible pour quelque raison que ce soit (SQL)
   */
  public int executeUpdate(String requete)
      throws RequeteurSQLException {
    // The SQL is kept in the field so that executeSQL and getSql() can see it.
    sql = requete;
    return ( (Integer) executeSQL("update")).intValue();
  }

  /**
   * Exécute un ensemble de requêtes "update" sur une même connexion,
   * ferme la connexion à la fin, et retourne le nombre d'enregistrements
   * traités par chaque requête.<br>Sont invalidées les requêtes "select" qui ne sont pas
   * autorisées par la méthode "executeUpdate" et par suite "executeBatchUpdate"
   *
   * @param requetes String[] ensemble de requêtes SQL de mise à jour
   * @return int[] ensemble de valeurs rendues par chaque requête traitée
   * @throws RequeteurSQLException si l'opération est impossible quelle qu'en soit la raison (SQL)
   */
  public int[] executeBatchUpdate(String[] requetes)
      throws RequeteurSQLException {
    int[] valeurs = null;
    // A null or empty array yields null, not an empty array, and opens no connection.
    if (requetes == null || requetes.length <= 0) {
      return valeurs;
    }
    valeurs = new int[requetes.length];
    // Autoclose is suspended so that all updates share one connection, then closed once and
    // restored, also when an update fails. The connection is closed at the end even when
    // autoclose was already false.
    boolean fermeture = autoclose;
    setAutoclose(false);   // pas de fermeture entre les requêtes
    try {
      for (int i = 0; i < requetes.length; i++) {
        sql = requetes[i];
        valeurs[i] = ( (Integer) executeSQL("update")).intValue();
      }
    } finally {
      close();
      setAutoclose(fermeture);
    }
    return valeurs;
  }

  /**
   * Exécute une requête SQL de rétention d'informations sur la base de données
   * et retourne les enregistrements récupérés dans un DataSet. Si la propriété
   * autoclose est à true (valeur par défaut), cette méthode ferme également
   * la connexion
   *
   * @param requete String requête SQL de rétention
   * @return DataSet Données retenues par la requête
   * @throws RequeteurSQLException - si l'opération est impossible pour quelque raison que ce soit (SQL)
   */
  public DataSet executeSelect(String requete)
      throws RequeteurSQLException {
    sql = requete;
    return (DataSet) executeSQL("select-dataset");
  }

  /**
   * Exécute une requête SQL de rétention d'informations sur la base de données
   * et retourne les enregistrements récupérés dans un RowSet.
   * Si la propriété autoclose est à true (valeur par défaut),
   * cette méthode ferme également la connexion
   *
   * @param requete String requête SQL de rétention
   * @return RowSet Données retenues par la requête
   * @throws RequeteurSQLException - si l'opération est impossible pour quelque raison que ce soit (SQL)
   */
  private RowSet executeSelectToRowSet(String requete)
      throws RequeteurSQLException {
    sql = requete;
    return (RowSet) executeSQL("select-rowset");
  }

  /**
   * Exécute la requête SQL de l'utilisateur
   *
   * @param mode String mode d'exécution de l'interrogation
   * @return Object résultat de l'interrogation (int, DataSet, RowSet)
   * @throws RequeteurSQLException - si l'opération est impossible pour quelque raison que ce soit (SQL)
   */
  protected Object executeSQL(String mode)
      throws RequeteurSQLException {
    Object o = null;
    connexion();
    try {
      boolean pasBon = true;
      // Modes are compared case-insensitively. Exactly one branch sets pasBon to false, and
      // anything else is rejected after the connection has been opened.
      if (mode.equalsIgnoreCase("update")) {
        pasBon = false;
        o = Integer.valueOf(stmt.executeUpdate(sql));
        trace("DB : {" + sql + "} executee sur [" + tId + "]");
      }
      if (mode.equalsIgnoreCase("select-dataset")) {
        pasBon = false;
        o = convertResultSet(stmt.executeQuery(sql));
        trace("DB : {" + sql + "} executee sur [" + tId + "]");
      }
      if (mode.equalsIgnoreCase("select-rowset")) {
        pasBon = false;
        o = stmt.executeQuery(sql);
        trace("DB : {" + sql + "} executee sur [" + tId + "]");
      }
      if (pasBon) {
        String message = "mode d'interrogation inconnu : " + mode;
        throw new RequeteurSQLException(message);
      }
    } catch (SQLException e) {
      String message = "Erreur lors de l'exécution de la requête : " + e.getMessage();
      // Only this path records the failing SQL in the exception, where getSql() can retrieve it.
      throw new RequeteurSQLException(message, sql);
    } finally {
      // Runs on success and on failure alike, so with autoclose every call ends without an open
      // connection.
      if (autoclose) {
        close();
      }
    }
    return o;
  }

  /**
   * Travail la forme d'un ResultSet JDBC pour en faire un DataSet contenant
   * les mêmes informations
   *
   * @param rs ResultSet ensemble de résultats d'une requête
   * @return DataSet DataSet formé à partir du ResultSet
   * @throws RequeteurSQLException - si l'opération est impossible pour quelque raison que ce soit (SQL)
   */
  private DataSet convertResultSet(ResultSet rs)
      throws RequeteurSQLException {
    try {
      ResultSetMetaData dataRs = rs.getMetaData();
      int nbColonnes = dataRs.getColumnCount();
      DataSet ds = new DataSet(nbColonnes);
      // JDBC columns are numbered from 1. Each column's metadata is stored under the keys "nom",
      // "type" and "classe".
      for (int i = 1; i <= nbColonnes; i++) {
        HashMap colMeta = new HashMap();
        colMeta.put("nom", dataRs.getColumnName(i));
        colMeta.put("type", dataRs.getColumnTypeName(i));
        colMeta.put("classe", dataRs.getColumnClassName(i));
        ds.setMetaData(i, colMeta);
      }
      while (rs.next()) {
        // A row is added before its values are set, one value per column, in column order.
        ds.addRow();
        for (int i = 1; i <= nbColonnes; i++) {
          // la méthode getObject permet de récupérer tous les types de l'objet RS
          ds.setValue(i,rs.getObject(i));
        }
      }
      // Leaves the DataSet positioned before its first row, as a freshly returned ResultSet would
      // be.
      ds.beforeFirst();
      return ds;
    } catch (SQLException e) {
      String message = "Impossible de récupérer les résultats : " + e.getMessage();
      throw new RequeteurSQLException(message);
    } catch (DataSetException e2) {
      String message = "Impossible de stocker les résultats : " + e2.getMessage();
      throw new RequeteurSQLException(message);
    }
  }

  // Requêtes préparées
  // ------------------

  /**
   * Retourne un PreparedStatement à exécuter sur la base courante
   *
   * @param s String
   * @return PreparedStatement
   * @throws SQLException Exception
   */
  public PreparedStatement prepareStatement(String s)
      throws SQLException {
    // The statement belongs to the connection held here. It must be executed before that
    // connection is closed, whether by autoclose after another query or by close().
    try {
      connexion();
      return connexion.prepareStatement(s);
    } catch (Exception e) {
      // Every failure, including a RequeteurSQLException from connexion(), is rethrown as an
      // SQLException. The message carries the SQL text followed by " : : " and the cause message.
      String message = "Erreur de création du PreparedStement : ";
      message += s + " :";
      message += " : ";
      message += e.getMessage();
      throw new SQLException(message);
    }
  }

  /**
   * Retourne un PreparedStatement à exécuter sur la base courante
   *
   * @param s String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @return PreparedStatement
   * @throws SQLException Exception
   */
  public PreparedStatement prepareStatement(String s, int resultSetType,
                                            int resultSetConcurrency) throws SQLException {
    try {
      connexion();
      return connexion.prepareStatement(s, resultSetType, resultSetConcurrency);
    } catch (Exception e) {
      String message = "Erreur de création du PreparedStement : ";
      message += s + " :";
      message += " : ";
      message += e.getMessage();
      throw new SQLException(message);
    }
  }


  /**
   * Exécute une requête préparatoire de mise à jour.
   * Cette requête doit avoir été préparée à partir de ce requêteur.
   *
   * @param ps PreparedStatement
   * @return int
   * @throws SQLException Exception
   */
  public int pstmtExecuteUpdate(PreparedStatement ps) throws SQLException {
    try {
      return ps.executeUpdate();
    } finally {
      // With autoclose, the connection behind ps is closed here, also on a failure, so ps cannot
      // be executed again.
      if (autoclose) {
        close();
      }
    }
  }

  /**
   * Exécute une requête préparatoire de requêtage.
   * Cette requête doit avoir été préparée à partir de ce requêteur.
   *
   * @param ps PreparedStatement
   * @return DataSet
   * @throws RequeteurSQLException if a database access error occurs
   */
  public DataSet pstmtExecuteQuery(PreparedStatement ps) throws
      RequeteurSQLException {
    try {
      // The rows are copied into a DataSet before the connection is closed, because the ResultSet
      // depends on it.
      return convertResultSet(ps.executeQuery());
    } catch (SQLException sqlE) {
      String message = "Erreur d'exécution de la requête : ";
      message += sqlE.getMessage();
      throw new RequeteurSQLException(message);
    } finally {
      if (autoclose) {
        close();
      }
    }
  }

  // Tâches diverses
  // ---------------

  /**
   * Crée un objet CallableStatement
   * @param sql a String object that is the SQL statement to send to the database; may contain one or more '?' IN parameters
   * @return a new CallableStatement object containing the pre-compiled SQL statement
   * @throws SQLException Exception
   */
  public CallableStatement prepareCall(String sql) throws SQLException {
    try {
      connexion();
      return connexion.prepareCall(sql);
    } catch (Exception e) {
      String message = "Erreur de création du PreparedStement : ";
      message += sql + " :";
      message += " : ";
      message += e.getMessage();
      throw new SQLException(message);
    }
  }

  /**
   * Crée un CallableStatement objet capable de produire des ResultSet objets avec le type donné et la concurrence. Cette méthode est identique à la prepareCall méthode ci-dessus, avec en plus le type et la concurrence.
   *
   * @param sql a String object that is the SQL statement to send to the database; may contain one or more '?' IN parameters
   * @param resultSetType a result set type; one of ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE, or ResultSet.TYPE_SCROLL_SENSITIVE
   * @param resultSetConcurrency a concurrency type; one of ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
   * @return a new CallableStatement object containing the pre-compiled SQL statement that produces ResultSet objects with the given type and concurrency
   * @throws SQLException Exception
   */
  public CallableStatement prepareCall(String sql,int resultSetType,
                                       int resultSetConcurrency) throws SQLException {
    try {
      connexion();
      return connexion.prepareCall(sql, resultSetType, resultSetConcurrency);
    } catch (Exception e) {
      String message = "Erreur de création du PreparedStement : ";
      message += sql + " :";
      message += " : ";
      message += e.getMessage();
      throw new SQLException(message);
    }
  }

  /**
   * Exécute une procédure retournant des résultats et les convertit en DataSet.
   * Si la propriété autoclose est à true, la connexion est fermée ensuite.
   *
   * @param cs CallableStatement
   * @return DataSet
   * @throws RequeteurSQLException en cas d'erreur d'accès à la base
   */
  public DataSet callableExecuteQuery(CallableStatement cs) throws RequeteurSQLException {
    try {
      // Same ordering as pstmtExecuteQuery: the result is read fully before any autoclose.
      return convertResultSet(cs.executeQuery());
    } catch (SQLException sqlE) {
      String message = "Erreur d'exécution de la requête : ";
      message += sqlE.getMessage();
      throw new RequeteurSQLException(message);
    } finally {
      if (autoclose) {
        close();
      }
    }
  }

  /**
   * Execute a SQL INSERT, UPDATE or DELETE statement. In addition, SQL statements that return nothing, such as SQL DDL statements, can be executed.
   *
   * @param cs a SQL INSERT, UPDATE or DELETE statement or a SQL statement that returns nothing
   * @return either the row count for INSERT, UPDATE or DELETE statements, or 0 for SQL statements that return nothing
   * @throws SQLException Exception
   */
  public int callableExecuteUpdate(CallableStatement cs) throws SQLException  {
    try {
      return cs.executeUpdate();
    } finally {
      if (autoclose) {
        close();
      }
    }
  }


  /**
   * Ecrire un message de tracabilité
   * @param message String
   */
  private void trace(String message) {
    if (isTracing) {
      // System.out becomes the trace stream on the first trace, and it stays set after that.
      if (traceStream == null) {
        traceStream = System.out;
      }
      traceStream.println(message);
    }
  }

}
