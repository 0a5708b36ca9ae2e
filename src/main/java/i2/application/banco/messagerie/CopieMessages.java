package i2.application.banco.messagerie;

import i2.application.banco.logs.BasicLogManager;
import i2.application.banco.messagerie.filtre.FiltreMessages;
import i2.application.banco.messagerie.util.TexteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

/**
 * Supervise l'intégralité de la copie des messages dans une BAL
 * 
 */

public abstract class CopieMessages
{
  /** le serveur POP3 accueillant la BAL (nom ou adresse IP) */
  protected String serveur;

  /** le nom du compte ouvrant la BAL */
  protected String nom;

  /** la clé d'accès au compte / BAL */
  protected String passe;

  /** le store utilisé pour se connecter au serveur POP3 */
  protected Store store;

  /** le dossier des messages */
  protected Folder folder;

  /** la session d'ouverture au serveur POP3 */
  protected Session session;

  /** le filtre d'extraction des messages de la BAL */
  protected SearchTerm filtre;

  /** la liste des messages extraités du serveur */
  protected Message messages[];

  /** le gestionnaire de logs */
  protected BasicLogManager logs = new BasicLogManager();
  
  /** informe si apparaissent les traces de contrôle sur initialisation */
  protected boolean modeTrace;
  
  /** la date du dernier message de la BAL à la dernière copie */
  protected Date derniereLecture;

  /** un identifiant aléatoire de l'instance */
  protected String hasard;
  
  /** le nom du répertoire des copies d'échecs */
  protected String dirEchecs;
  
  /** le journal contenant les échecs de lectures */
  protected BasicLogManager logsEchecs;
  
  /** si true, le contenu multipart et les pièces jointes sont traités */
  protected boolean pjValide;

  /** les messages en échec dans la copie, laissés sur le serveur */
  protected ArrayList messagesEchecs = new ArrayList();

  /** la dernière date/heure utilisée pour une clé de message */
  private long dernierUid;
  
  /**
   * Initialise l'application à la configuration par défaut
   */
  public CopieMessages()
  {
    // applique les caractéristiques par défaut : les logs sont actifs
    logs.setActif(true);
    // les logs n'affichent que les erreurs
    logs.setNiveau(BasicLogManager.ERREUR);
    // identifie l'exécution par un nombre aléatoire sur trois chiffres
    hasard = Integer.toString(new Random().nextInt(1000)+1000).substring(1);
    
    // traite les pj par défaut
    this.setPjValide(true); 
  }

  /**
   * Construit le moteur de copie's service Mailing
   * 
   * @param host le nom ou l'adresse IP du serveur POP3
   * @param user le nom complet (sur le serveur) du compte à ouvrir
   * @param password le mot de passe du compte
   */
  public CopieMessages(String host, String user, String password)
  {
    // applique les paramètres par défaut
    this();
    // renseigne les paramètres de connexion
    setServeur(host);
    // this() has already applied the logging defaults and pjValide before these values are set.
    setNom(user);
    setPasse(password);
  }

  /**
   * Positionne l'adresse IP ou le nom du serveur POP3
   * 
   * @param serveur l'adresse IP ou le nom du serveur POP3
   */
  public void setServeur(String serveur)
  {
    this.serveur = serveur;
  }

  /**
   * Retourne l'adresse IP ou le nom du serveur POP3
   * 
   * @return le serveur POP3 utilisé
   */
  public String getServeur()
  {
    return this.serveur;
  }

  /**
   * Positionne le compte (nom complet) utilisé pour le serveur POP3
   * 
   * @param compte le nom complet du compte
   */
  public void setNom(String compte)
  {
    this.nom = compte;
  }

  /**
   * Retourne le compte (nom complet) utilisé pour le serveur POP3
   * 
   * @return le nom complet du compte
   * @see Session
   */
  public String getNom()
  {
    return this.nom;
  }

  /**
   * Positionne le mot de passe du compte
   * 
   * @param password le mot de passe du compte
   */
  public void setPasse(String password)
  {
    this.passe = password;
  }

  /**
   * Retourne le mot de passe du compte
   * 
   * @return le mot de passe du compte
   * @see Session
   */
  public String getPasse()
  {
    return this.passe;
  }

  /**
   * Active ou désactive le journal des traces de l'application
   * 
   * @param actif true : active le journal, false : désactive le journal
   */
  public void setModeTrace(boolean actif)
  {
    // Passing false raises the log level to BasicLogManager.OFF, and passing true later leaves it
    // there. Call setNiveauTraces again after re-enabling.
    logs.setActif(actif);
  }

