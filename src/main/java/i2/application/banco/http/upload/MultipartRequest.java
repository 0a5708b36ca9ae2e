package i2.application.banco.http.upload;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.FileRenamePolicy;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import i2.application.banco.http.upload.filter.DeniedFile;
import i2.application.banco.http.upload.filter.UploadFilter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * MultipartRequest conserve les éléments essentiels d'une requête
 * issue de la méthode POST et encodée dans le type
 * "multipart/form-data"
 *
 * Le constructeur aide à la récupération des fichiers uploadés
 *
 */
public class MultipartRequest
{
    /**
     * 1024 * 1024 = 1,048,576 bytes, used when no size limit is passed in.
     */
    private static final int DEFAULT_MAX_POST_SIZE = 1024 * 1024;     // 1 Mo

    private UploadFilter filtre;

    /**
     * All three tables are keyed by form field name. A name absent from a table makes the matching
     * getters return null, or -1 for getFileSize.
     */
    protected Hashtable parameters = new Hashtable(); // String -> Vector de String
    protected Hashtable files = new Hashtable();      // String -> UploadedFile
    protected Hashtable denied = new Hashtable();     // String -> DeniedFile

    /**
     * Construit un objet MultipartRequest avec la taille maximale
     * par défaut.
     *
     * @param request : la requête
     * @param saveDirectory : le répertoire où sauvegarder les fichiers
     * envoyés
     * @exception IOException problème d'entrée/sortie
     * @exception IllegalArgumentException repertoire non trouvé
     * @exception UploadException taille maximale atteinte
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory)
        throws  IllegalArgumentException, IOException,
        UploadException
    {
        this(request, saveDirectory, DEFAULT_MAX_POST_SIZE);
    }

    /**
     * Construit un objet req avec la taille maxSize définie.
     *
     * @param request : la requête
     * @param saveDirectory : le répertoire où sauvegarder les fichiers
     * envoyés
     * @param maxPostSize : la taille maximale autorisée (en octets)
     * @exception IOException problème d'entrée/sortie
     * @exception UploadException taille maximale atteinte
     * @exception IllegalArgumentException voir constructeur ci-dessus
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory, int maxPostSize)
        throws IllegalArgumentException, IOException, UploadException
    {
        this(request, saveDirectory, maxPostSize, null, null);
    }

    /**
     * Construit un objet MultipartRequest avec la taille maximale
     * par défaut
     * avec le encoding précisé
     *
     * Provoquer les mêmes exceptions que le constructeur (4 arguments)
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory,
                            String encoding)
        throws IllegalArgumentException, IOException, UploadException
    {
        this(request, saveDirectory, DEFAULT_MAX_POST_SIZE, encoding, null);
    }

    /**
     * Construit un objet MultipartRequest avec la taille maximale et le
     * repertoire precise
     * avec la mise a jour du ddrapeau de nommage des fichiers
     *
     * Exceptions identiques aux autres constructeurs
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory,
                            int maxPostSize, FileRenamePolicy policy)
        throws IllegalArgumentException, IOException, UploadException
    {
        this(request, saveDirectory, maxPostSize, null,policy);
    }

    /**
     * Construit un objet MultipartRequest avec la taille maximale
     * avec le encoding précisé
     *
     * Provoquer les mêmes exceptions que le constructeur (4 arguments)
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory,
                            int maxPostSize, String encoding)
        throws IllegalArgumentException, IOException, UploadException
    {
        this(request, saveDirectory, maxPostSize, encoding, null);
    }

    /**
     * Construit un objet MultipartRequest avec la taille maximale
     * avec le encoding et la régle de renommage précisés
     *
     * Provoquer les mêmes exceptions que le constructeur (4 arguments)
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory,
                            int maxPostSize, String encoding, FileRenamePolicy policy)
        throws IllegalArgumentException, IOException, UploadException
    {
        this(request, saveDirectory, maxPostSize, encoding, policy, null);
    }

    /**
     * Construit un objet MultipartRequest avec la taille maximale
     * avec le encoding , la régle de renommage et le filtre précisés
     *
     * Provoquer les mêmes exceptions que le constructeur (4 arguments)
     */
    public MultipartRequest(HttpServletRequest request, String saveDirectory,
                            int maxPostSize, String encoding, FileRenamePolicy policy,
                            UploadFilter filtre)
        throws IllegalArgumentException, IOException, UploadException
    {
        if (request == null)
            throw new IllegalArgumentException("la requête ne peut être nulle");
        if (saveDirectory == null)
            throw new IllegalArgumentException("le répertoire ne peut être nul");
        // A limit of zero or below is rejected before anything is read from the request.
        if (maxPostSize <= 0) {
            throw new IllegalArgumentException(
                "la taille maximale doit être positive");
    }

  // getContentLength returns -1 when the length is unknown, so this only rejects declared lengths
  // over the limit. It runs before the directory checks, so an oversized request reports
  // ERR_TAILLE_MAX even if the directory is also wrong.
  if(request.getContentLength() > maxPostSize)
    throw new UploadException("Taille maximale atteinte", UploadException.ERR_TAILLE_MAX);

    // Vérifier que le saveDirectory est réellement une directory
    // et que l'on a les droits d'écriture
    File dir = new File(saveDirectory);
    // Both directory failures surface as UploadException with ERR_REPERTOIRE.
    if (!dir.isDirectory())
        throw new UploadException("Répertoire incorrect: " + saveDirectory, UploadException.ERR_REPERTOIRE);

    if (!dir.canWrite())
        throw new UploadException("Ecriture refusée: " + saveDirectory,UploadException.ERR_REPERTOIRE);

    // Sauvegarder le filtre
    this.filtre = filtre;

    // Parser la requete et essayer d'obtenir les données des parts
    MultipartParser parser = new MultipartParser(request, maxPostSize);
    // With a null encoding the parser keeps its own default.
    if(encoding != null)
      parser.setEncoding(encoding);
    Part part;
    // Parts are handled in the order they arrive in the body; the loop ends when readNextPart
    // returns null.
    while ((part = parser.readNextPart()) != null)
        {
            String name = part.getName();
            if (part.isParam())
            {
                // Obtenir la part et le nom du paramètre
                ParamPart paramPart = (ParamPart) part;
                String value = paramPart.getStringValue();

                // Créer ou récupérer un vecteur pour les valeurs
                Vector existingValues = (Vector)parameters.get(name);
                if (existingValues == null)
                {
                    existingValues = new Vector();
                    parameters.put(name, existingValues);
                }

                // Ajouter tout simplement la nouvelle valeur au court du
                // vecteur
                existingValues.addElement(value);
            }
            else if (part.isFile())
            {
                // Obtenir la part et le nom original du fichier
                FilePart filePart = (FilePart) part;
                // The client file name is read before writeTo, because the rename policy can
                // change what getFileName returns afterwards.
                String originalFileName = filePart.getFileName();

                // Si l'on a un fichier que l'on accepte réellement
                String raison = fileDenied(filePart);
                // The filter runs before writeTo, so a refused file is never written to the
                // directory.
                if (raison == null)
                {
                    // Enregistrer le fichier(s) (les part vides ne feront rien)
                    if (originalFileName != null)
                    {
                        // Préciser la nouvelle part au filtre de renommage
                        filePart.setRenamePolicy(policy);
                        filePart.writeTo(dir);

                        // Obtenir le nom réel du fichier quand il a été rangé
                        String fileName = filePart.getFileName();
                        // The UploadedFile records the stored name and the client name separately.
                        // With no renaming they are equal.
                        UploadedFile uf = new UploadedFile(dir.toString(),fileName, originalFileName,
                                        filePart.getContentType());

                        // Déposer le UpoadedFile pour ce nom de paramètre
                        files.put(name,uf);
                    }
                    else
                    {
                        // A file field sent without a file name is still recorded, with every
                        // attribute null. Its name appears in getFileNames, but getFile returns
                        // null and getFileSize returns -1.
                        UploadedFile uf = new UploadedFile(null,null,null,null);
                        files.put(name,uf);
                    }
                }
                else
                {
                    // Fichier refusé par le filtre, le mettre dans la table des refus
                    denied.put(name, new DeniedFile(originalFileName, raison));
                }
            }
        }
    }

