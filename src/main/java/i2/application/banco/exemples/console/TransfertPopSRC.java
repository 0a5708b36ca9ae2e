/*
 * Copies messages from a POP3 mailbox with CopieMessagesSRC, configured entirely from an XML file.
 * main parses -h and -c, then loads the file named by -c, or msgcopy-config.xml when -c is absent.
 * From fixed paths it reads the mailbox credentials, trace settings, message and failure
 * directories, and up to four header filters. The copier is set up, initialised, given its
 * filters, then asked to read, copy and close, in that order. Every error path prints a message
 * and exits with status -1.
 */
package i2.application.banco.exemples.console;

import i2.application.banco.configuration.Parametres;
import i2.application.banco.configuration.ParametresException;
import i2.application.banco.configuration.ParametresXML;
import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;
import i2.application.banco.logs.BasicLogManager;
import i2.application.banco.messagerie.CopieMessagesSRC;
import i2.application.banco.messagerie.filtre.FiltreMessagesCC;
import i2.application.banco.messagerie.filtre.FiltreMessagesFROM;
import i2.application.banco.messagerie.filtre.FiltreMessagesSujet;
import i2.application.banco.messagerie.filtre.FiltreMessagesTO;

public class TransfertPopSRC {
	
	/**
	*	Afiche un message d'utilisation
	*/
	private static void usage(){
			// The help text names TransfertPopXml; printing it ends the process with status -1, so
			// -h never leads to a copy.
			System.out.println("Usage : TransfertPopXml [-h|--help] [-c|--conf fichier]\n"+
			"[-h|--help] cette aide.\n"+
			"[-c|--conf fichier]  Fichier de configuration, par d\u00e9faut le "+
			" fichier 'msgcopy-config.xml' du r\u00e9pertoire courant.est utilis\u00e9");
			System.exit(-1);
	} // usage

	/**
	*	Affichage standard sur 'out'
	*/	
	private static void affiche(String chaine){
			System.out.println(chaine);
	}	
	
	/**
	* @param valeur cha\u00eene fran\u00e7aise "vrai" ou "faux"
	* @return un bool\u00e9en
	*/
	private static boolean frToBoleen(String valeur){
		// Only "faux", in any case, gives false; every other string, including an empty one or
		// "oui", gives true.
		if(valeur.equalsIgnoreCase("faux")){
			return false;
		}else{
			return true;
		}
	} // frToBoleen
	
	public static void main(String[] args){
		try{
			Parametres p = null;
			OptionsAnalyseur analyseur = new OptionsAnalyseur();
				    
			try{
			   	analyseur.ajouteCommutateur("HELP",'h',"help");
			   	analyseur.ajouteOption("CONF",'c',"conf");
				analyseur.analyse(args);
				// Help is checked before the configuration is loaded, so -h works even when the
				// file does not exist.
				if( analyseur.estRenseignee("HELP")){ usage(); };
				if(analyseur.getOption("CONF")==null){
					p = new ParametresXML("msgcopy-config.xml");
				}else{				
					p = new ParametresXML(analyseur.getOption("CONF"));
				}
			}catch(ParametresException pe){
				affiche("Erreur de chargement|lecture du fichier de configuration"+
				" {"+pe.getMessage()+"}");
				System.exit(-1);
			}catch(OptionsAnalyseurException oe){
				affiche("Erreur lors de l'analyse des arguments"+
				" {"+oe.getMessage()+"}");
				System.exit(-1);
			}catch(Exception e){
				affiche("Erreur d'ex\u00e9cution"+
				" {"+e.getMessage()+"}");
				System.exit(-1);
			}
			String serveurPop = p.litParametre("/proprietes/bal/serveur");
			String utilisateurPop = p.litParametre("/proprietes/bal/utilisateur");
			String passePop = p.litParametre("/proprietes/bal/passe");
			CopieMessagesSRC c = new CopieMessagesSRC(serveurPop,utilisateurPop
			,passePop); 
			// param\u00e8tres traces (niveaux : 10 debug, 20 info, 30 erreur)
			if( frToBoleen(p.litParametre("/proprietes/traces/actif").trim()) ){
				c.setModeTrace(true);
				String sniv = p.litParametre("/proprietes/traces/niveau");
				// A missing or unknown level name falls back to ERREUR.
				int niv = BasicLogManager.ERREUR;
				// The three case-insensitive tests run in turn, so "info" or "Info" selects INFO;
				// the names differ, so a later test cannot override an earlier match.
				if ("DEBUG".equalsIgnoreCase(sniv) ){
					niv = BasicLogManager.DEBUG;
				}
				if ("INFO".equalsIgnoreCase(sniv) ){
					niv = BasicLogManager.INFO;
				}
				if ("ERREUR".equalsIgnoreCase(sniv) ){
					niv = BasicLogManager.ERREUR;
				}
				c.setNiveauTraces(niv);
				String fichier = p.litParametre("/proprietes/traces/fichier").trim();
				// A blank or whitespace-only setting sends traces to standard output; any other
				// value is passed on as a file name.
				if(fichier.length()==0){
					c.setSortieTraces(System.out);
				}else{
					c.setSortieTraces(fichier);
				}
			}else{
				c.setModeTrace(false);
			} // if traces
			// sauvegarde des messages
			c.setDirEchecs( p.litParametre("/proprietes/copie[@id='source']/echecs") );
			c.setDirMessages( p.litParametre("/proprietes/copie[@id='source']/messages") );
			c.initialisation();
			//
			// filtre si pr\u00e9sence
			if( frToBoleen(p.litParametre("/proprietes/filtres/actif")) ){		
				// filtre sujet
				String termes = p.litParametre("/proprietes/filtres/sujets/termes").trim();
				boolean inclus = frToBoleen(
									p.litParametre("/proprietes/filtres/sujets/inclusion"));
				// A filter is added only when its trimmed terms are non-empty, so each of the four
				// can be left out on its own; its inclusion flag is true unless it reads "faux".
				if( termes.length()!=0) {
					c.ajouterFiltre(new FiltreMessagesSujet(termes,inclus));
				}			
				// filtre exp\u00e9diteur
				termes = p.litParametre("/proprietes/filtres/expediteurs/termes").trim();
				inclus = frToBoleen(
									p.litParametre("/proprietes/filtres/expediteurs/inclusion"));
				if( termes.length()!=0) {
					c.ajouterFiltre(new FiltreMessagesFROM(termes,inclus));
				}			
				// filtre To
				termes = p.litParametre("/proprietes/filtres/destinataires-TO/termes").trim();
				inclus = frToBoleen(
									p.litParametre("/proprietes/filtres/destinataires-TO/inclusion"));
				if( termes.length()!=0) {
					c.ajouterFiltre(new FiltreMessagesTO(termes,inclus));
				}			
				// filtre CC
				termes = p.litParametre("/proprietes/filtres/destinataires-CC/termes").trim();
				inclus = frToBoleen(
									p.litParametre("/proprietes/filtres/destinataires-CC/inclusion"));
				if( termes.length()!=0) {
					c.ajouterFiltre(new FiltreMessagesCC(termes,inclus));
				}			
			} // filtres
			// Reading, copying and closing run in this order once all filters are attached.
			c.litDerniersMessages();
			c.copieListeMessages();
			c.fermeture();
		}catch(Exception e){
			affiche("Erreur d'ex\u00e9cution"+
			" {"+e.getMessage()+"}");
			System.exit(-1);
		}	
	}// main
} // class
