// The host's part for the stand-in backend: what a device and the real servers give the app and
// the test JVM does not. It starts ChatBackend with HTTPS on 127.0.0.1:443 (the hosts file
// stubs/hosts, given to the JVM, points the app's hosts there), makes the JVM trust its
// certificate, runs Retrofit as on Android, and gives the device an ANDROID_ID.
package wbon.live.amaze.chat.stub;

import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.RuntimeEnvironment;

public final class Host {
    private static final String[] HOSTS = {"api.chatservice.example", "backend.example", "chat-api.example",
            "api.example", "media.example", "chat-server.example"};
    private static MockWebServer server;

    private Host() {
    }

    /**
     * A stand-in with the seeded state. The server starts once per JVM, before the app builds its
     * first Retrofit or OkHttp client; each call gives it a fresh state.
     */
    public static synchronized ChatBackend backend() throws Exception {
        ChatBackend backend = new ChatBackend("stubs/backend-data.json", "stubs/settings.json");
        if (server == null) start();
        server.setDispatcher(backend);
        return backend;
    }

    private static void start() throws Exception {
        // Retrofit and OkHttp take the JVM for Android only under this name; Retrofit then calls
        // back on the main looper, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("stand-in");
        for (String host : HOSTS) builder.addSubjectAlternativeName(host);
        HeldCertificate certificate = builder.build();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile())) {
            trust.load(in, "changeit".toCharArray());
        }
        trust.setCertificateEntry("chat-stand-in", certificate.certificate());
        Path store = Files.createTempFile("stand-in-trust", ".p12");
        try (OutputStream out = new FileOutputStream(store.toFile())) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addPlatformTrustedCertificates().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());

        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    /** A device always has an ANDROID_ID; Robolectric gives none. */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c9a1be2d40718");
    }
}
