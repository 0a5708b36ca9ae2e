package i2.application.banco.configuration;

/**
 * Composant de lecture de parametres de configuration.
 */
public interface Parametres {

  /**
   * Lit un parametre de configuration
   *
   * @param chemin le chemin du parametre, par ex. /proprietes/bal/serveur
   * @return la valeur du parametre, null s'il est absent
   * @throws ParametresException si le chemin est invalide
   */
  String litParametre(String chemin) throws ParametresException;
}
