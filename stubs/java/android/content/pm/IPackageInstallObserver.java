/*
 * Stand-in for the hidden platform interface android.content.pm.IPackageInstallObserver, which
 * android-all 15 lacks: the install callback of PackageManager.installPackage and its binder Stub.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
