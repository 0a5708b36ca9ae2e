package i2.application.banco.db;

/**
 * Checked error for bad indexes, unknown columns or extraction bounds.
 */
public class DataSetException extends Exception {

  private String sql;

  // Crée une instance sans message
  public DataSetException() {

  }

  // Crée une instance mais avec un message
  public DataSetException(String message) {

    super(message);
  }
}
