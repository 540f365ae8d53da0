/*
 * STAND-IN (stubs/server): part of the local API stub server (see StubServer). A self-signed
 * certificate for the host names the stub answers for over https, made once per JVM with the
 * JDK's keytool, and the SSLContext of the stub's https listener. The certificate is also written
 * as a PEM file, which the host setting names so that the app's shared client trusts it while
 * that setting is present.
 */
package stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StubTls {

    private StubTls() {
    }

    private static final String PASS = "jptv-stub";
    private static SSLContext context;
    private static File pem;

    /** Host names in the certificate (exact names and one-label wildcards). */
    static final String[] NAMES = {
            "translate.googleapis.com", "downloads.example", "downloads-alt.example",
            "edge-0.jptv.example", "edge-1.jptv.example", "edge-2.jptv.example", "media-edge-3.jptv.example",
            "api.jptv.example", "*.jptv.example", "*.example", "localhost"};

    static synchronized SSLContext context() throws Exception {
        if (context == null) init();
        return context;
    }

    static synchronized File pemFile() throws Exception {
        if (pem == null) init();
        return pem;
    }

    private static void init() throws Exception {
        File dir = Files.createTempDirectory("jptv-stub-tls").toFile();
        dir.deleteOnExit();
        File ks = new File(dir, "stub.p12");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : NAMES) san.append(",dns:").append(n);
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        List<String> cmd = new ArrayList<>(List.of(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC",
                "-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=jptv-stub", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", PASS, "-keypass", PASS));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        Certificate cert = store.getCertificate("stub");
        File pemOut = new File(dir, "stub-cert.pem");
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded());
        Files.writeString(pemOut.toPath(), "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n");
        pemOut.deleteOnExit();
        ks.deleteOnExit();
        context = ctx;
        pem = pemOut;
    }
}