  /**
   * Retourne si le programme "trace" ses actions dans un journal
   * 
   * @return true si le programme "trace" ses actions dans un journal
   */
  public boolean getModeTrace()
  {
    return logs.getActif();
  }

  /**
   * Positionne le niveau de trace des actions de l'application
   * 
   * @param niveau le niveau d'enregistrement du journal de traces.
   *          BasicLogManager.INFO ou BasicLogManager.ERREUR
   */
  public void setNiveauTraces(int niveau)
  {
    logs.setNiveau(niveau);
  }

  /**
   * Retourne le niveau de trace des actions de l'application
   * 
   * @return le niveau d'enregistrement du journal de traces.
   */
  public int getNiveauTraces()
  {
    return logs.getNiveau();
  }

  /**
   * Positionne la sortie du journal de l'application
   * 
   * @param stream le flux de sortie
   */
  public void setSortieTraces(PrintStream stream)
  {
    logs.setSortie(stream);
  }

  /**
   * Positionne le fichier de sortie du journal de l'application
   * 
   * @param fichier le nom du fichier de sortie.
   * @throws IOException si le fichier de sortie est impossible à utiliser
   */
  public void setSortieTraces(String fichier) throws IOException
  {
    logs.setSortie(fichier);
  }
  
  
  /**
   * Positionne le répertoire des copies d'échecs de lecture
   * @param dir le répertoire des copies d'échecs de lecture
   */
  public void setDirEchecs(String dir)
  {
    this.dirEchecs = dir;
  }

  /**
   * Retourne le répertoire des copies d'échecs de lecture
   * @return le répertoire des copies d'échecs de lecture
   */
  public String getDirEchecs()
  {
    return dirEchecs;
  }

  

  /** 
   * Indique si le contenu multipart et les pièces jointes des messages sont traités
   * @param valide true pour traiter les pièces jointes
   */
  public void setPjValide(boolean valide)
  {
    this.pjValide = valide;
  }
  
  /** 
   * Retourne si le contenu multipart et les pièces jointes des messages sont traités
   * @return true si les pièces jointes sont traitées
   */
  public boolean isPjValide()
  {
    return this.pjValide;
  }
  
  
  /**
   * Méthode d'initialisation générale du moteur de copies
   * 
   * @throws MessagingException si la messagerie déclenche une erreur
   * @throws CopieMessagesException si une erreur intervient lors de la connexion aux supports
   * @throws IOException si une erreur intervient lors de la création du journal de la BAL 
   */
  public void initialisation() throws CopieMessagesException, MessagingException, IOException
  {
    logs.info("Initialisation générale : DEBUT");
    logs.debug("Identificateur instance : " + hasard);
    
    logs.debug("Initialisation support : DEBUT");
    initialiseSupport();
    logs.debug("Initialisation support : FIN");

    // vérifie si le répertoire de copie est accessible
    logs.debug("Repertoire des copies d'echecs : " + dirEchecs);
    if (dirEchecs == null || dirEchecs.length() == 0)
    {
      // répertoire manquant 
      throw new CopieMessagesException("Repertoire des copies d'echecs absent :" + dirEchecs);
    }
    else
    {
      File dir = new File(dirEchecs);
      if (!dir.exists() || !dir.isDirectory())
      {
        throw new CopieMessagesException("Repertoire des copies d'echecs invalide : " + dirEchecs);
      }
      else
      {
        // crée le journal du copieur
        try
        {
          // les traces sont stockées dans le répertoire des échecs, dans le fichier "erreurs.log"
          logsEchecs = new BasicLogManager(dirEchecs+ File.separator+"erreurs.log");
          // The file log starts at OFF like any BasicLogManager. Without ERREUR
          // here, the erreur() calls in copieUnEchec would write nothing.
          logsEchecs.setNiveau(BasicLogManager.ERREUR);
        }
        catch (IOException ioe)
        {
          // Only the message text of the IOException is kept.
          throw new CopieMessagesException("Impossible d'initialiser le journal des echecs : " + ioe.getMessage());
        }
      }
    }
    // se connecte à la BAL
    logs.debug("Connexion serveur : DEBUT");
    connexionPOP();
    logs.debug("Connexion serveur : FIN");
    // positionne le filtre sur la date de copie
    logs.debug("Lecture dernière date : DEBUT");
    // The storage from initialiseSupport must already be open, because the last date is read from
    // it.
    derniereLecture = getDerniereDate();
    logs.debug("Lecture dernière date : FIN");
    
    // GT selects only messages sent strictly after the stored date. Any ajouterFiltre call made
    // before this point is replaced here, so extra filters must be added after initialisation.
    filtre = new SentDateTerm(ComparisonTerm.GT, derniereLecture);
    logs.info("Initialisation générale : FIN");
  }

