/*
 * Part of the host stand-in: what a phone does when it starts the app and Robolectric doesn't,
 * namely creating the content providers the manifest declares (Picasso finds its context through
 * its provider, and the app shares files through its own), and the phone's media store. It also
 * gives the app's HTTP requests the phone's way with a URL: the phone's HTTP stack escapes a space
 * left raw in it, where the JDK's sends the space as is and the request line ends there.
 */
package stubs.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import com.github.kevinsawicki.http.HttpRequest;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public final class Host {

    private Host() {
    }

    public static void startProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY);
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                return (HttpURLConnection) escaped(url).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                return (HttpURLConnection) escaped(url).openConnection(proxy);
            }
        });
    }

    /** Escapes only the raw spaces, so a value the app has already encoded is not encoded again. */
    private static URL escaped(URL url) throws IOException {
        return new URL(url.toString().replace(" ", "%20"));
    }
}
