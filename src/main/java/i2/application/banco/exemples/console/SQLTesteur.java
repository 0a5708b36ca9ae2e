package i2.application.banco.exemples.console;

import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;
import i2.application.banco.db.DataSet;
import i2.application.banco.db.DataSetException;
import i2.application.banco.db.RequeteurSQL;
import i2.application.banco.db.RequeteurSQLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Classe d'execution et de test du composant d'execution de requetes SQL.
 *
 */
public class SQLTesteur {
  
  /**
   * Composant de base de donnees
   */
  private RequeteurSQL broker = null;
  
  /**
   * Construit une instance de la classe... serieusement!
   */
  
  public SQLTesteur( RequeteurSQL rs) {
    
    // broker serves every command; it is assigned only here.
    broker = rs;
  }
  
  
  /**
   * Evaluation interactive de requetes SQL.
   * 
   * @throws IOException
   * @throws RequeteurSQLException
   * @throws DataSetException
   */
  
  public void evalueCommande()
    throws java.io.IOException, RequeteurSQLException, DataSetException {
    
    String commande = null;
    
    // result is kept across iterations, so !export-xml and !export-csv act on the last select
    // result.
    DataSet result = null;
    
    
    // Numero de ligne traitee, -1 si execution de 'select'.
    // Ne convient pas a des appels de procedures stockees.
    
    int ligne = -1;
    
    // Objet de lecture de flux d'entree.
    
    BufferedReader lecture = new BufferedReader(new InputStreamReader(System.in));
    
    
    // Lecture des commandes.
    
    System.out.println("Entrer une commande "
      +"(\"!stop\" pour sortir, \"!?\" pour la liste des commandes):");
    
    // The loop ends through !stop or !exit, at the end of the input, or when an exception leaves
    // evalueCommande.
    while( true) {
      
      System.out.print("\nSQL>");
      
      commande = lecture.readLine();
      // fin de l'entree : comme !stop
      if( commande == null) {
        
        return;
      }
      // Leading and trailing blanks are removed before the '!', ';' and select tests.
      commande = commande.trim();
      
      // Text after '!' is compared exactly, so "!Stop" matches nothing; an unknown command prints
      // nothing and the prompt returns.
      if( commande.startsWith("!")) {
        
        // Code de sortie ...
        
        commande = commande.substring( 1, commande.length());
        
        if( (commande.equals("stop")) || (commande.equals("exit"))) {
          
          return;
        }
        
        // Code d'aide.
        
        if((commande.equals("?")) || (commande.equals("help"))) {
          
          System.out.println("SQL> !trace-on       : activer les traces");
          System.out.println("SQL> !trace-off      : d\u00e9sactiver les traces");
          System.out.println("SQL> !autoclose-on   : d\u00e9connexion automatique");
          System.out.println("SQL> !autoclose-off  : d\u00e9connexion manuelle");
          System.out.println("SQL> !autocommit-on  : validation automatique");
          System.out.println("SQL> !autocommit-off : validation manuelle");
          System.out.println("SQL> !check          : test de connexion");
        }
        
        // Instanciation des traces.
        
        if( commande.equals("trace-on")) {
          
          broker.modeTrace( true);
          System.out.println("SQL> =>traces activees");
        }
        
        // Arret des traces.
        
        if( commande.equals("trace-off")) {
          
          broker.modeTrace( false);
          System.out.println("SQL> => traces desactivees");
        }
        
        // Deconnexion automatique ...
        
        if( commande.equals("autoclose-on")) {
          
          broker.setAutoclose( true);
          System.out.println("SQL> => deconnexion automatique");
        }
        
        // ... ou non.
        
        if( commande.equals("autoclose-off")) {
          
          broker.setAutoclose( false);
          System.out.println("SQL> => deconnexion manuelle");
        }
        
        // Validation automatique des commandes ...
        
        if( commande.equals("autocommit-on")) {
          
          broker.setAutocommit( true);
          System.out.println("SQL> => validation automatique");
        }
        
        // ... ou non.
        
        if( commande.equals("autocommit-off")) {
          
          broker.setAutocommit( false);
          System.out.println("SQL> => validation manuelle");
        }
        
        // Code de test de connexion.
        
        if( commande.equals("check")) {
          
          // check returns null for a valid connection; any other value is the reason shown.
          String message = broker.check();
          
          if( message == null) {
            
            System.out.println("SQL> => Connexion valide");
          }
          else {
            
            System.out.println("SQL> => Connexion invalide : "+message);
          }
        }
        
        // Export de datasetd.
        // Rien a exporter avant le premier select.
        
        if( ( commande.equals("export-xml") || commande.equals("export-csv")) && ( result == null)) {
          
          System.out.println("SQL> => aucun select a exporter");
          continue;
        }
        
        // XML
        
        if( commande.equals("export-xml")) {
          
          System.out.println( result.exportXML());
        }
        
        // CSV
        
        if( commande.equals("export-csv")) {
          
          System.out.println( result.exportCSV( true, ","));
        }
      }
      else {
        
        // Execution de commandes SQL.
        
        try {
          
          // Only one trailing ';' is removed: "select 1;;" is sent as "select 1;".
          if( commande.endsWith(";")) {
            
            commande = commande.substring( 0, commande.length() - 1);
          }
          
          // The test ignores case, so "  SELECT * FROM t;" becomes "SELECT * FROM t" and goes to
          // executeSelect; any other text goes to executeUpdate.
          if( commande.toLowerCase().startsWith("select")) {
            
            // -1 marks a select, so the display below lists columns and rows instead of a count.
            ligne = -1;
            result = broker.executeSelect( commande);
          }
          else {
            
            ligne = broker.executeUpdate( commande);
          }
        }
        catch( RequeteurSQLException e) {
          
          System.out.println( e.getMessage()+" {"+e.getSql()+"}");
          
          // On an SQL error nothing is displayed, and ligne and result keep their values from the
          // previous command.
          continue;
        }
        
        
        // Affichage des champs retournes.
        // S'il y a n lignes affectees, il n'y a pas lieu de suivre.
        
        StringBuffer res = new StringBuffer();
        
        // Column indices run from 1 to getNumberOfColumns inclusive.
        if( ligne == -1) {
          
          // On affiche le nom des differentes colonnes.
          
          for( int j = 1; j <= result.getNumberOfColumns(); j++) {
            
            res.append( result.getColumnName( j));
            res.append( " ");
          }
          
          res.append( "\n");
          
          // Puis les enregistrements trouves.
          
          while( result.next()) {
            
            for( int j = 1; j <= result.getNumberOfColumns(); j++) {
              
              res.append( result.getObject( j));
              res.append( " ");
            }
            
            res.append( "\n");
          }
        }
        else {
          
          // Sinon on affiche le nombre de ligne affectees.
          
          res.append( ligne+"ligne(s) modifiee(s)");
        }
        
        System.out.println( res.toString());
      }
    }
  }
  /**
   * Execution du programme...
   *
   * @param args
   * @throws Exception
   */
  