  /**
   * Lance la fermeture générale du moteur de copies
   */
  public void fermeture()
  {
    logs.info("Fermeture générale : DEBUT");
    // libère le filtre du moteur
    filtre = null;
    // déconnecte la session sur le serveur POP
    logs.debug("Déconnexion serveur : DEBUT");
    deconnexionPOP();
    logs.debug("Déconnexion serveur : FIN");
    // libère le support de stockage
    logs.debug("Libération support : DEBUT");
    libereSupport();
    logs.debug("Libération support : FIN");
    // ferme le journal de cette instance
    logsEchecs.close();
    // This is written before logs is closed, which is why logs is closed last.
    logs.info("Fermeture générale : FIN");
    // ferme le journal de l'application
    logs.close();
  }

  /**
   * Assure la connexion POP3 à la BAL de l'application
   * 
   * @throws CopieMessagesException Si les paramètres du script l'application sont invalides sur les paramètres du compte BAL
   * @throws MessagingException sur le serveur et la BAL
   */
  public void connexionPOP() 
  throws CopieMessagesException, MessagingException
  {
    // vérifie les paramètres d'ouverture de BAL
    if (serveur == null || nom == null || passe == null)
    {
      // The password is written only as "****" or "null".
      logs.erreur("Compte POP invalide : serveur/nom/passe=" + serveur + "/" + nom + "/" + (passe == null ? "null" : "****"));
      throw new CopieMessagesException("Compte POP invalide");
    }
    try
    {
      // ouvre une connexion au serveur POP3
      logs.debug("Connexion POP3 : DEBUT");
      session = Session.getInstance(System.getProperties(), null);
      store = session.getStore("pop3");
      store.connect(serveur, nom, passe);
      logs.debug("Connexion POP3 : FIN");
      // ouvre le dossier des messages
      logs.debug("Ouverture BAL : DEBUT");
      folder = store.getFolder("INBOX");
      // READ_WRITE is needed so the DELETED flags set by supprimerMessages can be applied when the
      // folder is closed.
      folder.open(Folder.READ_WRITE);
      logs.debug("Ouverture BAL : FIN");
    }
    catch (NoSuchProviderException nspe)
    {
      // Only a missing provider becomes a CopieMessagesException. Connection or authentication
      // failures propagate as MessagingException.
      logs.erreur("Fournisseur POP3 introuvable" + nspe.getMessage());
      throw new CopieMessagesException("Fournisseur POP3 introuvable" + nspe.getMessage());
    }
  }

  /**
   * Déconnecte la connexion POP3 à la BAL de l'application
   */
  public void deconnexionPOP()
  {
    // close(true) expunges the messages flagged DELETED, so supprimerMessages has an effect only
    // once this runs. Failures are logged, not thrown.
    try
    {
      // ferme le dossier et applique pour le serveur les suppressions demandees
      folder.close(true);
      // se déconnecte du serveur mail
      store.close();
    }
    catch (Exception e)
    {
      logs.erreur("Déconnexion serveur incident : " + e.getMessage());
    }
  }

  /**
   * Permet d'ajouter un filtre additionnel de sélection sur les messages
   * téléchargés.
   * 
   * @param filtre le filtre additionnel (date non prise en compte)
   */
  public void ajouterFiltre(FiltreMessages filtre)
  {
    if (filtre != null)
    {
      // Each call wraps the current term, so every additional filter narrows the selection.
      this.filtre = new AndTerm(this.filtre, filtre.getFiltre());
    }
  }
  

