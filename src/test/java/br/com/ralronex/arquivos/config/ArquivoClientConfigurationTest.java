/*
 * Starts ArquivoClientConfiguration alone in an ApplicationContextRunner, using the base test's
 * proxy properties plus storage logging. It checks that both client beans exist. It then checks
 * that tenant "Tenant_X" gets the bucket "tenant-x" on its first write, and that the logged HTTP
 * trace for that write reaches standard output.
 */
package br.com.ralronex.arquivos.config;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.arquivos.S3ProxyTeste;
import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.ArquivoTempClient;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import io.minio.MinioClient;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ArquivoClientConfigurationTest {

    @Test
    void semPadraoDeBucketOTenantDaONomeEComLogOTraceChegaAoLog(CapturedOutput output) {
        new ApplicationContextRunner()
                .withUserConfiguration(ArquivoClientConfiguration.class)
                .withPropertyValues(S3ProxyTeste.propriedades().entrySet().stream()
                        .map(propriedade -> propriedade.getKey() + "=" + propriedade.getValue())
                        .toArray(String[]::new))
                .withPropertyValues("ralronex.storage.enable-log=true")
                .run(context -> {
                    assertThat(context).hasSingleBean(ArquivoClient.class).hasSingleBean(ArquivoTempClient.class);

                    context.getBean(ArquivoClient.class).criarArquivo(ArquivoNovoRequest.builder(new Tenant("Tenant_X"), Modulo.ABC)
                            .fileName("nota.txt")
                            .content(new ByteArrayInputStream("nota".getBytes()))
                            .build());

                    assertThat(context.getBean(MinioClient.class).bucketExists("tenant-x")).isTrue();
                    // With logging on, the request line shows a path-style PUT into the tenant's
                    // bucket under the module prefix.
                    assertThat(output).contains("PUT /tenant-x/abc/");
                });
    }
}