  public static void main( String args[])
    throws Exception {
    
    // Every option is optional; the null checks below rely on getOption giving null for an absent
    // option.
    String jndi = null;
    String nom = null;
    String passe = null;
    String pilote = null;
    String url = null;
    
    RequeteurSQL rs;
    
    
    // Lecture des parametres...
    
    OptionsAnalyseur analyseur = new OptionsAnalyseur();
    
    try {
      
      analyseur.ajouteOption( "JNDI", 's', "source");
      analyseur.ajouteOption( "NOM", 'n', "nom");
      analyseur.ajouteOption( "PASSE", 'p', "passe");
      analyseur.ajouteOption( "PILOTE", 'd', "driver");
      analyseur.ajouteOption( "URL", 'u', "url");
      
      analyseur.analyse( args);
      
      jndi = analyseur.getOption("JNDI");
      nom = analyseur.getOption("NOM");
      passe = analyseur.getOption("PASSE");
      pilote = analyseur.getOption("PILOTE");
      url = analyseur.getOption("URL");
    }
    catch( OptionsAnalyseurException e) {
      
      System.err.println( e.getMessageDetaille());
      
      usage();
      
      System.exit(-1);
    }
    
    
    // Verification des parametres : une source JNDI ou un pilote est requis.
    
    if(( jndi == null)&&( pilote == null)) {
      
      System.err.println( "source de donnees manquante");
      
      usage();
      
      System.exit(-1);
    }
    
    
    // Creation de l'objet.
    
    System.out.println("----------------------------------------");
    System.out.println("Test du composant RequeteurSQL");
    System.out.println("- Commandes internes : faire preceder de '!'");
    System.out.println("    -> exemple : !stop pour sortir");
    
    // When both -s and -d are given, the JNDI source wins and the driver options are ignored.
    if( jndi != null) {
      
      System.out.println("- Source de donnees JNDI : "+jndi);
      System.out.println("----------------------------------------");
      // nom and passe stay null when -n or -p is omitted, and are passed on as they are.
      rs = new RequeteurSQL( jndi, nom, passe);
      (new SQLTesteur( rs)).evalueCommande();
    }
    else {
      
      System.out.println("- Acces par pilote/URL : "+pilote+"/"+url);
      System.out.println("----------------------------------------");
      rs = new RequeteurSQL( pilote, url, nom, passe);
      (new SQLTesteur( rs)).evalueCommande();
    }
  }
  
  // Code d'aide
  
  public static void usage() {
    
    // Only prints; each caller exits itself with status -1.
    System.out.println("Usage :");
    System.out.println("    java SQLTesteur -d <pilote> -u <url> [-n <nom>] [-p <passe>]");
    System.out.println("   ou :");
    System.out.println("    java SQLTesteur -s <source de donn\u00e9es> [-n <nom>] [-p<passe>]");
  }
}
