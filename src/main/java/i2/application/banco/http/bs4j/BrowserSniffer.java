package i2.application.banco.http.bs4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Cette classe permet de déterminer les caractéristiques du navigateur internet avec lequel un
* internaute a accédé à une application. Le OS du poste n'est que partiellement géré.
* <br><br>
* Afin d'utiliser l'API, vous devez appliquer le scénario suivent:
* <ol>
* <li>Créer une instance de BrowserSniffer en passant la request et la response courante à son constructeur.</li>
* <li>Appeler la méthode analyser du BrowserSniffer. Si cette méthode retourne <code>false</code> c'est que
* l'analyse n'a pas été complêtement réalisée. Votre application doit en général dans ce cas s'interrompre,
* cette méthode ayant envoyé une page html à l'internaute. Cette page lance un second l'analyse.<br>
* Il est possible de lancer l'analyse de la JVM en JAVA. Ce n'est pas fait systématiquement car cela
* peu ralentir votre site et car l'internaute est normalement systématiquement averti de l'interro-
* gation en cours.</li>
* <li>La méthode precedente a retourné <code>true</code>, cela veut dire que vos objets <code>HttpRequest</code>
* et <code>HttpResponse</code> sont de nouveau opérationels.
* </ol>
*
* Vous pouvez ensuite valider les caractèristiques du navigateur grace à la méthode <code>valider</code>
* ou bien tester individuellement chaque caractèristique.
*/
public class BrowserSniffer implements Serializable {

    /** Valeur "INVALIDE". */
    public static final int INVALIDE = -1;

    /** Valeur "INCONNU". */
    public static final int INCONNU = 0 ;

    /** Valeur "VALIDE". */
    public static final int VALIDE = 1  ;

    /**
     * Transient: after deserialization these are null, so the getters still work but analyser
     * cannot run again.
     */
    private transient HttpServletRequest request;
    private transient HttpServletResponse response;

    // Caractéristiques du navigateur
    private String signature;
    private String societe;
    private String nom;
    private String code;
    private String version;
    private String versionMajeure;
    private String versionMineure;
    private String OS;

    // Caractéristiques de la JVM
    private int JVMActif;
    private String JVMVersion;
    private String JVMSystemeVersion; 	// Version de la JVM du systeme
    private String JVMSociete;


    private int jsActif;
    private String jsVersion;
    private int cssActif;

    private int cookieSessionActif;
    private int cookiePermanentActif;


    /**
     * Constructeur.
     *
     * @param req Request Javax.
     * @param resp Response Javax.
     */
    public BrowserSniffer(HttpServletRequest req,HttpServletResponse resp) throws IOException {
        request = req;
        response = resp;
    }

    private void setSignature(String signature) {
        // sans en-tête User-Agent, la signature est vide
        this.signature = (signature == null) ? "" : signature.toLowerCase();
    }

    // Identifie la société à partir de la signature
    private void setSociete() {
        // Order matters. A signature that contains both "msie" and "mozilla" goes to Microsoft,
        // and one with "opera" and "mozilla" goes to Opera. Only a signature with none of these
        // four words leaves societe null.
        if (signature.indexOf("msie")>-1) {
            societe = "Microsoft";
        }
        else if (signature.indexOf("opera")>-1) {
            societe = "Opera Software";
        }
        else if (signature.indexOf("mozilla")>-1) {
            societe = "Netscape Communications";
        }
        else if (signature.indexOf("lynx")>-1) {
            societe = "GNU/Lynx";
        }
        else {
            societe = null;
        }
    }

    /**
     * Retourne le nom de la société. Exemple: Microsoft
     *
     * @return le nom de la société.
     */
    public String getSociete() {
        return this.societe;
    }

    /**
     * Reads societe, so it must run after setSociete. code is null exactly when nom is null.
     */
    private void setNom() {
        if ("Microsoft".equals(this.societe)) {
            nom = "Microsoft Internet Explorer";
            code = "msie";
        }
        else if ("Netscape Communications".equals(this.societe)) {
            nom = "Netscape Communicator";
            code = "netscape";
        }
        else if ("Opera Software".equals(this.societe)) {
            nom = "Opera";
            code = "opera";
        }
        else if ("GNU/Lynx".equals(this.societe)) {
            nom = "Lynx browser";
            code = "lynx";
        }
        else {
            nom = null;
            code = null;
        }
    }

