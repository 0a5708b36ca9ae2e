package i2.application.banco.http.upload;

import java.io.File;

/**
 * Holds one stored upload. For a file field sent without a file, every field is null.
 */
class UploadedFile
{
    private String dir;
    private String filename;
    private String original;
  private String type;

    /**
     * Constructeur avec paramètres initiaux
     *
     * @param dir le répertoire ou se trouve le fichier
     * @param filename le nom du fichier dans le répertoire
     * @param original le nom original du fichier sur le poste client
     * @param type le type du fichier
     *
     */
    public UploadedFile(String dir, String filename, String original, String type)
    {
        this.dir = dir;
        this.filename = filename;
        this.original = original;
        this.type = type;
    }

    /**
     * Retourne le type du fichier
     *
     * @return le type du fichier
     */
    public String getContentType()
    {
        return type;
    }

    /**
     * Retourne le nom réel du fichier sur le système.
     *
     * @return le nom du fichier sur le système
     */
    public String getFilesystemName()
    {
        return filename;
    }

    /**
     * Retourne le nom original du fichier sur le système du client.
     *
     * @return le nom d'origine du fichier sur le système du client
     */
    public String getOriginalFileName()
    {
      return original;
    }

    /**
     * Construit le chemin complet du fichier.
     *
     * @return File avec le chemin complet
     */
    public File getFile()
    {
        // Example: dir "/tmp" and filename "a.txt" give "/tmp/a.txt" on a system whose separator
        // is "/".
        if (dir == null || filename == null)
            return null;
        else
            return new File(dir + File.separator + filename);
    }

    /**
     * Retourne la taille en bytes du fichier
     *
     * @return taille en octets du fichier
     */
    public long getSize()
    {
        File f = getFile();
        // 0 when there is no file, not -1 as in MultipartRequest.getFileSize.
        return f == null ? 0 : f.length();
    }

    /**
     * Retourne le suffixe du nom de fichier.
     *
     * @return le suffixe du nom de fichier
     */
    public String getFileExtension()
    {
        String extension = "";
        int i=0; // position du dernier point dans le nom du fichier
        // Null for an entry without a file or with an empty stored name.
        if ( getFile() == null || filename.length() == 0 )
        {
            return null;
        }
        // The last dot is used: "a.tar.gz" gives "gz". With no dot the result is "", and "a." also
        // gives "".
        i = filename.lastIndexOf(".");
        if ( i!= -1 )
        {
            extension = filename.substring(i+1 );
        }
        return extension ;
    }

    /**
     * Retourne le type Mime du fichier.
     *
     * @return le type Mime du fichier
     */
    public String getTypeMIME()
    {
        String typeMIME = "";
        int i=0;               // position du slash dans le type du fichier

        if ( type == null )
        {
            return null ;
        }

        // "image/png" gives "image"; a type without a slash is returned whole.
        i = type.indexOf("/");
        if ( i != -1 )
        {
          typeMIME = type.substring(0,i);
        }
        else
        {
          typeMIME = type;
        }

        return typeMIME ;
    }

    /**
     * Retourne le sous-type Mime du fichier.
     *
     * @return le sous-type Mime du fichier
     */
    public String getSubTypeMIME()
    {
        String subTypeMIME = "";
        int i=0;               // position suivant le slash dans le type du fichier

        if ( type == null )
            return null ;


        //récuperer le sous-type
        i = type.indexOf("/")+1;

        if ( i != 0 )
        {
            int end;
            end = type.length() ;
            subTypeMIME = type.substring(i, end );
        }
        else
        {
            subTypeMIME = type;
        }

        return subTypeMIME;
    }

    /**
     * Only the directory changes; getFile then combines it with the same file name.
     */
    public void setDir(String dir)
    {
        this.dir=dir;
    }

    public void setFilename(String filename)
    {
      this.filename=filename;
    }
}
