package i2.application.banco.console.arguments;

/**
 * Erreur d'analyse de la ligne de commandes : option obligatoire absente
 * ou option sans valeur.
 */
public class OptionsAnalyseurException extends Exception {

  /** le message qui nomme l'option en faute */
  private String messageDetaille;

  /**
   * constructeur
   *
   * @param message le message d'erreur
   * @param option l'option en faute, par ex. -a|--age
   */
  public OptionsAnalyseurException(String message, String option) {
    super(message);
    messageDetaille = message + " : " + option;
  }

  /**
   * Retourne le message d'erreur suivi de l'option en faute
   *
   * @return le message detaille
   */
  public String getMessageDetaille() {
    return messageDetaille;
  }
}
