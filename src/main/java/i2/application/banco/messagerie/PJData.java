package i2.application.banco.messagerie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Représente la donnée d'une pièce jointe : son nom (filename), ses données (bytes), son type MIME, et sa taille.
 */
public class PJData {

    /** l'identifiant de la PJ */
    private String id;
    /** le tableau d'octets représentant les données */
    private byte[] donnees;
    /** la taille du fichier */
    private int taille;
    /** la déclination mime */
    private String mime;
    /** le nom de la PJ (son filename) */
    private String nom;
    /** l'ID du message */
    private String idMessage;

    /**
     * Donne l'ID de la PJ dans la base en chaine.
     * @return l'identifiant en chaine
     */
    public String getId() {
        return id;
    }

    /**
     * Pose l'ID de la PJ dans la base.
     * @param longId l'identifiant en chaine
     */
    public void setId(String longId) {
        this.id = longId;
    }

    /**
     * Donne les données binaires liés à la PJ.
     * @return un inputstream sur le tableau d'octet des données binaires de la PJ
     */
    public InputStream getDonnees() {
        // Each call wraps the same array in a fresh stream, so the data can be read any number of
        // times. Null means no data has been set.
        if (donnees == null) return null;
        else return new ByteArrayInputStream(donnees);
    }

    /**
     * Donne directement les données du fichier PJ.
     * @return un tableau d'octets pour représenter la PJ
     */
    public byte[] getDonneesByte() {
        // This returns the stored array itself, so writing into it changes the attachment.
        return donnees;
    }

    /**
     * Définit les données du fichier PJ.
     * @param is l'inputstream qui contient les données
     * @throws IOException si une E/S s'est produite
     */
    public void setDonnees(InputStream is) throws IOException {
        // la première étape est de récupérer les données...
        // et on doit gérer une sortie de données
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stream is read in 4096-byte chunks until its end. The caller's stream is left open,
        // and taille is not updated, so it must be set separately.
        byte[] buffer = new byte[4096];
        int nb_octets = -1;
        while ((nb_octets = is.read(buffer)) != -1) {
            baos.write(buffer, 0, nb_octets);
        }
        donnees = baos.toByteArray();
        baos.close();
    }

    /**
     * Définit les données du fichier PJ.
     * @param b le tableau d'octets représentant les données du fichier PJ
     */
    public void setDonnees(byte[] b) {
        // The array is kept by reference, not copied, and taille is not derived from it.
        donnees = b;
    }

    /**
     * Donne le type MIME du fichier PJ.
     * @return la chaine du type mime
     */
    public String getMime() {
        return mime;
    }

    /**
     * Pose le type MIME de la PJ.
     * @param mime le type MIME du fichier de la PJ.
     */
    public void setMime(String mime) {
        this.mime = mime;
    }

    /**
     * Donne la taille du fichier représentant les données de la PJ.
     * @return la taille du fichier de la PJ
     */
    public int getTaille() {
        return taille;
    }

    /**
     * Définit la taille du fichier de la PJ.
     * @param taille la taille du fichier
     */
    public void setTaille(int taille) {
        this.taille = taille;
    }

    /**
     * Donne le nom du fichier PJ. Ce nom ne correspond pas forcément au filename sur le serveur de messagerie.
     * @return la chaine décrivant le nom du fichier PJ
     */
    public String getNom() {
        return nom;
    }

    /**
     * Pose le nom du fichier PJ.
     * @param nom la chaine liée au fichier.
     */
    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setIdMessage(String idMsg) {
        idMessage = idMsg;
    }

    public String getIdMessage() {
        return idMessage;
    }

}