    /**
     * Retourne le nom du navigateur. Exemple: Microsoft Internet Explorer.
     *
     * @return le nom du navigateur.
     */
    public String getNom() {
        return this.nom;
    }

    /**
     * Retourne le code du navigateur. Exemple: netscape.
     *
     * @return le code du navigateur.
     */

    public String getCode() {
        return this.code;
    }

    private void setVersion() {
        try {
            if ("Microsoft".equals(this.societe)) {
                // For "mozilla/4.0 (compatible; msie 6.0; windows nt 5.1)", skipping "msie "
                // leaves "6.0; windows nt 5.1", so the version is "6.0". With no ";" after it, the
                // exception below leaves the version null.
                String temp = this.signature.substring(this.signature.indexOf("msie") + 5);
                this.version = temp.substring(0, temp.indexOf(";"));
            } else {
                String temp = this.signature.substring((this.signature.indexOf("/"))+1, (this.signature.indexOf("/"))+1+this.signature.indexOf(" ")).trim();
                this.version = temp.substring(0, temp.indexOf(" "));
            }
        }
        catch (RuntimeException e){
            this.version=null;
        }
    }

    /**
     * Retourne la version du navigateur. Exemple: 3.5 <br> null si non trouvé.
     *
     * @return la version du navigateur.
     */
    public String getVersion() {
        return this.version;
    }

    private void setVersionMajeure() {
        try {
            // "6.0" gives "6". With no dot, substring(0, -1) throws and the result is null, as it
            // is when version is null.
            this.versionMajeure = this.version.substring(0, this.version.indexOf("."));
        }
        catch (RuntimeException e){
            this.versionMajeure=null;
        }

    }

    /**
     * Retourne la version majeure du navigateur. Exemple: 4 pour un netscape  4.5
     *
     * @return la version majeure du navigateur.
     */
    public String getVersionMajeure() {
        return this.versionMajeure;
    }

    private void setVersionMineure() {
        try {
            // "6.0" gives "0". With no dot, indexOf returns -1, so the whole version is returned
            // as the minor version.
            this.versionMineure = this.version.substring(this.version.indexOf(".")+1).trim();
        }
        catch (RuntimeException e){
            this.versionMineure=null;
        }
    }

    /**
     * Retourne la version mineure du navigateur. Exemple: 5 pour un netscape  4.5
     *
     * @return la version mineure du navigateur.
     */
    public String getVersionMineure(){
        return this.versionMineure;
    }

    private void setOS()
    {
        this.OS=null;
        String in = this.signature;
        // The checks are not exclusive. A later match overwrites an earlier one, so "Windows 3.x"
        // wins over the others. A Windows signature that matches none of them leaves OS null.
        if (in.indexOf("win")>-1) {
            if (in.indexOf("windows 95")>-1 || in.indexOf("win95") >-1) {
                this.OS = "Windows 95";
            }
            if (in.indexOf("windows 98")>-1 || in.indexOf("win98")>-1) {
                this.OS = "Windows 98";
            }
            if (in.indexOf("windows nt")>-1 || in.indexOf("winnt")>-1) {
                this.OS = "Windows NT/2000";
            }
            if (in.indexOf("win16")>-1 || in.indexOf("windows 3.")>-1) {
                this.OS = "Windows 3.x";
            }
        }
    }

    /**
     * Retourne le OS du visiteur. null si le systeme est inconnu. Non garanti car le champ User-agent est
     * encore trop sommaire.
     *
     * @return le nom du OS du visiteur.
     */
    public String getOS() {
        return this.OS;
    }

    /**
     * Fonction principal de l'API.
     * Cette fonction analyse la request et permet d'initialiser les attributs de la classe.
     * Elle retourne <code>false</code> si la signature est incomplète et <code>true</code>
     * dans le cas opposé.
     *
     * @return boolean true si l'analyse c'est déroulée correctement, false autrement.
     * @throws IOException dans le cas ou une exception se produit lors du traitement de l'information.
     */
    public boolean analyser() throws IOException{ // meme version sans JVM
        return this.analyser(false);
    }

