/*
 * Part of the host stand-in: what a phone does when it starts the app and Robolectric doesn't,
 * namely creating the content providers the manifest declares (Picasso finds its context through
 * its provider, and the app shares files through its own), and the phone's media store.
 */
package stubs.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public final class Host {

    private Host() {
    }

    public static void startProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY);
    }
}