  /**
   * Télécharge les nouveaux messages du serveur.
   * 
   * @throws MessagingException si le téléchargement des messages échoue
   */
  public void litDerniersMessages() throws MessagingException
  {
    logs.info("Telechargement des nouveaux messages sur le serveur : DEBUT");
    // charge la liste des messages de la BAL satisfaisant au critère
    messages = folder.search(filtre);
    // Each read replaces the previous array.
    logs.info("Telechargement des nouveaux messages sur le serveur : FIN : " + messages.length);
  }

  
  /**
   * Télécharge l'intégralité des messages du serveur.
   * 
   * @throws MessagingException si le téléchargement des messages échoue
   */
  public void litTousMessages() throws MessagingException
  {
    // With the epoch as the starting point, any message sent after it can become the new last date
    // in copieListeMessages.
    derniereLecture = new Date(0);
    logs.info("Telechargement des messages du serveur : DEBUT");
    // charge la liste de tous les messages de la BAL
    messages = folder.getMessages();
    logs.info("Telechargement des messages du le serveur : FIN : " + messages.length);
  }
  
  
  /**
   * Copie les messages téléchargés dans le support de l'application
   * 
   * @throws IOException si les messages ne peuvent être lus
   */
  public void copieListeMessages() throws IOException
  {
    logs.info("Copie des messages : DEBUT");
    // The stored date moves only forward. If no message succeeds, the previous date is saved again
    // unchanged.
    Date dernier = derniereLecture;
    // la date du premier message en échec : la date mémorisée reste avant elle
    Date echec = null;
    // vérifie le chargement des messages
    if (messages != null)
    {
      // itère sur les messages à l'aide de la structure standard du framework JAVA Mail
      for (int i = 0; i < messages.length; i++)
      {
        Date envoi = null;
        try
        {
          // A message with no sent date fails here on toString, is caught below, and does not
          // advance the date.
          envoi = messages[i].getSentDate();
          logs.debug("Message #" + i + " du " + envoi.toString() + " : DEBUT");
          // récupère les informations enrichies du message
          copieUnMessage((MimeMessage) messages[i]);
          // The date is updated only after both copies return normally. A storage failure inside
          // copieUnMessage is handled there, so such a message still counts as done.
          enregistreMessageBrut(messages[i]);
          // met à jour la date pour la prochaine recopie
          if (envoi.after(dernier))
          {
            dernier = envoi;
          }          
          logs.debug("Message #" + i + " :("+ envoi.toString() + ") : FIN");
        }
        catch (Exception me)
        {
          // Failures are logged at ERREUR level and do not stop the loop. The message stays on the
          // server and, the date kept staying before it, is read again at the next copy.
          logs.erreur("Message #" + i + " : " + me.getMessage());
          messagesEchecs.add(messages[i]);
          if (envoi != null && (echec == null || envoi.before(echec)))
          {
            echec = envoi;
          }
        }
      }
    }
    if (echec != null && !dernier.before(echec))
    {
      dernier = new Date(echec.getTime() - 1);
    }
    // mémorise la dernière date lue afin d'éviter la resynchronisation complête
    setDerniereDate(dernier);
    logs.info("Copie des messages : FIN");
  }
  