    /**
     * Fonction principal de l'API.
     * Cette fonction analyse la request et permet d'initialiser les attributs de la classe.
     * Elle retourne <code>false</code> si la signature est incomplète et <code>true</code>
     * dans le cas opposé.
     * <p>
     * Option pour lancer les deux analyses (javascript et JVM).
     *
     * @param jvm si true, on essaie d'initialiser la JVM, false autrement.
     * @return boolean true si l'analyse c'est déroulée correctement, false autrement
     * @throws IOException dans le cas ou une exception se produit lors du traitement de l'information.
     */
    public boolean analyser(boolean jvm) throws IOException{
        // The first pass has no bs4j_ok parameter. It sends the detection page and returns false,
        // and the browser then comes back with bs4j_ok set. Only that second request fills the
        // fields.
        if (request.getParameter("bs4j_ok") == null) {
            String indexPage = new URL(request.getRequestURL().toString()).getPath();

            // Demande de compléments d'informations
            Cookie c1 = new Cookie("bs4j_cs", "1");
            // A negative max age makes a session cookie that lives until the browser closes. The
            // 3600 below makes a persistent cookie that lives one hour. parseURL tells the two
            // kinds apart when they come back.
            c1.setMaxAge(-1);
            response.addCookie(c1);
            Cookie c2 = new Cookie("bs4j_cp", "1");
            c2.setMaxAge(3600);
            response.addCookie(c2);

            StringBuffer js = new StringBuffer();
            // Writes blocks for JavaScript1.0 through JavaScript1.9. A browser runs only the
            // languages it supports, and each block it runs overwrites jsVersion, so the variable
            // ends at the highest one. Versions above 1.9 cannot be reported.
            for (int i=0; i< 10; i++) {
                js.append("<script language=\"JavaScript1." + i + "\">");
                js.append("var jsVersion = 1." + i + ";");
                js.append("</script>\n");
            }
            String jsVersion = js.toString();

            // This URL stands for #URL_META#. It reports JavaScript as INVALIDE (-1) and the JVM
            // and CSS as INCONNU (0). The #URL_JS# URL reports JavaScript as VALIDE (1).
            String url1 = indexPage + "?bs4j_ok=1&bs4j_jse=-1&bs4j_jve=0&bs4j_css=0";
            String url2 = indexPage + "?bs4j_ok=1&bs4j_jse=1";

            String interrogerJVM = "0";
            if (jvm) {
                interrogerJVM = "1";
            }
            // The page template is loaded from the classpath. If it is missing, an IOException is
            // thrown before any body is written.
            InputStream is = this.getClass().getClassLoader().getResourceAsStream("META-INF/banco/bs4j_detect.htm");
            if (is == null) {
                throw new IOException("Impossible d'accéder au modèle de travail");
            } 
            StringWriter sw = new StringWriter();
            copyStream(is, sw);
            sw.close();
            is.close();

            String detect = sw.toString();
            detect = txtRemplace(detect,"#URL_META#",url1);
            detect = txtRemplace(detect,"#URL_JS#",url2);
            detect = txtRemplace(detect,"#JS_VERSION#",jsVersion);
            detect = txtRemplace(detect,"#JVM_TEST#",interrogerJVM);

            // Cookies are added before the body is written, because headers can no longer change
            // once the writer has committed the response.
            response.setContentType("text/html");
            PrintWriter out = response.getWriter();
            out.print(detect);
            out.flush();
            return false;
        }
        // J'analyse la request
        this.setSignature(request.getHeader("User-Agent"));
        this.setSociete();
        this.setNom();
        this.setVersion();
        this.setVersionMajeure();
        this.setVersionMineure();
        this.setOS();
        this.parseURL();
        return true;
    }