    /**
     * Obtient une énumération des noms de tous les paramètres.
     *
     * @return les noms de tous les paramètres sous forme d'une énumération de String (ou vide si aucun)
     */
    public Enumeration getParameterNames()
    {
        // Hashtable key order is unspecified; callers should not rely on form order.
        return parameters.keys();
    }

    /**
     * Obtient une énumération des noms de tous les fichiers du formulaire.
     *
     * @return les noms de tous les paramètres sous forme d'une énumération de String (ou vide si aucun)
     */
    public Enumeration getFileNames()
    {
        return files.keys();
    }

    /**
     * Obtient une énumération des noms des fichiers rejetés par filtre du formulaire.
     *
     * @return les noms de tous les paramètres sous forme d'une énumération de String (ou vide si aucun)
     */
    public Enumeration getDeniedNames()
    {
        return denied.keys();
    }

    /**
     * Obtient la valeur d'un paramètre donné ou <code>null</code> si
     * le paramètre n'existe pas.
     *
     * Note : vérifier l'existence du paramètre après son nom
     * avec l'utilisation de getParameterNames dans un paramètre de type MultipartRequest
     *
     * @param name : le nom du paramètre dont on veut extraire la valeur
     * @param delimiter : le délimiteur de paramètre
     * @return value : la valeur du paramètre
     */
    public String getParameter(String name, String delimiter)
    {
        try
        {
            Vector values = (Vector) parameters.get(name);
            if (values == null || values.size() == 0)
            {
                return null;
            }
            else
            {
                // Récuperer la dernière valeur
                return (String) values.elementAt(values.size()-1);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null name, yields null just like a missing parameter.
            return null;
        }
    }

    /**
     * Same lookup as the two-argument form: returns the last value sent for name.
     */
    public String getParameter(String name)
    {
      return getParameter(name,",");
    }

    /**
     * Obtient les valeurs de tous les paramètres en forme de
     * tableau, ou <code>null</code> si le paramètre n'existe pas.
     *
     * @param name : le nom du paramètre
     * @return les valeurs de ce paramètre
     */
    public String[] getParameterValues(String name)
    {
        try
        {
            Vector values = (Vector) parameters.get(name);
            if (values == null || values.size() == 0)
            {
                return null;
            }
            // The result is a fresh array, so changing it leaves the stored values untouched.
            String[] valuesArray = new String[values.size()];
            values.copyInto(valuesArray);
            return valuesArray;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient le nom enregistré pour le parametre comme
     * il a été enregistré sur le système, ou <code>null</code>
     * si le parametre n'existe pas.
     *
     * @param name : le nom du fichier
     * @return le nom de fichier enregistré sur le système
     */
    public String getFilesystemName(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            // A missing name leads to a NullPointerException, which is caught below and turned
            // into null. An empty file field also yields null.
            return file.getFilesystemName();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient le nom d'origine du fichier pour un nom de parametre.
     * Peut être nul si le fichier est vide.
     *
     * La valeur retournée n'existe pas forcément sur le système
     * elle peut ne pas être un ajustement correct
     * Utiliser getFileSystemName (Nom de parametre) pour le nom du
     * fichier sur le système
     *
     * @param name Le nom à sauvegarder le fichier
     * @return le nom du ficher d'origine ou null
     */
    public String getOriginalFileName(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getOriginalFileName();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient le "Content-Type de part" du fichier téléchargé, ou <code>null</code>
     * si le paramètre n'existe pas. La valeur retournée peut être correcte ou non.
     *
     * @param name : le nom du paramètre du fichier
     * @return le "Content-Type de part" du fichier
     */
    public String getContentType(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getContentType();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient un objet File pour le nom de parametre, ou
     * <code>null</code> si le parametre n'existe pas.
     *
     * @param name : le nom du paramètre du fichier
     * @return une File pour ce paramètre
     */
    public File getFile(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            // Null both when the name is missing and when the field was sent without a file.
            return file.getFile();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient un objet DeniedFile pour le nom de parametre, ou
     * <code>null</code> si le parametre n'existe pas.
     * Utile pour obtenir le nom d'origine d'un fichier rejeté.
     *
     * @param name : le nom du paramètre du fichier
     * @return un DeniedFile pour ce paramètre
     */
    public DeniedFile getDeniedFile(String name)
    {
        try
        {
            // Hashtable.get throws on a null key; that case also ends up as null.
            return (DeniedFile) denied.get(name);
        }
        catch (Exception e)
        {

            return null;
        }
    }

    /**
     * Obtenir la taille du fichier pour un nom de paramètre,
     * ou <code>-1</code> si le paramètre n'existe pas ou si
     * erreur.
     *
     * @param name : le nom du paramètre du fichier
     * @return la taille
     */
    public long getFileSize(String name)
    {
        try
        {
            File f = getFile(name);
            // File.length returns 0 for a file that no longer exists, so 0 does not prove an empty
            // upload.
            return f.length();
        }
        catch (Exception e)
        {
            // Reached when getFile returned null, that is for a missing name or an empty file
            // field.
            return -1;
        }
    }

    /**
     * Obtient le suffixe du fichier pour un nom de paramètre, ou
     * renvoie <code>null</code> si le paramètre n'existe pas ou si erreur.
     *
     * @param name : le nom du paramètre du fichier
     * @return l'extension du nom du fichier
     */
    public String getFileExtension(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getFileExtension();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient le "type MIME" du fichier pour un nom de paramètre,
     * ou retourne <code>null</code> si le parametre n'existe pas ou si
     * erreur.
     *
     * @param name : le nom du paramètre du fichier
     * @return le type MIME
     */
    public String getFileTypeMIME(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getTypeMIME();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Obtient le "sous-type MIME" du fichier pour un nom de paramètre, ou retourne
     * <code>null</code> si le parametre n'existe pas.
     *
     * @param name : le nom du paramètre du fichier
     * @return le sous-type MIME
     */
    public String getFileSubTypeMIME(String name)
    {
        try
        {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getSubTypeMIME();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Enregistre un fichier sous le nom newName.
     *
     * @param name : le nom du paramètre du fichier
     * @param newName : le nom réel du fichier sur le système
     */
    public void saveFileAs(String name, String newName)
        throws IllegalArgumentException, IOException
    {
        if (name == null || name.length() == 0 || newName == null || newName.length() == 0)
        {
            throw new  IllegalArgumentException("Informations incomplètes");
        }

        // Rejecting "..", "/" and "\\" keeps newName a single name, so the renamed file stays in
        // the directory of the current one.
        if( newName.lastIndexOf("..") != -1 ||
            newName.lastIndexOf("/")  != -1 ||
            newName.lastIndexOf("\\") != -1   )
        {
            throw new  IllegalArgumentException("Nom de fichier incorrect");
        }

        try
        {
            File file = getFile(name);
            // The new path is built from the current file's parent, not from the directory given
            // to the constructor, so it follows an earlier saveAllFiles.
            String newFileName = file.getParent() + File.separator + newName;
            if (!file.renameTo(new File(newFileName)))
                throw new IOException("Impossible de créer le nouveau fichier" + newFileName);

            //Mettre à jour l'UploadedFile (le nom est relatif à son répertoire)
            UploadedFile uf = (UploadedFile) files.get(name);
            // The entry is updated only after the rename succeeded, so a failed rename leaves it
            // pointing at the old name.
            uf.setFilename(newName);
        }
        catch (Exception e)
        {
            // Every failure, including an unknown name, is rethrown as IOException carrying only
            // the original message.
            throw new IOException( e.getMessage() ) ;
        }
    }

    /**
     * Enregistre en local les fichiers du formulaire dans un
     * nouveau répertoire ou dans le meme.
     *
     * @param dir > le nom du dossier ou aller les fichiers
     */
    public void saveAllFiles(String dir)
        throws IOException, IllegalArgumentException
    {
        // Vérifie les arguments
        if( dir == null || dir.length() == 0)
        {
            throw new IllegalArgumentException("Répertoire non précisé");
        }

        File directory = new File(dir);

        // Files keep their current names in the target directory. Files moved before a failure
        // stay moved and their entries already point to dir.
        if( !(directory.isDirectory() && directory.exists()) )
        {
            throw new IllegalArgumentException("Répertoire non trouvé");
        }

        Enumeration allfiles = getFileNames();

        try
        {
            //Transfère les fichiers
            while ( allfiles.hasMoreElements() )
            {
                //Récupère le fichier suivant
                String name = (String)allfiles.nextElement() ;
                File f = getFile(name);
                // Un champ fichier vide n'a pas de fichier à déplacer
                if (f == null)
                    continue;

                // Déplace le fichier au nouvel emplacement
                if (!f.renameTo(new File(dir + File.separator + f.getName())))
                    throw new IOException("Impossible de déplacer le fichier" + f.getName());

                //Mettre à jour l'UploadedFile
                UploadedFile uf = (UploadedFile) files.get(name);
                // Only the directory changes; the stored file name is kept.
                uf.setDir(dir);
            }
        }
        catch (Exception e)
        {
            throw new IOException( e.getMessage() ) ;
        }
    }

    /**
     * Efface un fichier téléchargé
     *
     * @param name : le nom du paramètre du fichier
     */
    public void deleteFile(String name)
        throws IOException
    {
        try
        {
            File f = getFile(name);
            // An empty file field has no File, so nothing is deleted and its entry stays in the
            // table.
            if (f != null)
                if (!f.delete())
                    throw new IOException("Impossible de supprimer le fichier" + f.getName());
                else
                    files.remove(name);
        }
        catch (Exception e)
        {
            throw new IOException( e.getMessage() ) ;
        }
    }

    public void deleteAllFiles()
        throws IOException
    {
        Enumeration allfiles = getFileNames();

        try
        {
            //Supprime les fichiers
            while ( allfiles.hasMoreElements() )
            {
                String name = (String)allfiles.nextElement();
                // Each name goes through deleteFile, so the first failure stops the loop and
                // earlier deletions are kept.
                deleteFile(name);
            }
        }
        catch (Exception e)
        {
            throw new IOException( e.getMessage() ) ;
        }

    }
    // Applique le filtre, s'il y en a un, à la part fichier et retourne la raison
    // du refus s'il est refusé, null sinon
    private String fileDenied(FilePart part)
    {
        // Without a filter every file is accepted.
        if (filtre == null)
        {
            // Rien dans le filtre , rien n'est refusé
            return null;
        }

        // The filter returns the refusal reason, or null to accept the part.
        return filtre.fileDenied(part);
    }


    /**
     * Retourne le nombre de fichiers rejetés
     * @return Le nombre de fichiers refusés
     *
     */
    public int countDeniedFiles()
    {
        // Counts distinct field names, since a repeated name overwrites its earlier refusal.
        return denied.size();
    }

}
