/*
 * Holds a table in memory: a fixed number of columns, each described by a metadata map, and a
 * growing list of rows stored as Object arrays. Rows and columns are addressed from 1, while the
 * cursor idxCourant is zero-based and runs from -1 (before the first row) to the row count (after
 * the last). The overloads without a row argument act on the cursor row through getRow. The
 * name-based overloads resolve names through findColumn against the "nom" entry of each metadata
 * map. Typed getters cast the stored object, extrait copies a block of rows into a new instance,
 * and the export methods render metadata and data as XML or CSV text.
 */
package i2.application.banco.db;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class DataSet implements Serializable {

    ////////////////////////////////////////////////////////////////////////////
    private static final int BEFORE_FIRST = -1;
    ////////////////////////////////////////////////////////////////////////////
    // Données de travail
    private int nombreColonnes;
    /**
     * Each element is an Object[] of length nombreColonnes, so row r (1-based) is at list index r
     * - 1.
     */
    private ArrayList lignes;
    /**
     * One map per column, index c - 1 for column c; the keys read here are "nom", "type" and
     * "classe".
     */
    private HashMap metaData[];
    /**
     * Zero-based cursor: -1 means before the first row, getNumberOfRows() means after the last,
     * anything between is a valid row.
     */
    private int idxCourant;

    // Constructeur
    public DataSet(int nombreColonnes) {

        // The metadata slots start out null, so setMetaData must be called for every column before
        // getColumnName, findColumn or any export is used.
        this.nombreColonnes = nombreColonnes;
        lignes = new ArrayList();
        metaData = new HashMap[nombreColonnes];
        idxCourant = BEFORE_FIRST;
    }

    // Méthodes relatives à la structure

    // Retourne le nombre de colonnes de la table
    public int getNumberOfColumns() {

        return nombreColonnes;
    }

    // Retourne le nom de la colonne demandée
    public String getColumnName(int colonne) throws DataSetException {

        if (isValidColumn(colonne)) {

            // Column indexes are 1-based, so column 1 reads slot 0.
            return (String) (metaData[colonne - 1].get("nom"));
        } else {

            String msg = "Erreur de lecture : index de colonne hors bornes ["
                    + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Retourne la ligne de méta-données de la colonne demandée
    public HashMap getMetaData(int colonne) throws DataSetException {

        if (isValidColumn(colonne)) {

            // Returns a shallow copy, so putting keys into the returned map leaves this column's
            // metadata unchanged.
            return new HashMap(metaData[colonne - 1]);
        } else {

            String msg = "Erreur d'ecriture : index de colonne hors bornes ["
                    + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Affecte la nouvelle ligne de méta-données à la colonne demandée
    public void setMetaData(int colonne, HashMap meta) throws DataSetException {

        if (isValidColumn(colonne)) {

            // The map is stored as given, not copied, so later changes to it by the caller show up
            // here.
            metaData[colonne - 1] = meta;
        } else {

            String msg = "Erreur d'ecriture : index de colonne hors bornes ["
                    + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Ajout d'une ligne et positionnement sur cette ligne
    public int addRow() {

        // The new row starts with every cell null.
        lignes.add(new Object[getNumberOfColumns()]);
        idxCourant = lignes.size() - 1;
        // Returns the new row's 1-based number, e.g. 3 when two rows already existed.
        return idxCourant + 1;
    }

    // Méthodes relatives aux données;
    public int getNumberOfRows() {

        return lignes.size();
    }

    // Affecte une nouvelle valeur
    public void setValue(int ligne, int colonne, Object valeur)
            throws DataSetException {

        // Both a bad row (from the list) and a bad column (ArrayIndexOutOfBoundsException, a
        // subclass) are caught and rethrown as DataSetException.
        try {

            // Récupère la ligne et sa structure
            Object elem[] = (Object[]) (lignes.get(ligne - 1));
            elem[colonne - 1] = valeur;
        } catch (IndexOutOfBoundsException e) {

            String msg = "Index hors bornes [" + ligne + "," + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Affecte une nouvelle valeur dans la colone d'index demandé sur la
    // ligne courante
    public void setValue(int colonne, Object valeur) throws DataSetException {

        try {

            // When the cursor is not on a valid row getRow returns 0, so the inner call reads list
            // index -1 and reports the error as DataSetException.
            setValue(getRow(), colonne, valeur);
        } catch (IndexOutOfBoundsException e) {

            String msg = "Index hors bornes [" + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Affecte une nouvelle valeur dans la ligne et colonne demandées
    public void setValue(int ligne, String colonne, Object valeur)
            throws DataSetException {

        Object elem[] = (Object[]) (lignes.get(ligne - 1));
        // findColumn throws DataSetException for an unknown name before anything is written.
        elem[findColumn(colonne) - 1] = valeur;
    }

    // Affecte une nouvelle valeur dans la colonne demandée sur la ligne
    // courante
    public void setValue(String colonne, Object valeur)
            throws DataSetException {

        setValue(getRow(), colonne, valeur);
    }

// Lecture des valeurs
    // Retourne une valeur quelconque
    public Object getValue(int ligne, int colonne) throws DataSetException {

        try {

            // Récupère la ligne et sa structure
            Object elem[] = (Object[]) (lignes.get(ligne - 1));
            // Returns the stored reference itself, so a mutable cell object can be changed through
            // it.
            return elem[colonne - 1];
        } catch (IndexOutOfBoundsException e) {

            String msg = "Index hors bornes [" + ligne + "," + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Retourne une valeur quelconque sur la ligne courante
    public Object getValue(int colonne) throws DataSetException {

        try {

            // Same path as setValue(int, Object): an invalid cursor gives row 0 and the inner call
            // turns the bad index into DataSetException.
            return getValue(getRow(), colonne);
        } catch (IndexOutOfBoundsException e) {

            String msg = "Index hors bornes [" + colonne + "]";
            throw new DataSetException(msg);
        }
    }

    // Retourne une valeur quelconque
    public Object getValue(int ligne, String colonne) throws DataSetException {

        return getValue(ligne, findColumn(colonne));
    }

    // Retourne une valeur quelconque sur la ligne courante
    public Object getValue(String colonne) throws DataSetException {

        return getValue(getRow(), findColumn(colonne));
    }

// Tests valeurs null
    // Teste si la valeur est nulle
    public boolean isNull(int ligne, int colonne) throws DataSetException {

        return (getValue(ligne, colonne) == null);
    }

    // Teste si la valeur est nulle sur la ligne courante
    public boolean isNull(int colonne) throws DataSetException {

        // The null test goes through getValue, so an out-of-range cell throws instead of answering
        // true.
        return (getValue(getRow(), colonne) == null);
    }

    // Teste si la valeur est nulle
    public boolean isNull(int ligne, String colonne) throws DataSetException {

        return (getValue(ligne, colonne) == null);
    }

    // Teste si la valeur est nulle sur la ligne courante
    public boolean isNull(String colonne) throws DataSetException {

        return (getValue(getRow(), colonne) == null);
    }

// Recherche / validités
    // Retourne l'index de la colonne demandée
    public int findColumn(String colonne) throws DataSetException {

        // Scans columns in order and returns the first match, so with two columns of the same name
        // the lower index wins.
        for (int i = 0; i < metaData.length; i++) {

            // Matching ignores case but not surrounding spaces, so " nom" does not match "nom".
            if (((String) (metaData[i].get("nom")))
                    .equalsIgnoreCase(colonne)) {

                // Converts the zero-based slot to the 1-based column number used everywhere else.
                return i + 1;
            }
        }
        String s = "Erreur de recherche : impossible de trouver la colonne demandée ["
                + colonne + "]";
        throw new DataSetException(s);
    }

    // Retourne vrai si pas de données dans le jeu d'enregistrements
    public boolean isEmpty() {

        return (getNumberOfRows() == 0);
    }

    // Retourne vrai si il y a au moins une ligne de données
    public boolean hasData() {

        return !isEmpty();
    }

    // Retourne vrai si le curseur est positionné sur une ligne valide
    public boolean isValidRow() {

        // Valid rows are 0 to size - 1; both -1 and size are outside.
        return (idxCourant > BEFORE_FIRST && idxCourant < getNumberOfRows());
    }

    // Retourne vrai si l'index de colonne est valide
    public boolean isValidColumn(int column) {

        return (column <= getNumberOfColumns() && column >= 1);
    }

// Trucs pour le déplacement du curseur
    // Ajuste le curseur si besoin
    protected void adjustCurrentRow() {

        // Clamps the cursor into [-1, size], keeping the before-first and after-last positions
        // reachable but nothing beyond them.
        if (idxCourant < BEFORE_FIRST) {

            idxCourant = BEFORE_FIRST;
        }
        if (idxCourant > getNumberOfRows()) {

            idxCourant = getNumberOfRows();
        }
    }

    // Retourne l'index de la ligne courante
    public int getRow() {

        // Returns the 1-based row number, or 0 when the cursor is before the first row, after the
        // last, or the set is empty.
        return isValidRow() ? idxCourant + 1 : BEFORE_FIRST + 1;
    }

    // Déplacement du curseur

    // Déplacement sur le premier enregistrement
    public boolean first() {

        idxCourant = 0;
        // On an empty set the index is 0 but no row exists there, so the return value, not the
        // cursor, tells whether a row was reached.
        return hasData();
    }

    // Déplacement sur le dernmier enregistrement
    public boolean last() {

        // With no rows this puts the cursor at -1, before the first row.
        idxCourant = getNumberOfRows() - 1;
        return hasData();
    }

    // Déplacement sur le prochain enregistrement
    public boolean next() {

        // le curseur s'arrête juste après le dernier enregistrement
        if (idxCourant < getNumberOfRows()) {
            // Stops at size: with 3 rows, index 2 moves to 3 and returns false, and a further call
            // leaves it at 3.
            idxCourant++;
        }
        return idxCourant < getNumberOfRows();
    }

    // Déplacement sur le précédent enregistrement
    public boolean previous() {

        idxCourant--;

        if (idxCourant < BEFORE_FIRST) {

            // Never goes below -1, so repeated calls from the first row stay before the first row.
            idxCourant = BEFORE_FIRST;
        }

        return isValidRow();
    }

    // Déplacement à la position -1;
    public void beforeFirst() {

        // Does nothing on an empty set, so the cursor keeps whatever position it had.
        if (hasData()) {

            idxCourant = BEFORE_FIRST;
        }
    }

    // Déplacement à la position getNumberOfRows()
    public void afterLast() {

        if (hasData()) {

            idxCourant = getNumberOfRows();
        }
    }

    /**
     * Positive values are 1-based from the start and 0 means before the first row; negative values
     * count back from the end, so with 5 rows absolute(-1) gives index 4, the last row, and
     * absolute(-10) gives -5, clamped to -1 and returning false.
     */
    public boolean absolute(int ligne) {

        if (ligne >= 0) {

            idxCourant = ligne - 1;
        } else if (ligne < 0) {

            idxCourant = getNumberOfRows() + ligne;
        }

        // Ajuste si nécessaire
        adjustCurrentRow();

        return isValidRow();
    }

    /**
     * Moves by an offset in either direction and then clamps: with 5 rows, at index 3, relative(4)
     * gives 7, clamped to 5 (after last), returning false.
     */
    public boolean relative(int ligne) {

        idxCourant += ligne;
        adjustCurrentRow();
        return isValidRow();
    }

    public boolean isFirst() {

        return (idxCourant == 0);
    }

    public boolean isLast() {

        return (idxCourant == getNumberOfRows() - 1);
    }

    public boolean isBeforeFirst() {

        // An empty set never reports before-first, even though the cursor may sit at -1.
        if (isEmpty()) {

            return false;
        }

        return (idxCourant == BEFORE_FIRST);
    }

    public boolean isAfterLast() {

        return (idxCourant == getNumberOfRows());
    }

// API identique à un objet ResultSet
    public Object getObject(int colonne) throws DataSetException {

        return getValue(colonne);
    }

    public Object getObject(String colonne) throws DataSetException {

        return getValue(colonne);
    }

    public Number getNumber(int colonne) throws DataSetException {

        // The cell must hold a Number; any other type throws ClassCastException.
        return (Number) getValue(colonne);
    }

    public Number getNumber(String colonne) throws DataSetException {

        return (Number) getValue(colonne);
    }

    public int getInt(int colonne) throws DataSetException {

        // A null cell reaches intValue on null, so callers should test isNull first.
        return getNumber(colonne).intValue();
    }

    public int getInt(String colonne) throws DataSetException {

        return getNumber(colonne).intValue();
    }

    public float getFloat(int colonne) throws DataSetException {

        return getNumber(colonne).floatValue();
    }

    public float getFloat(String colonne) throws DataSetException {

        return getNumber(colonne).floatValue();
    }

    public long getLong(int colonne) throws DataSetException {

        return getNumber(colonne).longValue();
    }

    public long getLong(String colonne) throws DataSetException {

        return getNumber(colonne).longValue();
    }

    public BigDecimal getBigDecimal(int colonne) throws DataSetException {

        return (BigDecimal) getValue(colonne);
    }

    public BigDecimal getBigDecimal(String colonne) throws DataSetException {

        return (BigDecimal) getValue(colonne);
    }

    public Timestamp getTimestamp(int colonne) throws DataSetException {

        return (Timestamp) getValue(colonne);
    }

    public Timestamp getTimestamp(String colonne) throws DataSetException {

        return (Timestamp) getValue(colonne);
    }

    public Time getTime(int colonne) throws DataSetException {

        // Requires a Timestamp in the cell; the new Time carries the same millisecond value, date
        // part included.
        return new Time(getTimestamp(colonne).getTime());
    }

    public Time getTime(String colonne) throws DataSetException {

        return new Time(getTimestamp(colonne).getTime());
    }

    public Date getDate(int colonne) throws DataSetException {

        // Same as getTime: the Date keeps the full millisecond value of the Timestamp.
        return new Date(getTimestamp(colonne).getTime());
    }

    public Date getDate(String colonne) throws DataSetException {

        return new Date(getTimestamp(colonne).getTime());
    }

    public String getString(int colonne) throws DataSetException {

        // A null cell gives null rather than the text "null" that toString on a wrapper would not
        // produce anyway.
        if (isNull(colonne)) {

            return null;
        }

        return getValue(colonne).toString();
    }

    public String getString(String colonne) throws DataSetException {

        if (isNull(colonne)) {

            return null;
        }
        return getValue(colonne).toString();
    }

    public String getString(int colonne, String valDef) throws DataSetException {

        // The cell is read twice, once to test and once to return; valDef is only used when the
        // cell is null.
        if (getString(colonne) == null) {

            return valDef;
        }

        return getString(colonne);
    }

    public String getString(String colonne, String valDef)
            throws DataSetException {

        if (getString(colonne) == null) {

            return valDef;
        }

        return getString(colonne);
    }

// Méthodes supplémentaires
    // Extrait un set de données à partir de l'ensemble de données courants
    public DataSet extrait(int debut, int fin) throws DataSetException {

        // Bounds are 1-based and inclusive; if debut is greater than fin the loop below never runs
        // and an empty DataSet comes back.
        if (debut < 1 || fin > getNumberOfRows()) {

            throw new DataSetException("Index d'extraction non valides");
        }

        DataSet data = new DataSet(getNumberOfColumns());

        // Méta-données
        for (int i = 1; i <= getNumberOfColumns(); i++) {

            // Each column of the copy gets its own shallow copy of the metadata map through
            // getMetaData.
            data.setMetaData(i, getMetaData(i));
        }

        // Données
        for (int i = debut; i <= fin; i++) {

            data.addRow();

            for (int j = 1; j <= getNumberOfColumns(); j++) {

                // Source row i becomes row i - debut + 1: with debut 2 and fin 4, source rows 2,
                // 3, 4 land in rows 1, 2, 3. Cell objects are shared, not copied.
                data.setValue(i - debut + 1, j, getValue(i, j));
            }
        }

        // addRow left the cursor on the last copied row, so it is moved back before the first for
        // a fresh iteration.
        data.beforeFirst();
        return data;
    }

    public DataSet extrait(int debut, int fin, String colonnes)
            throws DataSetException {

        if (debut < 1 || fin > getNumberOfRows()) {

            throw new DataSetException("Index d'extraction non valides");
        }

        if (colonnes == null || colonnes.length() == 0) {

            String msg = "Définition, de colonnes invalide [" + colonnes + "]";
            throw new DataSetException(msg);
        }

        // Names are split on commas and not trimmed, so "a,b" works while "a, b" looks for a
        // column named " b".
        String tmp[] = split(colonnes, ",");

        // Récupère les index colonnes
        int indexes[] = new int[tmp.length];

        for (int i = 0; i < tmp.length; i++) {

            // An unknown name throws here, before the new DataSet is built; a name listed twice
            // yields two columns.
            indexes[i] = findColumn(tmp[i]);
        }

        DataSet data = new DataSet(indexes.length);

        // Méta-données
        for (int i = 1; i <= tmp.length; i++) {

            // New column i takes the metadata of the source column at indexes[i - 1], so column
            // order follows the list given.
            data.setMetaData(i, getMetaData(indexes[i - 1]));
        }

        // Données
        for (int i = debut; i <= fin; i++) {

            data.addRow();

            for (int j = 1; j <= indexes.length; j++) {

                data.setValue(i - debut + 1, j, getValue(i, indexes[j - 1]));
            }
        }

        data.beforeFirst();
        return data;
    }

    private String[] split(String s, String d) {

        // Returns null for a null string or delimiter instead of an empty array.
        if (s == null || d == null) {

            return null;
        }

        ArrayList tmp = new ArrayList();
        // Each character of d is a delimiter and runs of delimiters produce no empty tokens, so
        // "a,,b" yields two tokens.
        StringTokenizer st = new StringTokenizer(s, d);

        while (st.hasMoreTokens()) {

            tmp.add(st.nextToken());
        }

        String retour[] = new String[tmp.size()];

        for (int i = 0; i < retour.length; i++) {

            retour[i] = (String) tmp.get(i);
        }

        return retour;
    }

    // Exportations XML
    private String xmlMeta() {
        StringBuffer buff = new StringBuffer();

        buff.append("<meta>\n");

        for (int i = 0; i < metaData.length; i++) {
            // A missing key makes StringBuffer append the text "null" in the attribute.
            String nom = (String) metaData[i].get("nom");
            String type = (String) metaData[i].get("type");
            String classe = (String) metaData[i].get("classe");

            buff.append("<colonne nom=\"").append(nom).append("\" type=\"").
                    append(type).append("\" classe=\"").append(classe).
                    append("\"/>\n");

        }

        buff.append("</meta>\n");

        return buff.toString();
    }

    private String xmlData() throws DataSetException {
        StringBuffer buff = new StringBuffer();

        buff.append("<rows>\n");

        for (int i = 1; i <= getNumberOfRows(); i++) {
            buff.append("<row>\n");

            for (int j = 1; j <= getNumberOfColumns(); j++) {
                // The column name is used as the element name for every cell.
                buff.append("<").append(getColumnName(j)).append(">");

                if (getValue(i, j) != null) {
                    // The ampersand is replaced first so that the entities added for < and > are
                    // not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
                    buff.append(getValue(i, j).toString().replace("&", "&amp;")
                            .replace("<", "&lt;").replace(">", "&gt;"));
                }
                buff.append("</").append(getColumnName(j)).append(">\n");

            }

            buff.append("</row>\n");
        }

        buff.append("</rows>\n");

        return buff.toString();
    }

    public String exportXML() throws DataSetException {
        StringBuffer buff = new StringBuffer();
        // The declaration and root element wrap the metadata block and then the rows block.
        buff.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        buff.append("<DataSet>\n");

        buff.append(xmlMeta());
        buff.append(xmlData());

        buff.append("</DataSet>\n");
        return buff.toString();
    }

    public String exportXMLMeta() {
        StringBuffer buff = new StringBuffer();
        buff.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        buff.append("<DataSet>\n");

        buff.append(xmlMeta());

        buff.append("</DataSet>\n");
        return buff.toString();
    }

    // Exportations CSV
    public String exportCSV(boolean avecEntetes, String separateur)
            throws DataSetException {
        StringBuffer buff = new StringBuffer();

        if (separateur == null) {
            // A null separator falls back to a comma.
            separateur = ",";
        }

        if (avecEntetes) {
            for (int i = 0; i < metaData.length; i++) {
                // Header names come from the "nom" entry; the last one ends the line instead of
                // taking a separator.
                buff.append(metaData[i].get("nom"));
                if (i != metaData.length - 1) {
                    buff.append(separateur);
                } else {
                    buff.append("\n");
                }
            }
        }

        for (int i = 1; i <= getNumberOfRows(); i++) {
            for (int j = 1; j <= getNumberOfColumns(); j++) {

                if (getValue(i, j) != null) {
                    // Values are written with toString as they are, with no quoting, so a value
                    // containing the separator or a newline splits into extra fields.
                    buff.append(getValue(i, j).toString());
                } else {
                    buff.append("");
                }

                // Null cells leave an empty field: with separator ";" a row holding 1 and null
                // becomes "1;" followed by a newline.
                if (j != getNumberOfColumns()) {
                    buff.append(separateur);
                } else {
                    buff.append("\n");
                }
            }
        }

        return buff.toString();
    }

    public String exportCSVMeta() {
        StringBuffer buff = new StringBuffer();
        // The first line starts with # and names the three fields written for each column below
        // it.
        buff.append("#nom_colonne, type_colonne, classe_colonne").append("\n");

        for (int i = 0; i < metaData.length; i++) {
            String nom = (String) metaData[i].get("nom");
            String type = (String) metaData[i].get("type");
            String classe = (String) metaData[i].get("classe");

            buff.append(nom).append(",").append(type).append(",").
                    append(classe).append("\n");
        }

        return buff.toString();
    }
}