    private void parseURL() {
        // Only runs once bs4j_ok is present. Any value other than "1" resets the detection results
        // to INCONNU.
        if (!request.getParameter("bs4j_ok").equals("1")) {
            this.setJSActif(INCONNU);
            this.setJSVersion(null);
            this.setJVMActif(INCONNU);
            this.setJVMVersion(null);
            this.setJVMSociete(null);
            this.setCSSActif(INCONNU);
            this.setCookieSessionActif(INCONNU);
            this.setCookiePermanentActif(INCONNU);
            return;
        }

        // Analyse du JavaScript
        if (request.getParameter("bs4j_jse")!=null) {
            try {
                // Any integer is stored as is, so the status getters may return values other than
                // -1, 0 or 1. Non-numeric text gives INCONNU.
                this.setJSActif(Integer.parseInt(request.getParameter("bs4j_jse")));
            } catch (NumberFormatException e) {
                this.setJSActif(INCONNU);
            }
        }
        else this.setJSActif(INCONNU);
        this.setJSVersion(request.getParameter("bs4j_jsv"));

        // Analyse de la JVM en JAVA
        if (request.getParameter("bs4j_jve")!=null) {
            try {
                this.setJVMActif(Integer.parseInt(request.getParameter("bs4j_jve")));
            } catch (NumberFormatException e) {
                this.setJVMActif(INCONNU);
            }
        }
        else this.setJVMActif(INCONNU);
        if (!"".equals(request.getParameter("bs4j_jvv"))) {
            this.setJVMVersion(request.getParameter("bs4j_jvv"));
        }
        else this.setJVMVersion(null);
        if (!"".equals(request.getParameter("bs4j_jvsv"))) {
            this.setJVMSystemeVersion(request.getParameter("bs4j_jvsv"));
        }
        else this.setJVMSystemeVersion(null);
        if (!"".equals(request.getParameter("bs4j_jvd"))) {
            this.setJVMSociete(request.getParameter("bs4j_jvd"));
        }
        else this.setJVMSociete(null);

        // Analyse des CSS
        if (request.getParameter("bs4j_css")!=null) {
            try {
                this.setCSSActif(Integer.parseInt(request.getParameter("bs4j_css")));
            } catch (NumberFormatException e) {
                this.setCSSActif(INCONNU);
            }
        }
        else this.setCSSActif(INCONNU);

        // Analyse des Cookies
        Cookie[] cookies = request.getCookies();
        // A test cookie that did not come back leaves the status INVALIDE. Only the loop below or
        // the query parameters can raise it.
        this.setCookieSessionActif(INVALIDE);
        this.setCookiePermanentActif(INVALIDE);
        // Detection des information envoyés dans le stockage des Cookies
        if (cookies!=null) {
            for (int i=0; i<cookies.length; i++) {
                if (cookies[i].getName().equals("bs4j_cp")) {
                    this.setCookiePermanentActif(VALIDE);
                    // Sending the cookie back with max age 0 makes the browser drop it, so the
                    // next detection round starts without it.
                    Cookie c1 = new Cookie("bs4j_cp", "0");
                    c1.setMaxAge(0);
                    response.addCookie(c1);
                }
                if (cookies[i].getName().equals("bs4j_cs")) {
                    this.setCookieSessionActif(VALIDE);
                    Cookie c1 = new Cookie("bs4j_cs", "0");
                    c1.setMaxAge(0);
                    response.addCookie(c1);
                }
            }
        }
        // Detection des information envoyés dans les paramètres de la requete HTTP
        if (request.getParameter("bs4j_cs")!=null) {
            try {
                this.setCookieSessionActif(Integer.parseInt(request.getParameter("bs4j_cs")));
            } catch (NumberFormatException e) {
                this.setCookieSessionActif(INCONNU);
            }
        }
        if (request.getParameter("bs4j_cp") !=null) {
            try {
                this.setCookiePermanentActif(Integer.parseInt(request.getParameter("bs4j_cp")));
            } catch (NumberFormatException e) {
                this.setCookiePermanentActif(INCONNU);
            }
        }
    }

    /**
     * Retourne le statut des CSS. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>CSS: <code>BrowserSniffer.VALIDE</code>
     *     <li>pas de CSS: <code>BrowserSniffer.INVALIDE</code>
     *     <li>inconu : <code>BrowserSniffer.INCONNU</code>
     * </ul>
     *
     * @return le statut de valeur.
     */
    public int getCSSActif() {
        return this.cssActif;
    }

    private void setCSSActif(int data) {
        this.cssActif = data;
    }

