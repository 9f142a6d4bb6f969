/*
 * Gives each caller a new OtpConfigDaoImpl behind the OtpConfigDao interface.
 */
package unnamed;

import android.content.Context;

public class OtpConfigDaoFactory {

  public static OtpConfigDao create(Context ctx) {
    return new OtpConfigDaoImpl(ctx);
  }

}
