package i2.application.banco.messagerie;

public class CopieMessagesException extends Exception {

  /**
   * constructeur
   *
   * @param msg le message d'erreur
   */
  public CopieMessagesException(String msg) {
    super(msg);
  }
}
