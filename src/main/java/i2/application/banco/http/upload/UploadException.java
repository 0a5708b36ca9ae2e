/*
 * Carries an integer error code alongside the message of an IOException, so callers can tell
 * upload failures apart by the ERR_ constants; the message is kept in a separate field that
 * getMessage returns.
 */
package i2.application.banco.http.upload;

import java.io.IOException;

public class UploadException extends IOException
{
    public static final int ERR_TAILLE_MAX          = 1;
    public static final int ERR_FORM_TYPE           = 2;
    public static final int ERR_FORMAT              = 3;
    public static final int ERR_REPERTOIRE          = 4;
    public static final int ERR_CONTENT_TYPE        = 5;
    public static final int ERR_CONTENT_DISPOSITION = 6;
  public static final int ERR_FILTER_REJECTED   = 7;

   /**
    * Stays 0, which matches no ERR_ constant, when a constructor without errno is used.
    */
   private int errNumber;
   private String errMessage;

   public UploadException()
   {
     super();
   }

   public UploadException(String message)
   {
      super(message);
      errMessage = message;
   }

   public UploadException(String message, int errno)
   {
      super(message);
      errNumber = errno;
      errMessage = message;
   }

   public int getCode()
   {
      return errNumber;
   }

    /**
     * With the no-argument constructor errMessage is never set, so this returns null.
     */
    public String getMessage()
    {
      return errMessage;
    }

}
