/*
 * Runs an Action with System.out redirected into a buffer and System.in fed from a given string,
 * restores both streams, then returns what was printed decoded as UTF-8.
 */
package i2.application.banco;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Lance un programme en capturant sa sortie standard, et en lui donnant une
 * entree standard.
 */
public final class Console {

  /**
   * Lets callers pass a lambda that throws checked exceptions, such as a call to a main method.
   */
  public interface Action {
    void run() throws Exception;
  }

  public static String sortie(Action action) throws Exception {
    return sortie("", action);
  }

  public static String sortie(String entree, Action action) throws Exception {
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream tampon = new ByteArrayOutputStream();
    System.setOut(new PrintStream(tampon, true, "UTF-8"));
    System.setIn(new ByteArrayInputStream(entree.getBytes(StandardCharsets.UTF_8)));
    try {
      action.run();
    } finally {
      // Restoring in finally keeps later tests on the real streams even when the action throws.
      System.setOut(out);
      System.setIn(in);
    }
    return tampon.toString("UTF-8");
  }
}
