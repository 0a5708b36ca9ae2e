package i2.application.banco.http.upload.filter;

import com.oreilly.servlet.multipart.FilePart;

/**
 * Gère les restriction de type des pièces jointes reçues <br>
 * Les filtres sont définis sur le type de la pièce selon son extension
 * (ex. doc, jpg, txt) précédée de "-" ou de "+" pour exclure ou inclure
 * 
 */
public class BasicUploadFilter implements UploadFilter
{
  private String extensions;

  /**
   * Construit le filtre d'upload
   * 
   * @param extensions
   *          liste des formats autorisés ou exclus, exprimés sous la forme
   *          -doc|txt|jpg ou +xls|ods. Obligatoire.
   */
  public BasicUploadFilter(String extensions)
  {
    // The list is required: a null or one-character list is refused like a list that does not
    // start with '+' (include) or '-' (exclude).
    if (extensions == null || extensions.length() < 2)
    {
      throw new IllegalArgumentException("Format de filtre incorrect");
    }
    else if (extensions.charAt(0) != '+' && extensions.charAt(0) != '-')
    {
      throw new IllegalArgumentException("Format de filtre incorrect");
    }
    this.extensions = extensions;
  }

  /**
   * Contrôle si un fichier déposé est autorisé selon les types déclarés au
   * constructeur
   * 
   * @param filePart
   *          la pièce jointe reçue
   * @return null si le fichier est accepté, une information sur la raison du
   *         rejet si le fichier est refusé
   */
  public String fileDenied(FilePart filePart)
  {
    // le retour de la méthode
    String reponse = null;
    // récupère l'extension du fichier reçu
    String suffixFichier = "|" + getFileExtension(filePart.getFileName()) + "|";
    // prépare l'encadrement de la liste des extensions désignées
    String suffixes = "|" + extensions.substring(1) + "|";

    // Both sides are framed with '|' so only whole entries match, and case counts. For example,
    // "+doc|txt" gives "|doc|txt|", so neither "a.docx" ("|docx|") nor "A.DOC" matches. The
    // constructor allows only '+' or '-' here, so exactly one branch applies.
    if (extensions.charAt(0) == '+')
    {
      // l'utilisateur exige une liste de types et le fichier s'y trouve-t-il ?
      if (suffixes.lastIndexOf(suffixFichier) == -1)
      {
        reponse = "extension non conforme au filtre en inclusion";
      }
    }
    if (extensions.charAt(0) == '-')
    {
      // l'utilisateur exclut des types et le fichier s'y trouve-t-il ?
      if (suffixes.lastIndexOf(suffixFichier) != -1)
      {
        reponse = "extension non conforme au filtre en exclusion";
      }
    }

    // Null means the file is accepted.
    return reponse;
  }

  /**
   * Retourne l'extension du nom de fichier (sans le point), une chaîne vide si
   * le nom ne contient pas de point, null si le nom est absent ou vide
   * 
   */

  private String getFileExtension(String name)
  {
    // Starting from an empty string means a name without a dot yields "", which matches only an
    // empty entry such as the one in "+doc||txt".
    String extension = "";
    int point = 0;

    if (name == null || name.length() == 0)
    {
      extension = null;
    }
    else
    {
      // isole l'extension après le dernier point
      point = name.lastIndexOf(".");
      if (point != -1)
      {
        // Only the text after the last dot counts: "a.tar.gz" gives "gz" and "notes." gives "".
        extension = name.substring(point + 1);
      }
    }
    return extension;
  }

}
