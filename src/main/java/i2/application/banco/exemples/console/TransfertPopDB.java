/*
 * Copies messages from a mailbox into a database, with every setting read from an XML
 * configuration file. The command line only picks that file with -c, falling back to
 * msgcopy-config.xml, or asks for help with -h. The settings are applied to a CopieMessagesDB in a
 * fixed order: mailbox access in the constructor, then traces, database and attachment settings,
 * initialisation, optional filters, and finally litDerniersMessages, copieListeMessages and
 * fermeture. Any failure prints its message between braces and exits with -1.
 */
package i2.application.banco.exemples.console;

import i2.application.banco.configuration.Parametres;
import i2.application.banco.configuration.ParametresException;
import i2.application.banco.configuration.ParametresXML;
import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;
import i2.application.banco.logs.BasicLogManager;
import i2.application.banco.messagerie.CopieMessagesDB;
import i2.application.banco.messagerie.filtre.FiltreMessagesCC;
import i2.application.banco.messagerie.filtre.FiltreMessagesFROM;
import i2.application.banco.messagerie.filtre.FiltreMessagesSujet;
import i2.application.banco.messagerie.filtre.FiltreMessagesTO;

/**
 * Exemple de copie de messages vers une base de donnees.
 * 
 */

public class TransfertPopDB {
	
	/**
	 * Affiche d'un message d'usage.
	 */
	
	private static void usage() {
		
		System.out.println("Usage : TransfertPopXml [-h|--help] [-c|--conf fichier]\n"
			+ "[-h|--help] cette aide.\n"
			+ "[-c|--conf fichier]  Fichier de configuration, par d\u00e9faut "
			+ "le  fichier 'msgcopy-config.xml' du r\u00e9pertoire courant."
			+ "est utilis\u00e9");
		
		// Exiting here means -h stops the program before any configuration file is read.
		System.exit( -1);
	}
	
	
	/**
	 * Affichage d'un message sur la console.
	 */
	
	private static void affiche(String message) {
		
		System.out.println(message);
	}
	
	
	/**
	 * Conversion de chaines Vrai/Faux en booleens.
	 * 
	 * @param valeur
	 *          (en String)
	 * @return "Vrai" si la chaine n'est pas "Faux".
	 */
	
	private static boolean frToBoleen(String valeur) {
		
		// Only "faux", in any letter case, gives false, so "Vrai", "oui", an empty string or a
		// typo all give true. A null value throws NullPointerException, which the outer catch in
		// main reports.
		if(valeur.equalsIgnoreCase("faux")) {
			
			return false;
		}
		return true;
	}
	
	
	/**
	 * Methode principale, celle d'entree.
	 * 
	 * @param args
	 */
	
