package i2.application.banco.messagerie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Représente le message SMTP à poster.<br>
 * Le host SMTP doit être donné, soit par l'appel à la méthode <code>setSmtpServeur()</code>, soit par une instanciation utilisant
 * le constructeur.<br>
 * La connexion au serveur SMTP est faite lors de l'appel à la méthode <code>posteMessage()</code>.
 */
public class MessageSMTP {

    /** nom du serveur SMTP */
    private String smtpServeur = null;
    /** nom du compte utilisateur habilité SMTP si besoin */
    private String smtpUser = null;
    /** mot de passe du compte */
    private String smtpPassword = null;
    /** texte du message */
    private String messageTexte = null;
    /** objet du message */
    private String messageObjet = null;
    /** nom de l'émetteur à mettre dans le message */
    private String fromNom = null;
    /** adresse de l'émetteur à mettre dans le message */
    private String fromAdresse = null;
    /** les destinataires "to" du message */
    private HashMap destinatairesTO = new HashMap();
    /** les destinataires "cc" du message */
    private HashMap destinatairesCC = new HashMap();
    /** les destinataires "bcc" du message */
    private HashMap destinatairesBCC = new HashMap();
    /** les pièces jointes (chaque chaine est le filename de la pj) */
    private ArrayList messagePJs = new ArrayList();
    /** le message généré lors de l'envoi */
    private MimeMessage message;
    /** la session JavaMail */
    private Session session;

    /**
     * Constructeur principal, sans paramètre.<br>
     * Le fait d'instancier le message sans lui passer de paramètre, nécessite de faire un appel
     * à la méthode setSmtpServeur() avant de poster le message.
     */
    public MessageSMTP() {
    }

    /**
     * Constructeur avec la donnée du serveur SMTP. Ne permet pas de préciser l'utilisateur SMTP et donc n'est envisageable que si
     * la connexion au serveur n'en a pas besoin.
     * @param smtpServeur le nom du serveur SMTP
     */
    public MessageSMTP(String smtpServeur) {
        // Both credentials are passed as null, so posteMessage later takes the connect() branch
        // with no explicit login.
        this(smtpServeur, null, null);
    }

    /**
     * Constructeur avec la donnée du serveur SMTP et des informations compte/utilisateur.
     * @param smtpServeur le nom du serveur SMTP
     * @param smtpUser login du compte utilisateur demandé par le serveur SMTP
     * @param smtpPassword mot de passe du compte
     */
    public MessageSMTP(String smtpServeur, String smtpUser, String smtpPassword) {
        // on intègre les paramètres
        setSmtpServeur(smtpServeur);
        setCompte(smtpUser, smtpPassword);
    }

    /**
     * Nécessaire si le serveur SMTP n'a pas été donné dans le constructeur.
     * @param smtpServeur host du serveur SMTP
     */
    public void setSmtpServeur(String smtpServeur) {
        this.smtpServeur = smtpServeur;
    }

    /**
     * Paramètres du compte utilisateur si nécessaire pour se connecter au serveur SMTP.
     * @param smtpUser nom du compte
     * @param smtpPassword mot de passe du compte
     */
    public void setCompte(String smtpUser, String smtpPassword) {
        this.smtpUser = smtpUser;
        this.smtpPassword = smtpPassword;
    }

    /**
     * Positionne l'objet du message.<br>
     * Correspond au champ objet" du message (comme un sujet)
     * @param o la chaine d'objet à positioenr
     */
    public void setObjet(String o) {
        messageObjet = o;
    }

    /** Accesseur alternatif pour setObjet */
    public void setMessageObjet(String aMessageObjet) {
        setObjet(aMessageObjet);
    }

    /** Donne le corps du texte du message */
    public void setTexte(String t) {
        messageTexte = t;
    }

    /** Accesseur alternatif de setTexte */
    public void setMessageTexte(String aMessageTexte) {
        setTexte(aMessageTexte);
    }