    /**
     * Retourne le statut du JavaScript. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>JavaScript: <code>BrowserSniffer.VALIDE</code>
     *     <li>pas de JavaScript: <code>BrowserSniffer.INVALIDE</code>
     *     <li>inconu : <code>BrowserSniffer.INCONNU</code>
     * </ul>
     *
     * @return le statut de valeur.
     */
    public int getJSActif() {
        return this.jsActif;
    }

    private void setJSActif(int data) {
        this.jsActif = data;
    }

    /**
     * Retourne le statut de la JVM. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>JVM: <code>BrowserSniffer.VALIDE</code>
     *     <li>pas de JVM: <code>BrowserSniffer.INVALIDE</code>
     *     <li>inconu : <code>BrowserSniffer.INCONNU</code>
     * </ul>
     *
     * @return le statut de valeur.
     */
    public int getJVMActif() {
        return this.JVMActif;
    }

    private void setJVMActif(int data) {
        this.JVMActif = data;
    }

    /**
     * Retourne la version de la JVM. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>JVM: version detectée.
     *     <li>inconu : <code>null</code>
     * </ul>
     *
     * @return version de la JVM.
     */
    public String getJVMVersion() {
        return this.JVMVersion;
    }

    private void setJVMVersion(String data) {
        this.JVMVersion = data;
    }

    /**
     * Retourne Version de la JVM du systeme.
     * @return la version de la JVM.
     */
    public String getJVMSystemeVersion() {
        return this.JVMSystemeVersion;
    }

    private void setJVMSystemeVersion(String data) {
        this.JVMSystemeVersion = data;
    }

    /**
     * Retourne la societe de la JVM. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>JVM: societe detectée.
     *     <li>inconu : <code>null</code>
     * </ul>
     *
     * @return la societe de la JVM.
     *
     */
    public String getJVMSociete() {
        return this.JVMSociete;
    }

    private void setJVMSociete(String data) {
        this.JVMSociete = data;
    }

    /**
     * Retourne la version de JavaScript. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>JavaScript: version maximum.
     *     <li>inconu : <code>null</code>
     * </ul>
     *
     * @return la version de JavaScript.
     */
    public String getJSVersion() {
        return this.jsVersion;
    }

    private void setJSVersion(String data) {
        this.jsVersion = data;
    }

    /**
     * Retourne le statut des Cookies de session. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>Cookies de sessions: <code>BrowserSniffer.VALIDE</code>
     *     <li>Cookies de sessions n'est pas actif: <code>BrowserSniffer.INVALIDE</code>
     *     <li>Cookies de sessions n'est pas accesible: <code>BrowserSniffer.INCONNU</code>
     * </ul>
     *
     * @return le statut de valeur.
     */
    public int getCookieSessionActif() {
        return this.cookieSessionActif;
    }

    private void setCookieSessionActif(int data) {
        this.cookieSessionActif = data;
    }

    /**
     * Retourne le statut des Cookies permanents. Valeurs possibles:
     * <br>
     * <ul>
     *     <li>Cookies permanents: <code>BrowserSniffer.VALIDE</code>
     *     <li>Cookies permanents n'est pas actif: <code>BrowserSniffer.INVALIDE</code>
     *     <li>Cookies permanents n'est pas accesible: <code>BrowserSniffer.INCONNU</code>
     * </ul>
     *
     * @return le statut de valeur.
     */
    public int getCookiePermanentActif() {
        return this.cookiePermanentActif;
    }

    private void setCookiePermanentActif(int data) {
        this.cookiePermanentActif = data;
    }

    /**
     * Retourne la signature brute
     *
     * @return la signature brute
     */
    public String getSignature() {
        return this.signature;
    }

