package i2.application.banco.configuration;

public class ParametresException extends Exception {

  /**
   * constructeur
   *
   * @param msg le message d'erreur
   */
  public ParametresException(String msg) {
    super(msg);
  }
}
