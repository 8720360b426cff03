/*
 * Reports whether the device has an active network that is connected or connecting. It works
 * through a lazily created shared instance that holds a Context.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper
{
  private static ConnectionHelper instance;

  public static ConnectionHelper getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new ConnectionHelper(context);
    }
    return instance;
  }

  private Context context;

  /**
   * Being public, this constructor allows instances besides the shared one. The shared one keeps
   * the first context it was given.
   */
  public ConnectionHelper(Context context)
  {
    this.context = context;
  }

  public boolean isNetworkAvailable()
  {
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // A null NetworkInfo means there is no active network, and the method returns false.
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }
}
