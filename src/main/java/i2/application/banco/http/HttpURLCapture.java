package i2.application.banco.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Classe pour remonter le contenu d'une URL.
 * Les lignes de la réponse sont concaténées sans
 * leurs caractères de fin de ligne.
 * <br>
 * Si le code retour n'est pas compris entre 200 et 399,
 * le contenu est null et l'erreur est, par exemple :
 * <br>
 * Mauvais code retour : 403
 * <br> 
 */
public class HttpURLCapture {
	private String adresse;
	private String contenu;
	private Exception erreur;
	int codeHttp;
	private HttpURLConnection connexion;
	
	/**
	* Constructeur
	* @param adresse
	* @throws IOException
	* @throws MalformedURLException
	*/
	public HttpURLCapture(String adresse)
	throws IOException,MalformedURLException{
		this.adresse=adresse;
		// The request runs in the constructor; a URL or network error reaches the caller and no
		// object is built.
		processUrl();
	} // constructeur

	/**
	 * Tente la requête HTTP
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	private void processUrl() throws IOException,MalformedURLException{
		StringBuffer tampon = new StringBuffer();
		connexion = (HttpURLConnection)(new URL(adresse)).openConnection();
		// getResponseCode() returns -1 for a reply that is not valid HTTP, which lands in the
		// error branch.
		codeHttp = connexion.getResponseCode();
		// Codes 200 to 399 count as success; 403, 500 or -1 leave contenu null and set erreur.
		if(codeHttp>=200 && codeHttp<400){
			// Bytes are decoded with the platform default charset.
			BufferedReader entree = new BufferedReader(
								new InputStreamReader(
								connexion.getInputStream()
										)
								);
			String ligne;
			try{
				while( ( ligne = entree.readLine()) != null ) {
					// readLine() drops line ends, so "a\r\nb" becomes "ab".
					tampon.append(ligne);
				}// while
			}finally{
				// fermé aussi sur une erreur de lecture, ce qui libère la connexion
				entree.close();
			}
			contenu = tampon.toString();
		}else{
			contenu = null;
			erreur = new Exception("Mauvais code retour : "+codeHttp);
		}// if
		connexion.disconnect();		
	} // processUrl

	/**
	* 
	* @return le contenu de l'URL (non converti)	
	*/
	public String getContenu(){
		return contenu;
	}
	
	/**
	* 
	* @return le code HTTP retourné (200 si ok)
	*/
	public int getCodeHttp(){
		return codeHttp;
	}

	/**
	 * 
	 * @return l'erreur du code retour, null si le code est entre 200 et 399
	 */
	public Exception getErreur(){
		return erreur;
	}

	/**
	 * 
	 * @return la connexion HTTP
	 */
	public HttpURLConnection getHttpURLConnection(){
		return connexion;
	}
	
} // class
