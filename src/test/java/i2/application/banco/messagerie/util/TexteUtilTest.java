/*
 * Checks TexteUtil: escapeSQL doubles each apostrophe and turns null into an empty string, and
 * creeElementXML wraps a value in tags, escaping <, > and &, with null giving empty content.
 */
package i2.application.banco.messagerie.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TexteUtilTest {

  @Test
  public void escapeSQLDoubleLesApostrophes() {
    assertEquals("l''ete d''or", TexteUtil.escapeSQL("l'ete d'or"));
    assertEquals("", TexteUtil.escapeSQL(null));
  }

  @Test
  public void creeElementXMLEchappeLaValeur() {
    assertEquals("<smtp-id>&lt;12@hote&gt; &amp;</smtp-id>",
        TexteUtil.creeElementXML("smtp-id", "<12@hote> &"));
    assertEquals("<nom></nom>", TexteUtil.creeElementXML("nom", null));
  }
}
