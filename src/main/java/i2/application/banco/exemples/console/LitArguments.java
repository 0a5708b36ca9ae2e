/*
 * Reads a first name and an integer age from the command line and greets the user with them. The
 * -d switch also prints every option found, with its value, and then the leftover arguments. Any
 * parsing error from OptionsAnalyseur prints its detailed message and the usage text, and usage
 * ends the process with status -1.
 */
package i2.application.banco.exemples.console;

import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Exemple simple d'utilisation d'OptionsAnalyseur.
 *
 */
public class LitArguments {
  
  /**
   * Affiche un message d'usage dans la console, puis provoque une sortie avec erreur.
   **/
  
  public static void usage() {
    
    System.out.println("Usage : LitArguments "
        +"-p|--prenom votre_prenom -a|--a votre_age [-d|--detail]");
    
    System.exit( -1);
  }
  
  
  public static void main( String args[]) {
    
    // Both variables start with values because the compiler cannot see that the catch blocks end
    // the process. Without these values, prenom and age would not be definitely assigned where
    // they are printed.
    String prenom = "";
    int age = 0;
    
    OptionsAnalyseur valeursOptions = new OptionsAnalyseur();
    
    try {
      
      valeursOptions.ajouteOption( "PRENOM", 'p', "prenom", true);
      valeursOptions.ajouteOption( "AGE", 'a', "age", true);
      valeursOptions.ajouteCommutateur( "DETAIL", 'd',"detail");
      
      valeursOptions.analyse( args);
      
      prenom = valeursOptions.getOption("PRENOM");
      
      try {
        
        // A bad age such as "12a" throws NumberFormatException, and the outer catch does not
        // handle it. It is caught here instead, so the user gets a plain message and the process
        // exits with -1.
        age = Integer.parseInt( valeursOptions.getOption("AGE"));
      }
      catch( NumberFormatException e) {
        
        System.err.println("Erreur, l'age doit etre un nombre entier");
        System.exit(-1);
      }
      
      System.out.println("Bonjour "+prenom+", vous avez "+age+" ans");
      
      
      // Affichage des options restantes. Ici le traitement prevoit une
      // verbosite selon une option optionnelle.
      
      if( valeursOptions.estRenseignee("DETAIL")) {
        
        ArrayList arguments = valeursOptions.getOptionsRestantes();
        HashMap options = valeursOptions.getOptionsTrouvees();
        Set cles = options.keySet();
        Iterator index = arguments.iterator();
        
        System.out.println("options declarees et trouvees :");
        
        // Keys come out in HashMap order, not in the order the options were declared or given on
        // the command line.
        for(String c : (Set<String>)cles) {
          
          System.out.println("  > "+c+" = "+options.get(c));
        }
        System.out.println("options restantes :");
        
        while( index.hasNext()) {
          
          System.out.println("  > "+index.next());
        }
      }
    }
    catch( OptionsAnalyseurException e) {
      
      System.err.println( e.getMessageDetaille());
      
      usage();
      
      System.exit(-1);
    }
  }
}
