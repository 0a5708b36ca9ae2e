package i2.application.banco.configuration;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Parametres lus dans un fichier XML ; un parametre est designe par une
 * expression XPath, par ex. /proprietes/copie[@id='xml']/messages
 */
public class ParametresXML implements Parametres {

  /** le document charge */
  private Document document;

  /**
   * Charge le fichier de parametres
   *
   * @param fichier le nom du fichier XML
   * @throws ParametresException si le fichier est absent ou mal forme
   */
  public ParametresXML(String fichier) throws ParametresException {
    if (fichier == null) {
      throw new ParametresException("Fichier de parametres non precise");
    }
    File f = new File(fichier);
    if (!f.isFile()) {
      throw new ParametresException("Fichier de parametres introuvable : " + fichier);
    }
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    } catch (Exception e) {
      throw new ParametresException("Fichier de parametres illisible : " + fichier
          + " : " + e.getMessage());
    }
  }

  public String litParametre(String chemin) throws ParametresException {
    try {
      Node noeud = (Node) XPathFactory.newInstance().newXPath()
          .evaluate(chemin, document, XPathConstants.NODE);
      return noeud == null ? null : noeud.getTextContent();
    } catch (XPathExpressionException e) {
      throw new ParametresException("Chemin de parametre invalide : " + chemin);
    }
  }
}
