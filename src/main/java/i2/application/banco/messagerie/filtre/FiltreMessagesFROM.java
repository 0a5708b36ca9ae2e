package i2.application.banco.messagerie.filtre;

import i2.application.banco.messagerie.CopieMessagesException;

import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;

/**
 * Filtre pour gérer une recherche de message suivant l'émetteur (champ FROM du message).<br>
 * Voir la description de la classe abstraite <code>FiltreMessages</code> pour connaitre les options de créations du filtre.
 */
public class FiltreMessagesFROM extends FiltreMessages {

    /**
     * Constructeur avec la donnée d'une chaine de caractères simple (qui sera utilisée comme filtre)
     */
    public FiltreMessagesFROM(String critere, boolean inclusion) throws CopieMessagesException {
        super (critere, inclusion);
    }

    /**
     * Constructeur avec la donnée d'un tableau de critères
     */
    public FiltreMessagesFROM(String[] critere, boolean inclusion) throws CopieMessagesException {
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
            filtre = new FromStringTerm(criteres[0]);
        } else {
            // on a plusieurs émetteurs, on doit faire un tableau de filtres du même type que celui à appliquer
            FromStringTerm[] tabRst = new FromStringTerm[criteres.length];
            // Each criterion becomes one FromStringTerm joined by OR, so a message matches when
            // its sender contains any of them as a substring, compared without case.
            for (int i = 0; i < criteres.length; i++) {
                // Criteria are used as given, without trimming, so surrounding spaces are part of
                // the pattern.
                tabRst[i] = new FromStringTerm(criteres[i]);
            }
            // et ben voilà, on a notre filtre
            filtre = new OrTerm(tabRst);
        }
    }
}
