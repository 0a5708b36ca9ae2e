/*
 * Fetches a URL over HTTP and prints either its body or, with -e, its Server header, optionally
 * through a proxy. Options are parsed first. The proxy host and port are pushed into the
 * ProxyTunnel with applique only when -s is given, and the same flag makes annule run after the
 * request. Parsing errors and a non-numeric port print the usage text and exit with -1, while
 * request errors are only printed.
 */
package i2.application.banco.exemples.console;

import i2.application.banco.console.arguments.OptionsAnalyseur;
import i2.application.banco.console.arguments.OptionsAnalyseurException;
import i2.application.banco.http.HttpURLCapture;
import i2.application.banco.http.ProxyTunnel;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Exemple simple d'introgation d'URL.
 */
public class LitUrl {
	
	/**
	 * Affiche un message d'usage dans la console.
	 **/
	
	public static void usage() {
		
		System.out.println("Usage: LitUrl -u URL [-s proxy -p port] [-e]");
	}
	
	
	public static void main(String args[]) {
		
		// This port is used when a proxy is named with -s but no -p is given.
		int port = 80;
		boolean bProxy = false;
		
		String proxy = "";
		String url = "";
		
		ProxyTunnel p = new ProxyTunnel();
		OptionsAnalyseur valeursOptions = new OptionsAnalyseur();
		
		
		// Definition des parametres d'environnemments autorises.
		
		valeursOptions.ajouteOption("URL", 'u', "url", true);
		valeursOptions.ajouteOption("PROXY", 's', "serveur");
		valeursOptions.ajouteOption("PORT", 'p', "port");
		valeursOptions.ajouteCommutateur("SERVEUR", 'e', "entete");
		
		
		// Execution de l'analyse de la ligne de commandes.
		
		try {
			
			valeursOptions.analyse(args);
			
			
			// Recuperation de la valeur de l'url.
			
			url = valeursOptions.getOption("URL");
			
			
			// Tentative de recuperation du proxy, et si necessaire de son port.
			
			if(valeursOptions.estRenseignee("PROXY")) {
				
				proxy = valeursOptions.getOption("PROXY");
				bProxy = true;
				
				if(valeursOptions.estRenseignee("PORT")) {
					
					port = Integer.parseInt(valeursOptions.getOption("PORT"));
				}
			}
		}
		catch( OptionsAnalyseurException e) {
			
			System.err.println(e.getMessageDetaille());
			
			usage();
			
			System.exit( -1);
		}
		catch( NumberFormatException e) {
			
			// Reached only when the value given with -p is not an integer, for example "80a".
			System.err.println("Port incorrect : " + valeursOptions.getOption("PORT"));
			
			usage();
			
			System.exit( -1);
		}
		
		if(bProxy) {
			
			p.setHost(proxy);
			p.setPort(port);
			p.applique();
		}
		
		
		// Envoi...
		
		try {
			
			// The two handlers below cannot swap places, since MalformedURLException extends
			// IOException.
			HttpURLCapture h = new HttpURLCapture(url);
			
			String contenu = h.getContenu();
			
			// getHeaderField returns null when the response has no Server header, so "Serveur :
			// null" is printed in that case.
			String serveur = h.getHttpURLConnection().getHeaderField("server");
			
			
			// Affichage de la reponse...
			
			if(valeursOptions.estRenseignee("SERVEUR")) {
				
				System.out.println("Serveur : " + serveur);
			}
			else {
				
				System.out.println("Contenu : " + contenu);
			}
			
		}
		catch( MalformedURLException e) {
			
			System.err.println("Mauvaise URL : " + e.getMessage());
		}
		catch( IOException e) {
			
			System.err.println("Erreur de requ\u00eate : "
				+ e.getMessage());
		}
		
		if(bProxy) {
			
			p.annule();
		}
	}
}
