package i2.application.banco.messagerie.filtre;

import i2.application.banco.messagerie.CopieMessagesException;

import javax.mail.search.NotTerm;
import javax.mail.search.SearchTerm;

/**
 * Permet de constituer un filtre de messages suivant un critère de ceux ci (autrement appelés messages). <br>
 * La base est le destinataire (champ To du message), l'objet (champ subject), ou l'émetteur (champ From).
 */
public abstract class FiltreMessages {

    /** le filtre ainsi construit */
    protected SearchTerm filtre;
    /** les critères qui doivent être vérifiés */
    protected String[] criteres;
    /** le type de filtre : include/exclude */
    protected boolean inclusion;

    /**
     * Constructeur avec la donnée d'un critère (String)
     * @param monCritere le critère représentée par une chaine de caractères
     * @param inclusion true pour une inclusion (le filtre au critère doit être vérifié), false pour une exclusion
     * @throws CopieMessagesException si une anomalie a été détecté lors de la constitution du filtre et/ou des critères.
     */
    public FiltreMessages(String monCritere, boolean inclusion) throws CopieMessagesException {
        // A single criterion must be non-empty. The array form checks only the array's length, not
        // its elements.
        if (monCritere == null || monCritere.length() == 0) {
            throw new CopieMessagesException("filtre invalide (nul ou vide)");
        }
        this.inclusion = inclusion;
        // met le critère
        criteres = new String[1];
        criteres[0] = monCritere;
        // creerFiltre runs from this constructor, before any subclass field initializers, so an
        // implementation can rely only on criteres and inclusion. completerFiltre must come second
        // because it wraps the term that creerFiltre built.
        creerFiltre();
        completerFiltre();
    }

    /**
     * Constructeur avec un tableau de critères : 1..n
     * @param lesCriteres le tableau de critères qui doivent être vérifiés
     * @param inclusion true pour une inclusion (le filtre "not" n'est pas pris en compte), false pour une exclusion (qui sera "inlclusionTERM(NOT(CRITERE))"
     * @throws CopieMessagesException si une anomalie a été détecté lors de la constitution du filtre et/ou des critères
     */
    public FiltreMessages(String[] lesCriteres, boolean inclusion) throws CopieMessagesException {
        if (lesCriteres == null || lesCriteres.length == 0) {
            throw new CopieMessagesException("filtre invalide (nul ou vide)");
        }
        this.inclusion = inclusion;
        // The caller's array is kept, not copied, and changing it later does not rebuild filtre.
        criteres = lesCriteres;
        creerFiltre();
        completerFiltre();
    }

    /**
     * Donne le filtre ainsi constitué.
     * @return le filtre (peut être null... dans un cas très très très "bizarre" !!)
     */
    public SearchTerm getFiltre() {
        return filtre;
    }

    /**
     * Peut être surchargé mais la surcharge doit absolument faire un appel au parent (éxecuté bien entendu après)
     */
    protected void completerFiltre() {
        // en cas d'exclusion, on inverse le filtre
        if (filtre != null) {
            // The negation wraps the whole term. With criteria {"a","b"} and inclusion false, the
            // filter is NOT(a OR b), which matches only messages that satisfy neither.
            if (!inclusion) filtre = new NotTerm(filtre);
        }
    }

    /** Gère la constitution du filtre au moyen des critères. */
    protected abstract void creerFiltre() throws CopieMessagesException;
}
