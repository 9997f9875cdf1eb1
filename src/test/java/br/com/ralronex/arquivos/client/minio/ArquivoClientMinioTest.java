/*
 * Tests the MinIO-backed file client against the S3 proxy that the base class S3ProxyTeste sets
 * up, covering create, fetch, update, remove, and presigned upload and download URLs. The client
 * and TENANT are inherited from that base class. Most tests store a file through criar, under the
 * folder "/notas" for TENANT, then read it back through buscar. So each test checks both the value
 * the client returns and what the store actually holds. The injected MinioClient is used to look
 * at bucket state directly.
 */
package br.com.ralronex.arquivos.client.minio;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.ralronex.arquivos.S3ProxyTeste;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUpdateRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import io.minio.MinioClient;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ArquivoClientMinioTest extends S3ProxyTeste {

    @Autowired
    private MinioClient minioClient;

    @Test
    void criarEBuscarGuardamConteudoNomeETipoNoBucketDoTenant() throws Exception {
        Arquivo arquivo = criar("relatório.pdf", "conteúdo do relatório");

        // The full path is built from the lowercased module name, the folder without its leading
        // separator, and the file's id, so the id is the path's last segment.
        assertThat(arquivo.getFullPath()).isEqualTo("abc/notas/" + arquivo.getId());
        assertThat(arquivo.getFileName()).isEqualTo("relatório.pdf");
        // Creating the file also leaves the tenant's bucket in place, so the bucket can be checked
        // through the raw MinioClient.
        assertThat(minioClient.bucketExists("arquivos-abc")).isTrue();

        ArquivoContent content = buscar(arquivo.getFullPath());
        assertThat(new String(content.getContent(), StandardCharsets.UTF_8)).isEqualTo("conteúdo do relatório");
        assertThat(content.getFileName()).isEqualTo("relatório.pdf");
        assertThat(content.getContentType()).isEqualTo("application/pdf");
        // The reported size must match the number of bytes actually read back, not a value stored
        // apart from the content.
        assertThat(content.getSize()).isEqualTo(content.getContent().length);
    }

    @Test
    void buscarSemArquivoOuSemBucketDaVazio() {
        // A missing object in an existing bucket, and a tenant whose bucket was never created,
        // both give an empty Optional instead of throwing.
        assertThat(arquivoClient.buscarArquivo(ArquivoFindRequest.create(TENANT, "abc/notas/inexistente"))).isEmpty();
        assertThat(arquivoClient.buscarArquivo(ArquivoFindRequest.create(new Tenant("SEM-BUCKET"), "abc/x"))).isEmpty();
    }

    @Test
    void updateSubstituiOConteudoEMantemOId() {
        Arquivo original = criar("nota.txt", "antes");

        // Size unknown, and available() gives only the first stream's bytes.
        Arquivo atualizado = arquivoClient.updateArquivo(ArquivoUpdateRequest.builder(TENANT)
                .fileFullPath(original.getFullPath())
                .fileName("nota.txt")
                .content(new SequenceInputStream(new ByteArrayInputStream("dep".getBytes()), new ByteArrayInputStream("ois".getBytes())))
                .build());

        // The id comes from the UUID that ends the path, so replacing the content keeps it.
        assertThat(atualizado.getId()).isEqualTo(original.getId());
        // All six bytes, "dep" followed by "ois", must be stored, so the client has to read the
        // whole sequence stream to its end.
        assertThat(new String(buscar(original.getFullPath()).getContent())).isEqualTo("depois");

        // The last path segment is not a UUID, so the update is refused with
        // IllegalArgumentException.
        ArquivoUpdateRequest semUuid = ArquivoUpdateRequest.builder(TENANT)
                .fileFullPath("abc/notas/nao-e-uuid")
                .fileName("nota.txt")
                .content(new ByteArrayInputStream(new byte[0]))
                .build();
        assertThrows(IllegalArgumentException.class, () -> arquivoClient.updateArquivo(semUuid));
    }

    @Test
    void removerApagaOArquivoENaoFalhaSemArquivo() {
        Arquivo arquivo = criar("nota.txt", "remover");

        arquivoClient.removerArquivo(ArquivoRemocaoRequest.create(TENANT, arquivo.getFullPath()));

        assertThat(arquivoClient.buscarArquivo(ArquivoFindRequest.create(TENANT, arquivo.getFullPath()))).isEmpty();
        // A second removal of a path that no longer exists must complete without an exception.
        arquivoClient.removerArquivo(ArquivoRemocaoRequest.create(TENANT, arquivo.getFullPath()));
    }

    @Test
    void urlDeUploadAceitaUmPutComESemNomeETipo() throws Exception {
        ArquivoUrl comNome = arquivoClient.gerarUrlParaUpload(
                ArquivoUploadRequest.create(TENANT, Modulo.ABC, "/fotos", "foto.png", ContentType.PNG, 60));
        ArquivoUrl semNome = arquivoClient.gerarUrlParaUpload(ArquivoUploadRequest.create(TENANT, Modulo.ABC));

        // With a folder the path is module/folder/UUID; without one the UUID sits directly under
        // the module, as the next line checks.
        assertThat(comNome.getFullPath()).matches("abc/fotos/[0-9a-f-]{36}");
        assertThat(semNome.getFullPath()).matches("abc/[0-9a-f-]{36}");
        for (ArquivoUrl url : new ArquivoUrl[] {comNome, semNome}) {
            // A plain PUT to each presigned URL must be accepted with 200, and the bytes must then
            // be readable under the returned full path.
            assertThat(enviar(put(url.getUrl(), "bytes enviados".getBytes())).statusCode()).isEqualTo(200);
            assertThat(buscar(url.getFullPath()).getContent()).isEqualTo("bytes enviados".getBytes());
        }
    }

    @Test
    void urlDeDownloadDaOConteudoComoAnexoComONome() throws Exception {
        Arquivo arquivo = criar("relatório.pdf", "para baixar");

        ArquivoUrl url = arquivoClient.gerarUrlParaGet(
                ArquivoDownloadRequest.create(TENANT, arquivo.getFullPath(), "relatório.pdf", null));
        HttpResponse<byte[]> resposta = enviar(HttpRequest.newBuilder(URI.create(url.getUrl())).GET());

        assertThat(resposta.statusCode()).isEqualTo(200);
        assertThat(new String(resposta.body(), StandardCharsets.UTF_8)).isEqualTo("para baixar");
        // The non-ASCII name is sent in the RFC 5987 form: ó becomes its UTF-8 bytes C3 B3,
        // percent-encoded.
        assertThat(resposta.headers().firstValue("Content-Disposition"))
                .hasValue("attachment; filename*=UTF-8''relat%C3%B3rio.pdf");
    }

    /**
     * Stores the text as UTF-8 under module ABC and folder "/notas"; the content type is left for
     * the builder to derive from the name.
     */
    private Arquivo criar(String fileName, String conteudo) {
        return arquivoClient.criarArquivo(ArquivoNovoRequest.builder(TENANT, Modulo.ABC)
                .filePath("/notas")
                .fileName(fileName)
                .content(new ByteArrayInputStream(conteudo.getBytes(StandardCharsets.UTF_8)))
                .build());
    }

    /**
     * Throws NoSuchElementException when nothing is found, so a test fails at the lookup itself.
     */
    private ArquivoContent buscar(String fullPath) {
        return arquivoClient.buscarArquivo(ArquivoFindRequest.create(TENANT, fullPath)).orElseThrow();
    }
}
