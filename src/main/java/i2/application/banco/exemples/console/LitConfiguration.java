package i2.application.banco.exemples.console;

import i2.application.banco.configuration.Parametres;
import i2.application.banco.configuration.ParametresException;
import i2.application.banco.configuration.ParametresXML;
import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;

/**
 * Exemple simple d'utilisation du composant de lecture de parametres. Cet
 * exemple fait aussi appel au composant d'analyse de ligne de commande.
 * 
 */
public class LitConfiguration {
	
	/**
	 * This usage() only prints; each caller ends the process itself.
	 */
	private static void usage() {
		
		System.out.println("usage: java LitConfiguration "
			+ "[-h|--help] [-f|--fichier fichier] [-p|--parametre parametre]");
	}
	
	
	public static void main(String args[]) {
		
		OptionsAnalyseur valeursOptions = new OptionsAnalyseur();
		
		
		// Definition des parametres d'environnemments autorises.
		
		valeursOptions.ajouteOption("FICHIER", 'f', "fichier", true);
		// ajouteOption declares no checked exception, so the declarations can sit outside the try.
		valeursOptions.ajouteOption("PARAMETRE", 'p', "parametre", true);
		
		// Execution de l'analyse de la ligne de commandes.
		
		try {
			
			valeursOptions.analyse(args);
			
			String fichier = valeursOptions.getOption("FICHIER");
			String parametre = valeursOptions.getOption("PARAMETRE");
			
			
			// Lecture du parametre de configuration demande.
			
			Parametres p = new ParametresXML(fichier);
			
			// A ParametresException from ParametresXML or from litParametre ends in the second
			// catch, which exits with status -1 without printing usage.
			String valeur = p.litParametre(parametre);
			
			// On affiche le parametre de configuration en cours de lecture.
			
			System.out.println("fichier : " + fichier);
			// The value printed is whatever litParametre returned for the name given with -p.
			System.out.println("parametre [: " + parametre + "] = " + valeur + "");
		}
		catch( OptionsAnalyseurException e) { // Erreur d'analyse de la ligne de
			// commandes.
			
			System.err.println(e.getMessageDetaille());
			
			usage();
			
			System.exit( -1);
		}
		catch( ParametresException e) { // Erreur d'instanciation ou
			// de lecture du fichier
			// de configuration.
			
			System.err.println("Impossible d'instancier le composant de configuration");
			System.err.println(e.getMessage());
			
			System.exit( -1);
		}
	}
	
}
