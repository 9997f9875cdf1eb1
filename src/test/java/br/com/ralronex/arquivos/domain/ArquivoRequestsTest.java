/*
 * Unit tests for the request builders' validation, the content type derived from the file
 * extension, and BucketNameResolver. None of them needs a store. Each refusal is checked through
 * recusa, which requires both the exception type and the exact message.
 */
package br.com.ralronex.arquivos.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.arquivos.client.minio.BucketNameResolver;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartAbortRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartFinalizarRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUploadRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoParteUpload;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;

class ArquivoRequestsTest {

    private static final Tenant TENANT = new Tenant("ABC");
    /**
     * Shared by the new-file and upload-URL builders, which reject a folder path with the same
     * text.
     */
    private static final String CAMINHO_SEM_SEPARADOR = "O caminho do arquivo deve começar com um separador de arquivo";

    @Test
    void arquivoNovoRecusaCamposNulosECaminhoSemSeparadorETiraOTipoDaExtensao() {
        // An empty stream is accepted; only a null stream is refused.
        InputStream conteudo = new ByteArrayInputStream(new byte[0]);
        recusa(NullPointerException.class, "O tenant não pode ser nulo",
                () -> ArquivoNovoRequest.builder(null, Modulo.ABC).fileName("a.pdf").content(conteudo).build());
        recusa(NullPointerException.class, "O módulo não pode ser nulo",
                () -> ArquivoNovoRequest.builder(TENANT, null).fileName("a.pdf").content(conteudo).build());
        recusa(NullPointerException.class, "O nome do arquivo não pode ser nulo",
                () -> ArquivoNovoRequest.builder(TENANT, Modulo.ABC).content(conteudo).build());
        recusa(NullPointerException.class, "O conteúdo do arquivo não pode ser nulo",
                () -> ArquivoNovoRequest.builder(TENANT, Modulo.ABC).fileName("a.pdf").build());
        recusa(IllegalArgumentException.class, CAMINHO_SEM_SEPARADOR,
                () -> ArquivoNovoRequest.builder(TENANT, Modulo.ABC).filePath("notas").fileName("a.pdf").content(conteudo).build());

        // "A.PDF" still maps to PDF, so extension matching ignores case, and an unset size stays
        // -1.
        ArquivoNovoRequest request = ArquivoNovoRequest.builder(TENANT, Modulo.ABC).fileName("A.PDF").content(conteudo).build();
        assertThat(request.getContentType()).isEqualTo(ContentType.PDF);
        assertThat(request.getSize()).isEqualTo(-1);
        // A name without an extension falls back to OCTET_STREAM.
        assertThat(ContentType.fromExtension("sem-extensao")).isEqualTo(ContentType.OCTET_STREAM);
    }

    @Test
    void urlDeUploadRecusaTenantEModuloNulosECaminhoSemSeparador() {
        recusa(NullPointerException.class, "O tenant não pode ser nulo", () -> ArquivoUploadRequest.create(null, Modulo.ABC));
        recusa(NullPointerException.class, "O módulo não pode ser nulo", () -> ArquivoUploadRequest.create(TENANT, null));
        recusa(IllegalArgumentException.class, CAMINHO_SEM_SEPARADOR, () -> ArquivoUploadRequest.create(TENANT, Modulo.ABC, "fotos"));
    }

    @Test
    void multipartRecusaPartesForaDoLimiteListaVaziaECamposEmBranco() {
        String limite = "A quantidade de partes deve estar entre 1 e 10.000";
        // 0 and 10001 sit just outside the accepted range of 1 to 10,000.
        for (int partes : new int[] {0, 10001}) {
            recusa(IllegalArgumentException.class, limite,
                    () -> ArquivoMultipartUploadRequest.builder(TENANT, Modulo.ABC).fileName("a.zip").quantidadeDePartes(partes).build());
        }

        List<ArquivoParteUpload> partes = List.of(new ArquivoParteUpload(1, "etag"));
        recusa(IllegalArgumentException.class, "As partes do upload não podem ser vazias", () -> finalizar("abc/x", "a.zip", "id", List.of()));
        // A string of only spaces counts as empty for the full path, the file name and the
        // uploadId.
        recusa(IllegalArgumentException.class, "O caminho completo não pode ser vazio", () -> finalizar(" ", "a.zip", "id", partes));
        recusa(IllegalArgumentException.class, "O nome do arquivo não pode ser vazio", () -> finalizar("abc/x", " ", "id", partes));
        recusa(IllegalArgumentException.class, "O uploadId não pode ser vazio", () -> finalizar("abc/x", "a.zip", " ", partes));
        recusa(IllegalArgumentException.class, "O uploadId não pode ser vazio",
                () -> ArquivoMultipartAbortRequest.builder(TENANT).fullPath("abc/x").uploadId(" ").build());
    }

    @Test
    void bucketSemPadraoTemSoCaracteresValidosEAte63() {
        // Uppercase becomes lowercase and the underscore becomes a hyphen.
        assertThat(BucketNameResolver.resolve("Tenant_X")).isEqualTo("tenant-x");
        // A 70-character name is cut to 63, the S3 limit on bucket name length.
        assertThat(BucketNameResolver.resolve("T".repeat(70))).isEqualTo("t".repeat(63));
    }

    /**
     * The built request is discarded; only the validation done by build matters here.
     */
    private static void finalizar(String fullPath, String fileName, String uploadId, List<ArquivoParteUpload> partes) {
        ArquivoMultipartFinalizarRequest.builder(TENANT).fullPath(fullPath).fileName(fileName).uploadId(uploadId).partes(partes).build();
    }

    private static void recusa(Class<? extends Exception> tipo, String mensagem, ThrowingCallable chamada) {
        // hasMessage needs the whole message to match, not just part of it.
        assertThatThrownBy(chamada).isInstanceOf(tipo).hasMessage(mensagem);
    }
}
