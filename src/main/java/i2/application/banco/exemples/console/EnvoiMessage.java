package i2.application.banco.exemples.console;

import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;
import i2.application.banco.messagerie.MessageSMTP;

/**
 * Exemple d'envoi de message simple.
 */
public class EnvoiMessage {
	
	/**
	 * Affiche un message d'usage dans la console, puis provoque une sortie avec
	 * erreur.
	 **/
	
	public static void usage() {
		
		System.out.println("Usage : EnvoiMessage "
			+ "-e emetteur_SMTP -d destinataire_SMTP -s serveur_SMTP [-f fichier_joint]");
		
		// Ends the process with status -1, so a caller never continues after usage().
		System.exit( -1);
	}
	
	
	public static void main(String args[]) {
		
		OptionsAnalyseur valeursOptions = new OptionsAnalyseur();
		
		try {
			
			// The first argument is the key later passed to getOption and estRenseignee.
			valeursOptions.ajouteOption("EMETTEUR", 'e', "emetteur", true);
			valeursOptions.ajouteOption("DESTINATAIRE", 'd', "destinataire", true);
			valeursOptions.ajouteOption("SERVEUR", 's', "serveur", true);
			valeursOptions.ajouteOption("FICHIER", 'f', "fichier");
			
			valeursOptions.analyse(args);
			
			String emetteur = valeursOptions.getOption("EMETTEUR");
			String destinataire = valeursOptions.getOption("DESTINATAIRE");
			String serveur = valeursOptions.getOption("SERVEUR");
			
			
			String fichier;
			
			// Without -f the file name stays empty, and the length test before ajoutePJ then skips
			// the attachment.
			if(valeursOptions.estRenseignee("FICHIER")) {
				
				fichier = valeursOptions.getOption("FICHIER");
			}
			else {
				
				fichier = "";
			}
			
			
			// Any failure while building or posting the message is printed and ends with status
			// -1; only argument errors lead to usage().
			try {
				
				//
				// Creation de la classe d'envoi
				
				MessageSMTP sender = new MessageSMTP( serveur);
				
				
				//
				// Definition de l'emetteur
				
				sender.setEmetteur(emetteur);
				
				
				//
				// Definition de l'objet
				
				sender.setObjet("Test d'envoi de message avec jBanco");
				
				
				// Definition du corps de message
				
				sender.setTexte("Corps de message");
				
				
				// Ajout du destinataire principal.
				
				sender.ajouteDestinataireTO( destinataire);
				
				
				// Ajout d'une piece-jointe si necessaire
				
				if(fichier.length() != 0) {
					
					sender.ajoutePJ(fichier);
				}
				
				
				// Emission du mail
				
				sender.posteMessage();
			}
			catch( Exception e) {
				
				System.err.println( e.getMessage());
				
				System.exit(-1);
			}
		}
		catch( OptionsAnalyseurException e) {
			
			System.err.println( e.getMessageDetaille());
			
			usage();
			
			System.exit(-1);
		}
	}
	
}
