package i2.application.banco.messagerie.filtre;

import i2.application.banco.messagerie.CopieMessagesException;

import javax.mail.search.OrTerm;
import javax.mail.search.SubjectTerm;

/**
 * Filtre pour gérer une recherche de message suivant l'objet de ceux-ci, c'est à dire le champ SUBJECT.<br>
 * Voir la description de la classe abstraite <code>FiltreMessages</code> pour connaitre les options de créations du filtre.
 */
public class FiltreMessagesSujet extends FiltreMessages {

    /**
     * Constructeur avec la donnée d'une chaine de caractères simple (qui sera utilisée comme filtre)
     */
    public FiltreMessagesSujet(String critere, boolean inclusion) throws CopieMessagesException {
        super (critere, inclusion);
    }

    /**
     * Constructeur avec la donnée d'un tableau de critères
     */
    public FiltreMessagesSujet(String[] critere, boolean inclusion) throws CopieMessagesException {
        super (critere, inclusion);
    }

    /**
     * Créé le filtre en fonction des critères
     */
    protected void creerFiltre() throws CopieMessagesException {
        // ouhouh pas bon
        if (criteres == null || criteres.length == 0) {
            throw new CopieMessagesException("filtre invalide (nul ou vide)");
        }
        // suivant le nombre de critères on fait un ou une table de filtre
        if (criteres.length == 1) {
            // on a un filtre seul : tout va bien
            filtre = new SubjectTerm(criteres[0]);
        } else {
            // on a plusieurs critères, on doit faire un tableau de filtres du même type que celui à appliquer
            SubjectTerm[] tabRst = new SubjectTerm[criteres.length];
            // Each criterion becomes one SubjectTerm joined by OR, so a message matches when its
            // subject contains any of them as a substring, compared without case.
            for (int i = 0; i < criteres.length; i++) {
                // Criteria are not trimmed here, so a leading or trailing space must also appear
                // in the subject.
                tabRst[i] = new SubjectTerm(criteres[i]);
            }
            // et ben voilà, on a notre filtre
            filtre = new OrTerm(tabRst);
        }
    }
}
