/*
 * Declares a binder interface with one call that sends a Bundle and returns a Bundle. Its Stub's
 * asInterface hands back either a local implementation or a Proxy that wraps the remote binder.
 * The Proxy parcels the request, transacts, then reads the reply.
 */
package app.installreferrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.ParcelUtils;
import aidl.RemoteBinder;
import aidl.RemoteProxy;

public interface InstallReferrerService extends IInterface {

    Bundle getInstallReferrer(Bundle bundle)
            throws RemoteException;

    public static abstract class Stub extends RemoteBinder implements InstallReferrerService {

        public static InstallReferrerService asInterface(IBinder iBinder) {

            // A null binder yields a null interface instead of a Proxy.
            if (iBinder == null) {

                return null;
            }

            IInterface iInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");

            // If the binder is in this process, queryLocalInterface returns the object itself, so
            // calls skip parceling. Otherwise a Proxy is created.
            return (iInterface instanceof InstallReferrerService) ? (InstallReferrerService) iInterface : new InstallReferrerService.Stub.Proxy(iBinder);
        }

        // Client side that sends calls across the binder to the remote service.
        public static class Proxy extends RemoteProxy implements InstallReferrerService {

            Proxy(IBinder iBinder) {

                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle)
                    throws RemoteException {

                Parcel parcelObtainRequestParcel = obtainRequestParcel();

                ParcelUtils.writeTypedObject(parcelObtainRequestParcel, bundle);

                Parcel parcelTransactAndReceive = transactAndReceive(parcelObtainRequestParcel);

                Bundle bundle1 = ParcelUtils.createTypedObject(parcelTransactAndReceive, Bundle.CREATOR);

                // The reply is recycled only after the Bundle has been read from it, because
                // recycling earlier would lose the data.
                parcelTransactAndReceive.recycle();

                return bundle1;
            }
        }
    }
}
