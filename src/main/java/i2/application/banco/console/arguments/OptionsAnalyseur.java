package i2.application.banco.console.arguments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Analyse les arguments d'une ligne de commandes. Chaque option est declaree
 * sous une cle, une forme courte (-c valeur) et une forme longue
 * (--long valeur) ; un commutateur n'a pas de valeur.
 * Les arguments qui ne sont pas des options declarees restent disponibles,
 * dans leur ordre, par getOptionsRestantes().
 */
public class OptionsAnalyseur {

  /** les options declarees : cle -> Option */
  private HashMap declarees = new LinkedHashMap();

  /** les options trouvees : cle -> valeur */
  private HashMap trouvees = new LinkedHashMap();

  /** les arguments qui ne sont pas des options declarees */
  private ArrayList restantes = new ArrayList();

  /**
   * Declare une option a valeur
   *
   * @param cle la cle de lecture de l'option
   * @param court la forme courte, par ex. 'c' pour -c
   * @param nomLong la forme longue, par ex. "conf" pour --conf
   * @param obligatoire true si l'option doit etre donnee
   */
  public void ajouteOption(String cle, char court, String nomLong, boolean obligatoire) {
    declarees.put(cle, new Option(court, nomLong, obligatoire, false));
  }

  /**
   * Declare une option a valeur facultative
   */
  public void ajouteOption(String cle, char court, String nomLong) {
    ajouteOption(cle, court, nomLong, false);
  }

  /**
   * Declare un commutateur (option facultative sans valeur)
   */
  public void ajouteCommutateur(String cle, char court, String nomLong) {
    declarees.put(cle, new Option(court, nomLong, false, true));
  }

  /**
   * Analyse les arguments de la ligne de commandes
   *
   * @param args les arguments du programme
   * @throws OptionsAnalyseurException si une option n'a pas de valeur ou
   *         si une option obligatoire est absente
   */
  public void analyse(String[] args) throws OptionsAnalyseurException {
    trouvees.clear();
    restantes.clear();
    for (int i = 0; i < args.length; i++) {
      String cle = chercheCle(args[i]);
      if (cle == null) {
        restantes.add(args[i]);
        continue;
      }
      Option option = (Option) declarees.get(cle);
      if (option.commutateur) {
        trouvees.put(cle, "true");
      } else if (i + 1 < args.length) {
        trouvees.put(cle, args[++i]);
      } else {
        throw new OptionsAnalyseurException("Valeur absente", option.toString());
      }
    }
    Iterator cles = declarees.keySet().iterator();
    while (cles.hasNext()) {
      String cle = (String) cles.next();
      Option option = (Option) declarees.get(cle);
      if (option.obligatoire && !trouvees.containsKey(cle)) {
        throw new OptionsAnalyseurException("Option obligatoire absente", option.toString());
      }
    }
  }

  // retourne la cle de l'option declaree sous la forme donnee, null sinon
  private String chercheCle(String argument) {
    Iterator cles = declarees.keySet().iterator();
    while (cles.hasNext()) {
      String cle = (String) cles.next();
      Option option = (Option) declarees.get(cle);
      if (argument.equals(option.court) || argument.equals(option.nomLong)) {
        return cle;
      }
    }
    return null;
  }

  /**
   * Retourne la valeur de l'option, null si elle n'a pas ete donnee
   */
  public String getOption(String cle) {
    return (String) trouvees.get(cle);
  }

  /**
   * Retourne si l'option a ete donnee
   */
  public boolean estRenseignee(String cle) {
    return trouvees.containsKey(cle);
  }

  /**
   * Retourne les options trouvees (cle declaree -> valeur)
   */
  public HashMap getOptionsTrouvees() {
    return trouvees;
  }

  /**
   * Retourne les arguments qui ne sont pas des options declarees
   */
  public ArrayList getOptionsRestantes() {
    return restantes;
  }

  /** une option declaree */
  private static class Option {
    String court, nomLong;
    boolean obligatoire, commutateur;

    Option(char court, String nomLong, boolean obligatoire, boolean commutateur) {
      this.court = "-" + court;
      this.nomLong = "--" + nomLong;
      this.obligatoire = obligatoire;
      this.commutateur = commutateur;
    }

    public String toString() {
      return court + "|" + nomLong;
    }
  }
}
