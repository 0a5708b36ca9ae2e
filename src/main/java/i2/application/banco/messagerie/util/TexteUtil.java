package i2.application.banco.messagerie.util;

/**
 * Outils de traitement de textes du moteur de copie.
 */
public class TexteUtil {

  /**
   * @return la chaine, ou "" si elle est nulle
   */
  public static String videSiNul(String s) {
    return s == null ? "" : s;
  }

  /**
   * Remplace toutes les occurrences de cherche dans le texte
   */
  public static String remplace(String texte, String cherche, String remplacement) {
    return texte.replace(cherche, remplacement);
  }

  /**
   * Double les apostrophes pour un litteral SQL ; "" si la chaine est nulle
   */
  public static String escapeSQL(String s) {
    return remplace(videSiNul(s), "'", "''");
  }

  /**
   * @return au plus les max premiers caracteres de la chaine
   */
  public static String coupeTexte(String s, int max) {
    return s.length() > max ? s.substring(0, max) : s;
  }

  /**
   * Cree l'element &lt;nom&gt;valeur&lt;/nom&gt;, la valeur echappee pour
   * un texte XML ; une valeur nulle donne un element vide
   */
  public static String creeElementXML(String nom, String valeur) {
    String texte = remplace(videSiNul(valeur), "&", "&amp;");
    texte = remplace(remplace(texte, "<", "&lt;"), ">", "&gt;");
    return "<" + nom + ">" + texte + "</" + nom + ">";
  }
}
