package i2.application.banco.http.upload.filter;

/**
 * Représente une pièce jointe rejetée
 */

public class DeniedFile
{

  private String fileName;
  private String information;

  /**
   * Being private, this constructor makes every instance go through the public one, so both values
   * are set together.
   */
  private DeniedFile() {};
  
  /**
   * Construit l'information d'une pièce jointe rejetée
   * 
   * @param fileName
   *          le nom du fichier lié à la pièce jointe
   * @param information
   *          information complémentaire sur le rejet de la pièce jointe
   */
  public DeniedFile(String fileName, String information)
  {
    // Both values are stored as given, and null is accepted.
    this.fileName = fileName;
    this.information = information;
  }

  /**
   * Retourne le nom du fichier rejeté
   * 
   * @return le nom complet du fichier
   */
  public String getFileName()
  {
    return fileName;
  }
  
  /**
   * Retourne la raison du rejet de la pièce jointe
   * 
   * @return la raison du rejet de la pièce jointe
   */
  public String getInformation()
  {
    return information;
  }
}
