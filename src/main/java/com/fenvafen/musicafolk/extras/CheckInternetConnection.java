package com.fenvafen.musicafolk.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//This class to check  phone connection
public class CheckInternetConnection {

  //Context
  private Context mContext;

  //Constructor
  public CheckInternetConnection(Context context) {
    this.mContext = context;
  }

  /**
   * Checks whether the active network is connected or connecting
   * **/
  public boolean isConnectingToInternet() {
    ConnectivityManager connectivity =
    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    // getSystemService can return null, and that case counts as offline.
    if (connectivity != null) {
      NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
      // A network that is still connecting counts as online, so a request made now can still fail.
      if (networkInfo != null && networkInfo.isConnectedOrConnecting()) return true;
    }
    return false;
  }
}
