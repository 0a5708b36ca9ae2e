package i2.application.banco.logs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Enregistre des traces horodatées dans un fichier ou dans la sortie standard.
 * 
 */
public class BasicLogManager
{
  /** le mode de trace détaillé */
  public static final int DEBUG = 10;

  /** le mode de trace normal */
  public static final int INFO = 20;

  /** le mode de trace limité aux erreurs */
  public static final int ERREUR = 30;

  /** le mode de trace pour arrêter les traces */
  public static final int OFF = Integer.MAX_VALUE;

  /** 
   * Niveau d'acceptation des traces des méthodes de log
   */
  protected int niveau;

  /** 
   * Sortie des traces
   */
  protected PrintStream sortie;

  /** le dernier fichier de traces ouvert par ce journal */
  private PrintStream sortieFichier;
  
  /** si true, il enregistre les messages, sinon rien n'est fait */
  protected boolean actif;

  
  /** formate la date système pour la sortie du message de trace */
  protected SimpleDateFormat dateFormatteur = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  
  
  /**
   * Construit par défaut le gestionnaire de journal : actif, sortie et niveau de
   * trace standards
   *  
   */
  public BasicLogManager()
  {
    // par défaut les messages sont enregistrés
    this.setActif(true);
    // par défaut les traces sont inactives
    this.setNiveau(OFF);
    // par défaut la sortie est standard
    this.setSortie(System.out);
  }

  /**
   * this() runs first, so the defaults apply and System.out is then replaced.
   */
  public BasicLogManager(PrintStream sortie)
  {
    this();
    // positionne la sortie
    setSortie(sortie);
  }

  /**
   * The file is opened in append mode, so earlier traces are kept. If it cannot be opened, the
   * IOException is thrown and no instance is built.
   */
  public BasicLogManager(String fichier) throws IOException
  {
    this();
    // si création de fichier impossible, déclenche l'IOException
    PrintStream sortieLocale = new PrintStream(new FileOutputStream(fichier, true));
    sortieFichier = sortieLocale;
    // positionne la sortie
    setSortie(sortieLocale);
  }

  /**
   * Positionne le support du journal à un flux
   * 
   * @param ps le flux de sortie
   */
  public void setSortie(PrintStream ps)
  {
    // positionne la sortie
    this.sortie = ps;
  }

  /**
   * Positionne le support du journal à un fichier
   * 
   * @param fichier le nom du fichier de sortie
   * @throws IOException si problème de création du fichier
   */
  public void setSortie(String fichier) throws IOException
  {
    // si création de fichier impossible, déclenche une IOException
    PrintStream sortieLocale = new PrintStream(new FileOutputStream(fichier, true));
    // ferme le fichier ouvert auparavant par ce journal
    if (sortieFichier != null)
    {
      sortieFichier.close();
    }
    sortieFichier = sortieLocale;
    // positionne la sortie
    setSortie(sortieLocale);
  }

  /**
   * Retourne le flux de sortie actuel
   * @return le flux de sorte des messages
   */
  public PrintStream getSortie()
  {
    return sortie;
  }
  
  
  /**
   * Positionne le niveau d'acceptation de messages.
   * @param niveau le niveau de log (DEBUG, INFO)
   */
  public void setNiveau(int niveau)
  {
    // Levels between the constants are accepted as they are; for example, 15 prints INFO and
    // ERREUR but not DEBUG.
    this.niveau = niveau;
  }
  
  /**
   * Retourne le niveau d'acceptation des traces
   * @return le niveau d'acceptation des traces
   */
  public int getNiveau()
  {
    return niveau;
  }
  
  
  /**
   * Active ou désactive l'enregistrement des messages de trace en sortie du log
   * 
   * @param actif
   *          si true, le journal est traité.
   */
  public void setActif(boolean actif)
  {
    // Passing false forces niveau to OFF. Passing true again does not restore the
    // previous level, so setNiveau must follow. The log methods test only niveau, never actif.
    this.actif = actif;
    if (this.actif == false)
    {
      // arrête toutes les traces
      niveau = OFF;
    }
  }

  /**
   * Retourne si les messages sont enregistrés
   * 
   * @return true si les messages sont enregistré
   */
  public boolean getActif()
  {
    return actif;
  }

  private String getDateFormatee()
  {
      return dateFormatteur.format(new Date());
  }
  
  
  /**
   * Capture un message d'information dans le système de log. Une information est
   * associée à un événement normal.<br>
   * NB. Ce message ne s'affiche que dans le mode de trace normal et détaillé.
   * 
   * @param message le message à journaliser
   */
  public void info(String message)
  {
    // A message prints when niveau is at or below its own level. A lower number means more output:
    // DEBUG 10 prints all three kinds, and OFF prints none.
    if (niveau <= INFO)
    {
      // The labels " INFO   ", " ERREUR " and " DEBUG  " all have the same width, which keeps
      // messages aligned after the timestamp.
      sortie.println(getDateFormatee() + " INFO   " + message);
    }
  }

  /**
   * Capture un message d'erreur dans le système de log. Cette méthode sert à
   * trace les actions liées à une erreur d'exécution.<br>
   * NB. Ce message s'affiche dans tous les modes de trace sauf si les traces sont arrêtées.
   * 
   * @param message le message à tracer
   */
  public void erreur(String message)
  {
    if (niveau <= ERREUR)
    {
      sortie.println(getDateFormatee() + " ERREUR " + message);
    }
  }

  /**
   * Capture un message de débogue dans le système de log. Cette méthode sert à
   * tracer les actions de l'exécution d'un traitement.<br>
   * NB. Ce message n'affiche que dans le mode de trace détaillé.
   * 
   * @param message le message à tracer
   */
  public void debug(String message)
  {
    if (niveau <= DEBUG)
    {
      sortie.println(getDateFormatee() + " DEBUG  " + message);
    }
  }

  /**
   * Ferme le journal et tout les streams impliqués
   */
  public void close()
  {
    // Any exception from close is ignored. When the output is System.out, this closes the
    // process's standard output.
    try
    {
      this.sortie.close();
    }
    catch (Exception e)
    {    
    }
  }
}