    /**
     * Met le texte , mais via un fichier
     * @param nomFichier le nom du fichier : peut être un filename relatif
     * @throws FileNotFoundException si le fichier n'est pas trouvé lors du test saisi.
     * @throws IOException si une e/s s'est produite
     */
    public void setTexteFichier(String nomFichier) throws FileNotFoundException, IOException {
        File f = new File(nomFichier);
        // A directory and a missing path both end in FileNotFoundException, and the test runs
        // before any reader is opened.
        if (f.exists() && f.isFile()) {
            StringBuffer sb = new StringBuffer();
            // FileReader decodes the file with the platform default charset, while the body is
            // later declared as iso-8859-1.
            BufferedReader br = new BufferedReader(new FileReader(f));
            String ligne;
            try {
                while ((ligne = br.readLine()) != null)
                    sb.append(ligne + "\n");
            } finally {
                br.close();
            }
            messageTexte = sb.toString();
        } else {
            throw new FileNotFoundException("fichier introuvable : " + nomFichier);
        }
    }

    /**
     * Donne l'adresse qui sera utilisée comme "from" du message. Le nom associé est vide "".
     * @param adresse l'adresse à ''afficher''
     */
    public void setEmetteur(String adresse) {
        setEmetteur(adresse, "");
    }

    /**
     * Donne l'adresse qui sera utilisée comme "from" du message.
     * @param fAdresse l'adresse à ''afficher''
     * @param fNom le label associé à l'adresse
     */
    public void setEmetteur(String fAdresse, String fNom) {
        fromAdresse = fAdresse;
        fromNom = fNom;
    }

    /**
     * Ajoute un destinataire au champ "To" du message, sans label associé.
     * @param adresse l'adresse à utiliser
     */
    public void ajouteDestinataireTO(String adresse) {
        ajouteDestinataireTO(adresse, "");
    }

    /**
     * Ajoute un destinataire au champ "To" du message.
     * @param adresse l'adresse à utiliser
     * @param nom le label pour cette adresse
     */
    public void ajouteDestinataireTO(String adresse, String nom) {
        // Recipients are keyed by address: adding the same address twice keeps one entry with the
        // last label. They are sent in HashMap iteration order, not in the order added. The same
        // holds for CC and BCC.
        destinatairesTO.put(adresse, nom);
    }

    /**
     * Ajoute un destinataire au champ "CC" du message, sans label associé.
     * @param adresse l'adresse à utiliser
     */
    public void ajouteDestinataireCC(String adresse) {
        ajouteDestinataireCC(adresse, "");
    }

    /**
     * Ajoute un destinataire au champ "CC" du message
     * @param adresse l'adresse à utiliser
     * @param nom le label pour cette adresse (peut être vide)
     */
    public void ajouteDestinataireCC(String adresse, String nom) {
        destinatairesCC.put(adresse, nom);
    }

    /**
     * Ajoute un destinataire au champ "bcc" du message, sans label associé
     * @param adresse l'adresse à utiliser
     */
    public void ajouteDestinataireBCC(String adresse) {
        ajouteDestinataireBCC(adresse, "");
    }

    /**
     * Ajoute un destinataire au champ "bcc" du message
     * @param adresse l'adresse à utiliser
     * @param nom le label pour cette adresse (peut être vide)
     */
    public void ajouteDestinataireBCC(String adresse, String nom) {
        destinatairesBCC.put(adresse, nom);
    }

    /**
     * Ajoute une pièce jointe au message
     * @param cheminPj le chemin du fichier de la pièce jointe (il n'y a pas de notion de nom associé)
     */
    public void ajoutePJ(String cheminPj) {
        // The path is stored as given and nothing touches the file until posteMessage builds the
        // message.
        messagePJs.add(cheminPj);
    }

    //-------- pour ceux restés en "camelCase"
    public void ajouteDestinataireTo(String adresse) {
        ajouteDestinataireTO(adresse);
    }

    public void ajouteDestinataireTo(String adresse, String nom) {
        ajouteDestinataireTO(adresse, nom);
    }

