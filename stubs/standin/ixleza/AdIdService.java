// Stand-in for Google Play services' ads-identifier service (it can't be had here): a bound service
// answering the ads-identifier binder protocol with the id and limit-ad-tracking flag it holds.
package standin.ixleza;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction 1 answers the id (a String, null when none is held); transaction 2 (with an int
 * argument) answers the limit-ad-tracking flag as an int, 1 for limited.
 */
public class AdIdService extends Service {
  public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  static final int GET_ID = 1;
  static final int IS_LIMIT_AD_TRACKING_ENABLED = 2;

  private volatile String id;
  private volatile boolean limitAdTracking;

  private final Binder binder = new Binder() {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case GET_ID:
          data.enforceInterface(DESCRIPTOR);
          reply.writeNoException();
          reply.writeString(id);
          return true;
        case IS_LIMIT_AD_TRACKING_ENABLED:
          data.enforceInterface(DESCRIPTOR);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(limitAdTracking ? 1 : 0);
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }
  };

  public void setId(String id) {
    this.id = id;
  }

  public void setLimitAdTracking(boolean limitAdTracking) {
    this.limitAdTracking = limitAdTracking;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
