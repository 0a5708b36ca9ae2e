package i2.application.banco.db;

/**
 * <p>Titre : RequeteurSQLException</p>
 * <p>Description : Exception du requêteur SQL</p>
 */
public class RequeteurSQLException
    extends Exception {

  // Requête à l'origine de l'exception
  private String sql;

  /**
   * Constructeur principal
   */
  public RequeteurSQLException() {
  }

  /**
   * Constructeur avec message
   *
   * @param str String
   */
  public RequeteurSQLException(String str) {
    // Only the message is set here, so no SQL is attached to the exception.
    super(str);
  }

  /**
   * Constructeur avec message et requête impliquée
   *
   * @param str String
   * @param sql String
   */
  public RequeteurSQLException(String str, String sql) {
    super(str);
    // Only this constructor records the SQL. With the other constructors, getSql() returns null.
    this.sql = sql;
  }

  /**
   * Retourne la requête SQL à l'origine de l'exception
   *
   * @return String la requête SQL à l'origine de l'exception
   */
  public String getSql() {
    return sql;
  }

}