  /**
   * Copie le message en cours. Méthode appelée par {@link #copieListeMessages()}
   * en relation avec l'implémentation associée au support de stockage.
   * 
   * @param message le message MIME issu du serveur POP3
   * @throws IOException sur les flux
   * @throws MessagingException sur le serveur
   * @throws CopieMessagesException sur le contenu des messages
   */
  public void copieUnMessage(MimeMessage message) throws MessagingException, IOException, CopieMessagesException
  {
    // intialise le message de données à vide
    MessageData donnees = new MessageData();
    // pièces jointes associées au message
    ArrayList fichiers = new ArrayList();
    // sérialise le message extrait du serveur POP3
    // récupère la date d'envoi, le sujet
    donnees.setDate(message.getSentDate());
    donnees.setSujet(TexteUtil.videSiNul(message.getSubject()).trim());
    // récupère l'identificateur du message sur le serveur local
    donnees.setId(getUidMessage());
    // et ceux enregistrés dans le message SMTP original
    donnees.setSmtpId(TexteUtil.videSiNul(message.getMessageID()));
    // récupère l'adresse SMTP et le nom de l'émetteur
    String smtpEmet = "";
    String nomEmet = "";
    if (message.getFrom() != null)
    {
      // Only the first sender address is kept.
      InternetAddress emetteur = (InternetAddress) message.getFrom()[0];
      smtpEmet = emetteur.getAddress();
      nomEmet = TexteUtil.videSiNul(emetteur.getPersonal());
    }
    donnees.setEmetteurNom(nomEmet);
    donnees.setEmetteurSmtp(smtpEmet);
    // constitue la liste des destinataires TO
    ArrayList listeDestTo = new ArrayList();
    if (message.getRecipients(Message.RecipientType.TO) != null)
    {
      for (int i=0; i< message.getRecipients(Message.RecipientType.TO).length; i++)
      {
        InternetAddress dest = (InternetAddress) message.getRecipients(Message.RecipientType.TO)[i];
        HashMap destinataire = new HashMap();
        // Each recipient becomes a map with the keys "smtp" and "nom".
        destinataire.put("smtp", dest.getAddress());
        destinataire.put("nom", TexteUtil.videSiNul(dest.getPersonal()));
        listeDestTo.add(destinataire);
      }
    }
    donnees.setDestinatairesTO(listeDestTo);
    // constitue la liste des destinataires CC
    ArrayList listeDestCC = new ArrayList();
    if (message.getRecipients(Message.RecipientType.CC) != null)
    {
      for (int i=0; i<message.getRecipients(Message.RecipientType.CC).length; i++)
      {
        InternetAddress dest = (InternetAddress) message.getRecipients(Message.RecipientType.CC)[i];
        HashMap destinataire = new HashMap();
        destinataire.put("smtp", dest.getAddress());
        destinataire.put("nom", TexteUtil.videSiNul(dest.getPersonal()));
        listeDestCC.add(destinataire);
      }
    }
    donnees.setDestinatairesCC(listeDestCC);
    // initialise le message en clair du message (SANS pieces jointes)
    
    String contenu = "";
    // listes des pieces jointes
    ArrayList listePJ = new ArrayList();

    // extrait le CONTENU du message selon sa structure
    Object corps = message.getContent();
    // A plain text body is taken as is and yields no attachments.
    if (corps instanceof String)
    {
      contenu = (String) corps;
    }
    else if (isPjValide())
    {
        // With pjValide false, a non-text body leaves contenu empty and the attachment list empty.
        // Bodies that are not a MimeMultipart are ignored as well.
        StringBuffer texte = new StringBuffer();
        if (corps instanceof MimeMultipart)
        {
          MimeMultipart parts = (MimeMultipart) corps;
          // récupère le texte du message et les éventuelles PJ
          int compPieces = 0;
          for (int i=0; i<parts.getCount(); i++)
          {
            MimeBodyPart mbp = (MimeBodyPart) parts.getBodyPart(i);
            // Every unnamed text part overwrites contenu, so the last one wins. A part that is
            // neither named nor text, such as a nested multipart, is handled as an attachment.
            if (mbp.getFileName() == null && mbp.getContent() instanceof String)
            {
              contenu = TexteUtil.videSiNul((String)mbp.getContent()).trim();
            }
            else
            {
              // une pièce jointe est identifiée
              // incrémente le cpt pour nommer la pièce jointe 
              compPieces ++;
              // récupère le nom de la pièce jointe
              String nomPj = null;
              if (mbp.getFileName() != null)
              {
                // récupère le fileName encodé
                nomPj = MimeUtility.decodeText(mbp.getFileName());
              }
              else
              {
                // The counter counts attachment parts only, so an unnamed second attachment is
                // called "pj2".
                nomPj = "pj" + compPieces;
              }
              // attribue l'identifiant de la PJ à partir de l'ID du message + sa numérotation (évite les doublons en base)
              String idPj = donnees.getId() + "-" + compPieces;
              // JavaMail returns -1 when the size cannot be determined.
              int tailleFichier = mbp.getSize();
              String mimeType = mbp.getContentType();
              // supprime les éventuels paramètres de type à partir du ";"
              // ex. text/html; charset="utf-8"
              if (mimeType.indexOf(";") != -1)
              {
                mimeType = mimeType.substring(0, mimeType.indexOf(";"));
              }
              // mémorise les informations sur la pièce jointe
              // récupère le nom original du fichier de la PJ
              PJData piece = new PJData();
              piece.setId(idPj);
              piece.setNom(TexteUtil.remplace(nomPj, " ", "_"));
              piece.setMime(mimeType);
              piece.setTaille(tailleFichier);
              // The stream is passed on unread; enregistreMessage is the one that consumes it.
              piece.setDonnees(mbp.getInputStream());
              // référence le message de la pièce jointe
              piece.setIdMessage(donnees.getId());
              // ajoute les informations sur la pièce jointe
              listePJ.add(piece);
            }
          }
        }
    }
    // This keeps null from ever reaching setContenu.
    if (contenu == null)
    {
      contenu = "";
    }
    donnees.setContenu(contenu);
    donnees.setPiecesJointes(listePJ);
    //  après constitution complête, intègre le message à l'ensemble stockage
    try
    {
      // écrit le message et les pièces jointes
      enregistreMessage(donnees);
    }
    catch (CopieMessagesException cme)
    {
      // A CopieMessagesException stops here and does not reach copieListeMessages. Other
      // exceptions propagate.
      logs.erreur("Echec de copie : " + cme.getMessage());
      // récupère le message et les raisons de l'échec
      copieUnEchec(donnees, cme.getMessage(), message);
    }
  }
  