	public static void main(String args[]) {
		
		try {
			
			Parametres parametres = null;
			
			OptionsAnalyseur valeursOptions = new OptionsAnalyseur();
			
			try {
				
				valeursOptions.ajouteCommutateur("HELP", 'h', "help");
				valeursOptions.ajouteOption("CONF", 'c', "conf");
				
				valeursOptions.analyse(args);
				
				// Usage si l'aide est appelee.
				
				if(valeursOptions.estRenseignee("HELP")) {
					
					usage();
				}
				
				
				// Lecture du fichier de configuration.
				
				if(valeursOptions.getOption("CONF") == null) {
					
					// A null from getOption is taken to mean -c was absent, so the default file in
					// the working directory is read.
					parametres = new ParametresXML("msgcopy-config.xml");
				}
				else {
					
					parametres = new ParametresXML(valeursOptions.getOption("CONF"));
				}
			}
			catch( ParametresException e) {
				
				affiche("Erreur de chargement|lecture du fichier de configuration"
					+ " {" + e.getMessage() + "}");
				
				// Every handler of this inner try exits, so parametres is never null once the
				// block is left.
				System.exit(-1);
			}
			catch( OptionsAnalyseurException e) {
				
				affiche("Erreur lors de l'analyse des arguments" + " {" + e.getMessage() + "}");
				
				System.exit(-1);
			}
			catch( Exception e) {
				
				// Any other exception from the parsing or loading steps ends here, with the same
				// message form as the outer handler.
				affiche("Erreur d'ex\u00e9cution" + " {"
					+ e.getMessage() + "}");
				
				System.exit(-1);
			}
			
			
			// Recuperation des acces a la messagerie.
			
			String serveur = parametres.litParametre("/proprietes/bal/serveur");
			String utilisateur = parametres.litParametre("/proprietes/bal/utilisateur");
			String passe = parametres.litParametre("/proprietes/bal/passe");
			
			
			// Instanciation de l'objet de copie.
			
			CopieMessagesDB copie = new CopieMessagesDB(serveur, utilisateur, passe);
			
			
			// Definition des traces ...
			
			if(frToBoleen(parametres.litParametre("/proprietes/traces/actif").trim())) {
				
				copie.setModeTrace( true);
				
				String niveau = parametres.litParametre("/proprietes/traces/niveau");
				
				// An unrecognised or missing level keeps ERREUR; calling equalsIgnoreCase on the
				// literal keeps a null niveau from throwing. "info" gives INFO, "debug" gives DEBUG.
				int n = BasicLogManager.ERREUR;
				
				if("DEBUG".equalsIgnoreCase( niveau)) {
					
					n = BasicLogManager.DEBUG;
				}
				
				if("INFO".equalsIgnoreCase( niveau)) {
					
					n = BasicLogManager.INFO;
				}
				
				if("ERREUR".equalsIgnoreCase( niveau)) {
					
					n = BasicLogManager.ERREUR;
				}
				
				copie.setNiveauTraces( n);
				
				String dest = parametres.litParametre("/proprietes/traces/fichier").trim();
				
				// A fichier value that is empty after trim sends traces to standard output, and
				// anything else is passed on as a file path.
				if( dest.length() == 0) { // stdout
					
					copie.setSortieTraces( System.out);
				}
				else { // fichier
					
					copie.setSortieTraces( dest);
				}
			}
			else {
				
				copie.setModeTrace( false);
			}
			
			// ... parametres de copie ...
			
			copie
				.setDbNom(parametres.litParametre("/proprietes/copie[@id='sgbd']/db-nom"));
			copie.setDbPasse(parametres.litParametre("/proprietes/copie[@id='sgbd']/db-passe"));
			copie
				.setDbPilote(parametres.litParametre("/proprietes/copie[@id='sgbd']/db-pilote"));
			copie.setDbUrl(parametres.litParametre("/proprietes/copie[@id='sgbd']/db-url"));
			// Attachments are stored unless enregistrer reads "faux", so even an empty enregistrer
			// element turns them on.
			copie.setPjValide(frToBoleen(parametres
				.litParametre("/proprietes/copie[@id='sgbd']/pieces-jointes/enregistrer")));
			copie.setDirPJ(parametres
				.litParametre("/proprietes/copie[@id='sgbd']/pieces-jointes/repertoire"));
			copie
				.setDirEchecs(parametres.litParametre("/proprietes/copie[@id='sgbd']/echecs"));
			
			// ... et initialisation.
			
			copie.initialisation();
			
			
			// Enregistrement des Filtres.
			// Ici on se contente de constater la presence ou l'absence des
			// nodes.
			
			if(frToBoleen(parametres.litParametre("/proprietes/filtres/actif"))) {
				
				// Sujets...
				
				String termes = parametres
					.litParametre("/proprietes/filtres/sujets/termes").trim();
				boolean inclusion = frToBoleen(parametres
					.litParametre("/proprietes/filtres/sujets/inclusion"));
				
				// A filter is added only when its termes text is non-blank after trim. Its
				// inclusion flag is read either way and is true unless it says "faux".
				if(termes.length() != 0) {
					
					copie.ajouterFiltre(new FiltreMessagesSujet(termes, inclusion));
				}
				
				// Expediteurs...
				
				termes = parametres
					.litParametre("/proprietes/filtres/expediteurs/termes").trim();
				// The four filter groups reuse termes and inclusion, and each group overwrites
				// both before deciding whether to add its own filter.
				inclusion = frToBoleen(parametres
					.litParametre("/proprietes/filtres/expediteurs/inclusion"));
				
				if(termes.length() != 0) {
					
					copie.ajouterFiltre(new FiltreMessagesFROM(termes, inclusion));
				}
				
				// Destinataires TO...
				
				termes = parametres
					.litParametre("/proprietes/filtres/destinataires-TO/termes").trim();
				inclusion = frToBoleen(parametres
					.litParametre("/proprietes/filtres/destinataires-TO/inclusion"));
				
				if(termes.length() != 0) {
					
					copie.ajouterFiltre(new FiltreMessagesTO(termes, inclusion));
				}
				
				// Destinataires CC...
				
				termes = parametres
					.litParametre("/proprietes/filtres/destinataires-CC/termes").trim();
				inclusion = frToBoleen(parametres
					.litParametre("/proprietes/filtres/destinataires-CC/inclusion"));
				
				if(termes.length() != 0) {
					
					copie.ajouterFiltre(new FiltreMessagesCC(termes, inclusion));
				}
			}
			
			// Demarrage du transfert proprement dit.
			
			copie.litDerniersMessages();
			// These two calls run in this order on the same CopieMessagesDB, and fermeture runs
			// only if neither of them throws.
			copie.copieListeMessages();
			
			// Et fermeture.
			
			copie.fermeture();
		}
		catch( Exception e) {
			
			// Reports any exception from the copy steps, including one raised by trim or
			// frToBoleen on a null parameter value.
			affiche("Erreur d'ex\u00e9cution" + " {"
				+ e.getMessage() + "}");
			
			System.exit( -1);
		}
	}
}
