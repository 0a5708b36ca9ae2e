package i2.application.banco.messagerie.filtre;

import i2.application.banco.messagerie.CopieMessagesException;

import javax.mail.Message;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;

/**
 * Filtre pour gérer une recherche de message suivant le destinataire "cc" de ceux-ci.<br>
 * Voir la description de la classe abstraite <code>FiltreMessages</code> pour connaitre les options de créations du filtre.
 */
public class FiltreMessagesCC extends FiltreMessages {

    /**
     * Constructeur avec la donnée d'une chaine de caractères simple (qui sera utilisée comme filtre)
     */
    public FiltreMessagesCC(String critere, boolean inclusion) throws CopieMessagesException {
        super(critere, inclusion);
    }

    /**
     * Constructeur avec la donnée d'un tableau de critères
     */
    public FiltreMessagesCC(String[] critere, boolean inclusion) throws CopieMessagesException {
        super(critere, inclusion);
    }

    /**
     * Créé le filtre en fonction des critères
     */
    protected void creerFiltre() throws CopieMessagesException {
        // ouhouh pas bon
        if (criteres == null || criteres.length == 0) {
            throw new CopieMessagesException("Filtre invalide (nul ou vide)");
        }
        // suivant le nombre de critères on fait un ou une table de filtre
        if (criteres.length == 1) {
            // on a un filtre seul : tout va bien
            filtre = new RecipientStringTerm(Message.RecipientType.CC, criteres[0].trim());
        } else {
            // on a plusieurs destinataires, on doit faire un tableau de filtres du même type que celui à appliquer
            RecipientStringTerm[] tabRst = new RecipientStringTerm[criteres.length];
            // The terms are joined by OR: a message matches when any one of its CC addresses
            // contains any criterion as a substring, compared without case.
            for (int i = 0; i < criteres.length; i++) {
                tabRst[i] = new RecipientStringTerm(Message.RecipientType.CC, criteres[i].trim());
            }
            // et ben voilà, on a notre filtre
            filtre = new OrTerm(tabRst);
        }
    }
}
