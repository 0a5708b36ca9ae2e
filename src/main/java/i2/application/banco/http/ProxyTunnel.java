package i2.application.banco.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Définit une classe qui permet de paramétrer un tunnel HTTP
 * (proxy) pour une classe java.
 * Les tunnels s'appuient sur les propriétés système et ne 
 * fonctionnent donc pas en parallèle. Les propriétés en place
 * avant applique() sont mémorisées et remises par annule().
 */
public class ProxyTunnel{

	private static final String HTTP_PROXY_HOST = "http.proxyHost";
	private static final String HTTP_PROXY_PORT = "http.proxyPort";
	
	private String host;
	private String oldHost; // en cas d'empilement de tunnel
	/**
	 * Used when no port is given; written to http.proxyPort as text, e.g. "8080".
	 */
	private int port = 8080;
	private String oldPort; // en cas d'empilement de tunnel
	private String user;
	private String password;
	private boolean isIdentified = false;	

	public ProxyTunnel(){
		super();
	}
	
	public ProxyTunnel(String adresse){
		this.host = adresse;
	}
	
	public ProxyTunnel(String adresse,int port){
		this.host = adresse;
		this.port = port;
	}

	public void setHost(String adresse){
		this.host=adresse;
	}

	public void setPort(int port){
		this.port=port;
	}	
	
	public void setUser(String utilisateur){
		this.user=utilisateur;
		// Any call, even with null, turns on authentication for applique().
		isIdentified=true;
	}

	public void setPassword(String password){
		this.password=password;
	}

	public void applique(){
		// Without a host this is a no-op, and annule() is one too.
		if ( host==null || host.length()==0 ) return;
		// mémoriser les tunnels précédents pour les remettre à leur place
		this.oldHost = System.getProperties().getProperty(HTTP_PROXY_HOST);
		oldPort = System.getProperties().getProperty(HTTP_PROXY_PORT);
		System.getProperties().setProperty(HTTP_PROXY_HOST,host);
		System.getProperties().setProperty(HTTP_PROXY_PORT,Integer.toString(port));
		if (isIdentified ){
			// Authenticator.setDefault is JVM-wide, so every connection asks it; BasicAuth answers
			// only this tunnel's proxy.
			Authenticator.setDefault( 
				new BasicAuth(this,user,password)
			);
		}
	}

	public void annule(){
		if ( host==null || host.length()==0 ) return;
		// Cleared first; a property that had no value before applique() stays removed.
		System.getProperties().remove(HTTP_PROXY_HOST);
		System.getProperties().remove(HTTP_PROXY_PORT);
		if (isIdentified ){
			Authenticator.setDefault( null );
		} // si tunnel(s) précédent(s)
		if( oldHost != null ){
			System.getProperties().setProperty(HTTP_PROXY_HOST,oldHost);
		} // if
		if( oldPort != null ){
			System.getProperties().setProperty(HTTP_PROXY_PORT,oldPort);
		} // if		
	}

	/**
	 * Donne l'identification au seul proxy du tunnel, pas aux serveurs qui la demandent.
	 */
	private final static class BasicAuth extends Authenticator {
		
		/** tunnel englobant */
		private final ProxyTunnel tunnel;

		/** l'identification */
		private PasswordAuthentication passwordAuth = null;
		
		private BasicAuth(ProxyTunnel tunnel,String user,String password){
			this.tunnel = tunnel;
			passwordAuth =
				new PasswordAuthentication(user,
					password==null ? new char[0] : password.toCharArray());
		}

		protected PasswordAuthentication getPasswordAuthentication(){
			if ( getRequestorType()!=RequestorType.PROXY
				|| !tunnel.host.equalsIgnoreCase(getRequestingHost()) ) return null;
			return passwordAuth;
		}
	} // class
	
} // class
