package i2.application.banco.http.upload.filter;

import com.oreilly.servlet.multipart.FilePart;

/**
 * Contrôle si une pièce jointe peut être acceptée
 * 
 */
public interface UploadFilter
{

  /**
   * Contrôle si un fichier déposé est autorisé
   * 
   * @param filePart
   *          la pièce jointe reçue
   * @return null si le fichier est accepté, une information sur la raison du
   *         rejet si le fichier est refusé
   */
  String fileDenied(FilePart filePart);
}