    /**
     * Fonction qui permet de valider le navigateur. Vous pouvez indiquer des valeurs
     * pour chaque caractèristique. La technique de validation utilisé pour le
     * javascript est plus large que la caractèristique courante. Cela veut dire
     * que pour un javascript 1.0, les javascript 1.x seront aussi interprêtés.
     * Le retour de la méthode est:
     * <br>
     * <ul>
     *     <li>Navigateur validé: <code>BrowserSniffer.VALIDE</code>
     *     <li>Navigateur non Validé: <code>BrowserSniffer.INVALIDE</code>
     *     <li>paramètre invalide: <code>BrowserSniffer.INCONNU</code>
     * </ul>
     *
     * @param jsVersionMini version de javascript demandée, null si non demandé.
     * @param jvmVersionMini version de java demandée, null si non demandé.
     * @param cssUtilisation true si demandé.
     * @param cookieSessionUtilisation true si demandé.
     * @param cookiePermanentUtilisation true si demandé.
     * @return la validation.
     */
    public int valider (String jsVersionMini, String jvmVersionMini,
                              boolean cssUtilisation, boolean cookieSessionUtilisation,
                              boolean cookiePermanentUtilisation) {
        // echec counts unknown results and invalide counts failed ones. A failure outranks an
        // unknown result: one invalid feature gives -1 whatever the unknowns are.
        int echec = 0;
        int invalide = 0;

        if (jsVersionMini!=null) {
            if (this.getJSActif()==INCONNU) {
                echec++;
            }
            else if (this.getJSActif()==INVALIDE) {
                invalide++;
            }
            else if (jsVersionMini.equals("*")) {
                // toute version acceptée
            }
            else {
                try {
                    // Versions are compared as floats, so "1.5" requested against a detected "1.3"
                    // counts as invalid. "*" accepts any version once the feature is active.
                    if (Float.parseFloat(jsVersionMini)>Float.parseFloat(this.getJSVersion())) {
                        invalide++;
                    }
                }
                catch (NumberFormatException | NullPointerException e) {
                    echec++;
                }
            }
        }

        if (jvmVersionMini!=null) {
            if (this.getJVMActif()==INCONNU) {
                echec++;
            }
            else if (this.getJVMActif()==INVALIDE) {
                invalide++;
            }
            else if (jvmVersionMini.equals("*")) {
                // toute version acceptée
            }
           else {
                try {
                    if (Float.parseFloat(jvmVersionMini)>Float.parseFloat(this.getJVMVersion())) {
                        invalide++;
                    }
                }
                catch (NumberFormatException | NullPointerException e) {
                    echec++;
                }
            }
        }

        if (cssUtilisation) {
            if (this.getCSSActif()==INCONNU) {
                echec++;
            }
            if (this.getCSSActif()==INVALIDE) {
                invalide++;
            }
        }

        if (cookieSessionUtilisation) {
            if (this.getCookieSessionActif()==INCONNU) {
                echec++;
            }
            if (this.getCookieSessionActif()==INVALIDE) {
                invalide++;
            }
        }

        if (cookiePermanentUtilisation) {
            if (this.getCookiePermanentActif()==INCONNU) {
                echec++;
            }
            if (this.getCookiePermanentActif()==INVALIDE) {
                invalide++;
            }
        }

        if (invalide>0) return INVALIDE;
        if (echec>0) return INCONNU;
        return VALIDE;
    }

    //******************************** Méthode de service *****************************************

    private void copyStream(InputStream is, Writer os) throws IOException {
        // Each byte becomes one char, one to one, so the template is read as ISO-8859-1 text. The
        // read and write lengths stay equal.
        byte b[] = new byte[4096];
        int nb;
        char c[] = new char[4096];
        while ((nb = is.read(b)) != -1) {
            for (int i=0; i<nb; i++) {
                c[i] = (char)(b[i] & 0xFF);
            }
            os.write(c,0,nb);
        }
    }

    /**
     * Replaces every occurrence from left to right. Scanning resumes after each match in the
     * input, so inserted text is never scanned again. Example: "a#X#b#X#" with "#X#" replaced by
     * "1" gives "a1b1". The callers always pass non-empty markers.
     */
    private String txtRemplace (String entree, String recherche, String replace) {
        // Traitement des erreurs.
        if ((entree == null) || (entree.length() == 0))
            return entree;
        if (entree.indexOf(recherche) == -1)
            return entree;
        int pos = 0;
        int fin = 0;
        StringBuffer buf = new StringBuffer();
        while ((pos = entree.indexOf(recherche, fin)) != -1) {
            buf.append(entree.substring(fin,pos));
            buf.append(replace);
            fin = pos + recherche.length();
        }
        buf.append(entree.substring(fin, entree.length()));
        return buf.toString();
    }

}