    public void ajouteDestinataireCc(String adresse) {
        ajouteDestinataireCC(adresse, "");
    }

    public void ajouteDestinataireCc(String adresse, String nom) {
        ajouteDestinataireCC(adresse, nom);
    }

    public void ajouteDestinataireBcc(String adresse) {
        ajouteDestinataireBCC(adresse);
    }

    public void ajouteDestinataireBcc(String adresse, String nom) {
        ajouteDestinataireBCC(adresse, nom);
    }

    public void addPJ(String cheminPj) {
        ajoutePJ(cheminPj);
    }

    /**
     * Poste le message sur le serveur SMTP, après s'être connecté éventuellement avec l'utilisatuer habilité (si précisé)
     * @throws MessagingException en cas d'anomalie d'envoi du message. En cas d'échec du login à la prise de connexion, une
     *  exception est levée.
     */
    public void posteMessage() throws MessagingException {
        // on "démarre" la session en utilisant la paramétrisation du host SMTP via les variables systèmes
        Properties props = System.getProperties();
        // This writes into the JVM-wide system properties, so the host stays set for any later
        // reader of them. A null smtpServeur makes put throw NullPointerException here, outside
        // the try blocks, so it is not turned into a MessagingException.
        props.put("mail.smtp.host", smtpServeur);
        // on utilise la classe d'authentification interne
        session = Session.getInstance(props, new SMTPAuthenticator(this, smtpUser, smtpPassword));
        // on peut maintenant instancier le message
        message = new MimeMessage(session);
        // Every failure while building the message, such as a bad charset name or sender, is
        // rethrown below as a MessagingException that carries only the original message text, with
        // no cause attached.
        try {
            // on se met en encoding "iso-8859-1" sur l'objet pour être "tranquille" sur les différents textes
            message.setSubject(messageObjet, "iso-8859-1");
            // set the Date: header
            message.setSentDate(new Date());
            // on positionne l'émetteur
            message.setFrom(new InternetAddress(fromAdresse, fromNom));
            // on met en place les différents destinataires
            // on définit les destinataires en fonction de leur type
            ajouteDestinataires(message, Message.RecipientType.TO, destinatairesTO);
            // The recipient maps are never cleared, so a second posteMessage on the same object
            // goes to the same addresses plus any added since.
            ajouteDestinataires(message, Message.RecipientType.CC, destinatairesCC);
            ajouteDestinataires(message, Message.RecipientType.BCC, destinatairesBCC);
            // on équipe le corps du message
            // si on a des pièces jointes, on doit utiliser une composition en MULTITYPE/MIME
            if (messagePJs.size() == 0) {
                // Without attachments the message stays single-part, and a null text is sent as an
                // empty body rather than left unset.
                if (messageTexte != null) {
                    message.setText(messageTexte, "iso-8859-1");
                } else {
                    message.setText("", "iso-8859-1");
                }
            } else {
                // on constitue un multipart de partie
                // la première partie porte le texte du corps du message
                MimeBodyPart mbp1 = new MimeBodyPart();
                MimeMultipart mp = new MimeMultipart();
                // The text part follows the same rule as the single-part case: a null text becomes
                // an empty string.
                if (messageTexte != null) {
                    mbp1.setText(messageTexte, "iso-8859-1");
                } else {
                    mbp1.setText("", "iso-8859-1");
                }
                // attach the part to the multipart
                mp.addBodyPart(mbp1);
                // on ajoute les PJ
                for (int i = 0; i < messagePJs.size(); i++) {
                    // une partie par pièce jointe
                    MimeBodyPart mbp2 = new MimeBodyPart();
                    // on charge le fichier
                    FileDataSource source = new FileDataSource((String)messagePJs.get(i));
                    // et on l'associe au mimepart
                    mbp2.setDataHandler(new DataHandler(source));
                    // Only the last path component is shown as the file name, so
                    // "/tmp/out/rapport.pdf" is labelled "rapport.pdf". Two files with the same
                    // name from different folders get the same label.
                    mbp2.setFileName(source.getName());
                    // Attachments follow the text part in the order they were added.
                    mp.addBodyPart(mbp2);
                }
                // on ajoute le multipart au message
                message.setContent(mp);
            }
        } catch (Exception e) {
            throw new MessagingException("Erreur lors de la constitution du message : " + e.getMessage());
        }
        // on effectue l'envoi via la transport
        try {
            Transport transport = session.getTransport("smtp");
            // on tente un premier accés "manuel"
            if (smtpUser != null) {
                // Only a non-null user triggers the explicit login, so an empty string still
                // counts as set. A refused login throws here and is reported as a send error.
                transport.connect(smtpServeur, smtpUser, smtpPassword);
            } else {
                // With no user set, the connection parameters come only from the session
                // properties.
                transport.connect();
            }
            // on poste enfin le message sur cette connexion (identifiée si un compte est donné)
            try {
                message.saveChanges();
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // on ferme après, même sur un échec d'envoi
                transport.close();
            }
        } catch (Exception e) {
            // Connection, login and transfer failures all arrive under this one message, and the
            // original exception is not chained.
            throw new MessagingException("Erreur lors de l'envoi du message : " + e.getMessage());
        }
    }