  /**
   * Supprime les messages téléchargés du serveur 
   * @throws MessagingException Si la suppression est impossible
   */
  public void supprimerMessages() throws MessagingException
  {
    logs.debug("Suppression des messages : debut");
    // marque les messages, la suppression est appliquée à la fermeture du dossier
    for (int i=0; i<messages.length; i++)
    {
      // A message that failed in copieListeMessages is kept. Removal happens only when
      // deconnexionPOP closes the folder.
      if (!messagesEchecs.contains(messages[i]))
      {
        messages[i].setFlag(Flags.Flag.DELETED, true);
      }
    }
    logs.debug("Suppression des messages : OK");
  }


  
  /**
   * Encode la clé unique du message dans l'application (et par support). Unicité globale assurée par
   * le cumul de l'identifiant de l'instance et de la date/heure 
   * @return la clé unique du message en mode hexadécimal
   */
  protected String getUidMessage()
  {
    long now = System.currentTimeMillis();
    // deux messages dans la même milliseconde : la clé suivante reste unique
    if (now <= dernierUid)
    {
      now = dernierUid + 1;
    }
    dernierUid = now;
    // The id is hasard, a dash, and the current time in milliseconds as uppercase hex: with hasard
    // "042" and 255 ms, it gives "042-FF".
    return hasard + "-" + Long.toHexString(now).toUpperCase();
  }
  
  
  
  /**
   * Copie un message en exception en cas d'échec de transfert en stockage
   * @param message les données du message
   * @param cause la raison de l'échec
   * @param messageSrc le message MIME original
   */
  protected void copieUnEchec(MessageData message, String cause, MimeMessage messageSrc)
  {
    try
    {
       // informe le journal dédié avec les informations disponibles sur le message
      StringBuffer entete = new StringBuffer();
      entete.append("Impossible de copier le message " + message.getId() + " ["+ Long.toString(message.getDate().getTime()) + "; ");
      entete.append(message.getEmetteurSmtp() + " - " + message.getEmetteurNom() + " ; ");
      entete.append(message.getSujet() + "]");
      entete.append("{" + cause + "}");
      // journalise l'échec et
      logsEchecs.erreur(entete.toString());
      // crée un fichier du message trouvé dans le répertoire dédié
      OutputStream outpMessage = new FileOutputStream(dirEchecs + File.separatorChar + message.getId());
      try
      {
        messageSrc.writeTo(outpMessage);
      }
      finally
      {
        outpMessage.close();
      }
    }
    catch (Exception e)
    {
      // Any failure while recording the error goes only to the main log, and no exception leaves
      // this method.
      logs.erreur("Impossible de gérer les informations d'échecs sur " + message.getId());
    }
  }
 
  /**
   * Copie les messages bruts, sans vérification autre que cleStockage. La structure utilisée pour le stockage sur filer 
   * doit cependant rester identique (en-tête), pour permettre l'interface web de lecture
   * @param message le message brut à stocker
   * @throws CopieMessagesException si le message n'est pas stocké
   */
  protected void enregistreMessageBrut(Message message) throws CopieMessagesException
  {
    
  }
  
  
  /**
   * Maintient à jour la date de dernière lecture du serveur POP
   * @param dernier la dernière date de message 
   * @throws IOException sur I/O support
   */
  protected abstract void setDerniereDate(Date dernier) throws IOException;
 
  /**
   * Maintient à jour la date de dernière lecture du serveur POP
   * @return la dernière date de message 
   * @throws IOException sur I/O support
   */
  protected abstract Date getDerniereDate() throws IOException;
  

  
  
  /**
   * Ouvre la connexion au support d'écriture des messages
   * 
   * @throws CopieMessagesException si la connexion est impossible
   */
  protected abstract void initialiseSupport() throws CopieMessagesException;

  
  /**
   * Ferme la connexion au support
   */
  protected abstract void libereSupport();
  
  
  
  
  /**
   * Enregistre en base les informations enrichies du message
   * 
   * @param message les données extraites du message
   * @throws CopieMessagesException si l'enregistrement échoue
   * @see #copieUnMessage(MimeMessage)
   */
  protected abstract void enregistreMessage(MessageData message) throws CopieMessagesException; 

  
  
 
}
