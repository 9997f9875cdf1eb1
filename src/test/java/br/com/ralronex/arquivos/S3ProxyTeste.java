/*
 * The class's static initializer starts S3Proxy before Spring asks for properties, and storage
 * then feeds the proxy's port and credentials into the context. Subclasses get the injected
 * ArquivoClient plus helpers that send raw HTTP requests, for example to presigned URLs. Because
 * the proxy is static, every subclass loaded in the same class loader shares one proxy and its
 * in-memory objects.
 */
package br.com.ralronex.arquivos;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.config.ArquivoClientConfiguration;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts S3Proxy in memory on 127.0.0.1, once for all the tests, and the library's context
 * from ArquivoClientConfiguration pointed at it, as a back end's would be.
 */
@SpringBootTest(classes = ArquivoClientConfiguration.class)
public abstract class S3ProxyTeste {

    protected static final Tenant TENANT = new Tenant("ABC");
    private static final String IDENTITY = "teste";
    private static final String CREDENTIAL = "teste-secret";
    /**
     * A failure in iniciar surfaces as ExceptionInInitializerError when the class loads, so no
     * test of the class can run.
     */
    private static final S3Proxy S3_PROXY = iniciar();
    protected static final HttpClient HTTP = HttpClient.newHttpClient();

    @Autowired
    protected ArquivoClient arquivoClient;

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) {
        propriedades().forEach((nome, valor) -> registry.add(nome, () -> valor));
        // The pattern is added only for this context, so these tests store under a formatted
        // bucket name rather than one from BucketNameResolver.
        registry.add("ralronex.storage.bucket-name", () -> "arquivos-%s");
    }

    /**
     * The ralronex.storage.* settings for the running S3Proxy, without a bucket name pattern.
     */
    public static Map<String, String> propriedades() {
        return Map.of(
                "ralronex.storage.host", "127.0.0.1",
                "ralronex.storage.port", String.valueOf(S3_PROXY.getPort()),
                "ralronex.storage.access-key-id", IDENTITY,
                "ralronex.storage.access-key-secret", CREDENTIAL,
                "ralronex.storage.region", "us-east-1");
    }

    protected static HttpResponse<byte[]> enviar(HttpRequest.Builder request) throws Exception {
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * The builder is returned unsent, so a test can add headers such as Content-Type before
     * calling enviar.
     */
    protected static HttpRequest.Builder put(String url, byte[] conteudo) {
        return HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.ofByteArray(conteudo));
    }

    private static S3Proxy iniciar() {
        try {
            BlobStoreContext context = ContextBuilder.newBuilder("transient")
                    .credentials(IDENTITY, CREDENTIAL)
                    .build(BlobStoreContext.class);
            S3Proxy s3Proxy = S3Proxy.builder()
                    .blobStore(context.getBlobStore())
                    .endpoint(URI.create("http://127.0.0.1:0"))
                    .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL)
                    .build();
            s3Proxy.start();
            // The loop polls every 10 ms until the state reads STARTED, before any port is handed
            // to Spring.
            while (!"STARTED".equals(s3Proxy.getState())) {
                Thread.sleep(10);
            }
            return s3Proxy;
        } catch (Exception e) {
            throw new IllegalStateException("O S3Proxy não iniciou", e);
        }
    }
}