    // permet de renseigner une liste de destinataires pour une commande "correcte" de déclaration d'un type de
    // destinataire pour le message
    private void ajouteDestinataires(Message msg, Message.RecipientType rType, HashMap hmDestinataires) throws MessagingException {
        // transforme le hashmap en liste d'adresse
        InternetAddress adresses[] = transformeAdresses(hmDestinataires);
        // on ajoute si elle est non nulle
        if (adresses != null) msg.setRecipients(rType, adresses);
    }

    // transforme le HashMap en tableau d'adresses, en vérifiant que ce soit valide
    private InternetAddress[] transformeAdresses(HashMap hm) {
        // Returns null rather than an empty array when no valid address remains, so the caller
        // skips setRecipients and writes no empty header for that type.
        InternetAddress adresses[] = null;
        // on parcourt le hashmap pour décharger les associations adresse/nom associé
        Iterator itClefs = hm.keySet().iterator();
        ArrayList tmpAdresses = new ArrayList();
        String adresse = null;
        String nom = null;
        while (itClefs.hasNext()) {
            adresse = (String)itClefs.next();
            // The label is "" for addresses added without one.
            nom = (String)hm.get(adresse);
            // on protége tout
            try {
                // An exception while building one address drops only that entry, logged on stderr;
                // the other addresses of the same type are still used.
                tmpAdresses.add(new InternetAddress(adresse, nom));
            } catch (Exception e) {
                // on a un pb, donc l'adresse n'est pas considérée
                System.err.println("MessageSMTP: adresse invalide : " + nom + " - " + adresse);
            }
        }
        // on regarde si on a quelque chose
        if (tmpAdresses.size() < 1) return null;
        // on doit s'occuper de passer en mode "table"...
        adresses = new InternetAddress[tmpAdresses.size()];
        for (int i = 0; i < tmpAdresses.size(); i++) {
            adresses[i] = (InternetAddress)tmpAdresses.get(i);
        }
        // on donne le "résultat"
        return adresses;
    }

    /**
     * Classe qui stocke les données de l'utilisateur qui s'authentifie.
     */
    public static class SMTPAuthenticator extends Authenticator {
        private String user = null;
        private String password = null;
        private final MessageSMTP messageSMTP;

        /**
         * Constructeur avec les informations du compte
         * @param messageSMTP le message SMTP associé
         * @param user le login/user du compte
         * @param password le mot de passe
         */
        public SMTPAuthenticator(MessageSMTP messageSMTP, String user, String password) {
            super();
            this.messageSMTP = messageSMTP;
            this.user = user;
            this.password = password;
        }

        /** Donne les informations d'authentification du compte */
        public PasswordAuthentication getPasswordAuthentication() {
            // Both values may be null when no account was given. They are returned unchanged each
            // time the session asks.
            return new PasswordAuthentication(user, password);
        }
    }
	
}
