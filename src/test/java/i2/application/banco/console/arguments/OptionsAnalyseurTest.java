/*
 * Checks OptionsAnalyseur with one mandatory valued option (AGE), one optional valued option
 * (CONF) and one switch (DETAIL), declared anew before each test.
 */
package i2.application.banco.console.arguments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class OptionsAnalyseurTest {

  private OptionsAnalyseur analyseur;

  @Before
  public void declare() {
    analyseur = new OptionsAnalyseur();
    analyseur.ajouteOption("AGE", 'a', "age", true);
    analyseur.ajouteOption("CONF", 'c', "conf");
    analyseur.ajouteCommutateur("DETAIL", 'd', "detail");
  }

  /**
   * Returns the detailed message naming the faulty option; fails the test if analyse succeeds.
   */
  private String erreur(String... args) {
    try {
      analyseur.analyse(args);
      fail("exception attendue");
      return null;
    } catch (OptionsAnalyseurException e) {
      return e.getMessageDetaille();
    }
  }

  @Test
  public void uneOptionObligatoireAbsenteEstNommee() {
    assertEquals("Option obligatoire absente : -a|--age", erreur("-c", "f.xml"));
  }

  @Test
  public void uneOptionSansValeurEstNommee() {
    // --conf is the last argument, so no value follows it.
    assertEquals("Valeur absente : -c|--conf", erreur("-a", "3", "--conf"));
  }

  @Test
  public void unCommutateurNePrendPasDeValeur() throws Exception {
    // -d takes no value, so x stays among the remaining arguments; -5 becomes AGE's value because
    // the argument after a valued option is taken as is, even with a leading dash.
    analyseur.analyse(new String[] {"-d", "x", "-a", "-5", "y"});
    assertTrue(analyseur.estRenseignee("DETAIL"));
    assertEquals("-5", analyseur.getOption("AGE"));
    assertFalse(analyseur.estRenseignee("CONF"));
    assertNull(analyseur.getOption("CONF"));
    assertEquals(Arrays.asList("x", "y"), analyseur.getOptionsRestantes());
  }
}
