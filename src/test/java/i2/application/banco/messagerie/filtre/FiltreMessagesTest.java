/*
 * Tests the message filters. Each filter is built from one criterion or an array of criteria plus
 * a flag, and its getFiltre() result is checked with match() on a MimeMessage. With the flag true
 * a matching message is kept, and with it false that message is rejected. Several criteria are
 * joined by OR. Matching is expected to ignore case and surrounding spaces in the criterion. A
 * null or empty criterion must make the constructor throw CopieMessagesException.
 */
package i2.application.banco.messagerie.filtre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import i2.application.banco.messagerie.CopieMessagesException;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import org.junit.Test;

public class FiltreMessagesTest {

  /**
   * Builds the message from a session with empty properties, since it is only read by the filters
   * and never sent; subject, sender, TO and CC each come from one string.
   */
  private MimeMessage message(String sujet, String de, String to, String cc) throws Exception {
    MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
    m.setSubject(sujet);
    m.setFrom(de);
    m.setRecipients(Message.RecipientType.TO, to);
    m.setRecipients(Message.RecipientType.CC, cc);
    return m;
  }

  @Test
  public void chaqueFiltreInclutOuExclut() throws Exception {
    MimeMessage m = message("Rapport mensuel", "alice@ici.fr", "bob@ici.fr", "carol@ici.fr");
    // Every filter here must accept: flag-true criteria occur in their field ("rapport" against
    // "Rapport mensuel" differs only in case, " carol " has surrounding spaces), flag-false ones
    // do not occur.
    FiltreMessages[] retenus = {new FiltreMessagesSujet("rapport", true),
        new FiltreMessagesFROM("alice", true), new FiltreMessagesTO("bob@", true),
        new FiltreMessagesCC(" carol ", true), new FiltreMessagesSujet("pub", false),
        new FiltreMessagesFROM("bob", false), new FiltreMessagesTO("carol", false),
        new FiltreMessagesCC("bob", false)};
    for (FiltreMessages f : retenus) {
      // The simple class name is the failure message, so a failing case names its filter.
      assertTrue(f.getClass().getSimpleName(), f.getFiltre().match(m));
    }
    // Mostly the same criteria with the flag inverted, so each filter must now reject the same
    // message.
    FiltreMessages[] ecartes = {new FiltreMessagesSujet("rapport", false),
        new FiltreMessagesFROM("alice", false), new FiltreMessagesTO("bob", false),
        new FiltreMessagesCC("carol", false), new FiltreMessagesSujet("pub", true),
        new FiltreMessagesFROM("bob", true), new FiltreMessagesTO("carol", true),
        new FiltreMessagesCC("bob", true)};
    for (FiltreMessages f : ecartes) {
      assertFalse(f.getClass().getSimpleName(), f.getFiltre().match(m));
    }
  }

  @Test
  public void plusieursCriteresSontLiesParOu() throws Exception {
    String[] criteres = {"alice", "dave"};
    MimeMessage alice = message("a", "alice@ici.fr", "x@ici.fr", "alice@ici.fr");
    MimeMessage dave = message("b", "dave@ici.fr", "dave@ici.fr", "y@ici.fr");
    MimeMessage eve = message("c", "eve@ici.fr", "eve@ici.fr", "eve@ici.fr");
    // With {"alice", "dave"} and true, a message matching either criterion passes and eve,
    // matching neither, fails.
    assertTrue(new FiltreMessagesFROM(criteres, true).getFiltre().match(alice));
    assertTrue(new FiltreMessagesFROM(criteres, true).getFiltre().match(dave));
    assertFalse(new FiltreMessagesFROM(criteres, true).getFiltre().match(eve));
    // With false the OR is negated: dave matches one criterion and is rejected, while eve matches
    // none and is accepted.
    assertFalse(new FiltreMessagesTO(criteres, false).getFiltre().match(dave));
    assertTrue(new FiltreMessagesTO(criteres, false).getFiltre().match(eve));
    assertTrue(new FiltreMessagesCC(criteres, true).getFiltre().match(alice));
    assertFalse(new FiltreMessagesSujet(new String[] {"x", "y"}, true).getFiltre().match(eve));
  }

  @Test
  public void unCritereVideEstRefuse() {
    // The instanceof check picks the constructor overload; null fails instanceof and so goes to
    // the String overload.
    for (Object critere : new Object[] {"", null, new String[0]}) {
      try {
        if (critere instanceof String[]) {
          new FiltreMessagesSujet((String[]) critere, true);
        } else {
          new FiltreMessagesSujet((String) critere, true);
        }
        // Reached only when the constructor did not throw.
        fail("exception attendue");
      } catch (CopieMessagesException e) {
        assertEquals("filtre invalide (nul ou vide)", e.getMessage());
      }
    }
  }
}
