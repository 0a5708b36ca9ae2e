/*
 * Builds servlet API test doubles without a mocking library: de returns a dynamic proxy that
 * answers by method name, flux wraps a byte array as a ServletInputStream, and multipart builds a
 * request body that the upload tests pass through flux.
 */
package i2.application.banco.http;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Function;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * Objets factices de l'API servlet pour les tests : chaque methode appelee
 * repond par la fonction donnee sous son nom, sinon null.
 */
public final class Factice {

  @SuppressWarnings("unchecked")
  public static <T> T de(Class<T> type, Map<String, Function<Object[], Object>> methodes) {
    // Dispatch uses the method name only, so overloads share one function. Any name missing from
    // the map returns null. A method with a primitive return type, such as getContentLength, must
    // therefore be in the map, or unboxing the null throws NullPointerException.
    return (T) Proxy.newProxyInstance(Factice.class.getClassLoader(), new Class<?>[] {type},
        (objet, methode, args) -> methodes.containsKey(methode.getName())
            ? methodes.get(methode.getName()).apply(args) : null);
  }

  public static ServletInputStream flux(byte[] octets) {
    ByteArrayInputStream lecture = new ByteArrayInputStream(octets);
    return new ServletInputStream() {
      public int read() {
        // Returns -1 once the array is exhausted, as ByteArrayInputStream does.
        return lecture.read();
      }

      public boolean isFinished() {
        // The stream is finished once every byte is consumed, so an empty array is finished from
        // the start.
        return lecture.available() == 0;
      }

      public boolean isReady() {
        return true;
      }

      // The listener is ignored because reads from the array never block and isReady is always
      // true.
      public void setReadListener(ReadListener ecouteur) {
      }
    };
  }

  /** corps multipart/form-data de separateur "----limite" : des paires nom, fichier (contenu "x") */
  public static byte[] multipart(String... champs) {
    StringBuilder corps = new StringBuilder();
    // Arguments are read in pairs (field name, file name), and an odd count throws
    // ArrayIndexOutOfBoundsException at i + 1. For example, ("a", "a.txt") yields exactly one
    // part.
    for (int i = 0; i < champs.length; i += 2) {
      corps.append("------limite\r\nContent-Disposition: form-data; name=\"").append(champs[i])
          .append("\"; filename=\"").append(champs[i + 1])
          .append("\"\r\nContent-Type: text/plain\r\n\r\nx\r\n");
    }
    // The closing line is the boundary "----limite" with "--" before and after it, as multipart
    // requires. getBytes uses the platform charset, which suits the ASCII names the tests use.
    return corps.append("------limite--\r\n").toString().getBytes();
  }
}
