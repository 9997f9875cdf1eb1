/*
 * Tests multipart upload against the S3 proxy from the inherited base class.
 * gerarUrlsParaMultipartUpload returns one presigned URL per part, all sharing one upload id and
 * one full path. Each part is then sent with a direct PUT, and the ETag it returns is kept.
 * finalizarMultipartUpload receives the part numbers with their ETags and joins the parts into one
 * object. The tests also cover aborting an upload and the checks that run before the store is
 * called.
 */
package br.com.ralronex.arquivos.client.minio;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.arquivos.S3ProxyTeste;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartAbortRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartFinalizarRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUploadRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUrl;
import br.com.ralronex.arquivos.domain.multipart.ArquivoParteUpload;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.console.dto.Modulo;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.s3.model.S3Exception;

class ArquivoMultipartTest extends S3ProxyTeste {

    /**
     * Every part but the last must have at least 5 MiB.
     */
    private static final byte[] PARTE_1 = new byte[5 * 1024 * 1024];
    /**
     * Only the last part may be below the minimum, so this short part goes last.
     */
    private static final byte[] PARTE_2 = "fim do vídeo".getBytes();

    static {
        // A known fill byte lets the final byte-for-byte comparison show that the first part's
        // content really arrived.
        Arrays.fill(PARTE_1, (byte) 'a');
    }

    @Test
    void partesEnviadasPelasUrlsSaoJuntadasEmOrdemAoFinalizar() throws Exception {
        List<ArquivoMultipartUrl> urls = iniciar(2);

        // Part numbers start at 1 and follow the requested count.
        assertThat(urls).extracting(ArquivoMultipartUrl::getNumeroParte).containsExactly(1, 2);
        assertThat(urls).extracting(ArquivoMultipartUrl::getUploadId).containsOnly(urls.get(0).getUploadId());
        String fullPath = urls.get(0).getFullPath();
        assertThat(urls).extracting(ArquivoMultipartUrl::getFullPath).containsOnly(fullPath);
        assertThat(fullPath).matches("abc/videos/[0-9a-f-]{36}");

        String etag1 = enviarParte(urls.get(0), PARTE_1);
        String etag2 = enviarParte(urls.get(1), PARTE_2);
        // The parts are listed as 2 and then 1, yet the assembled object must start with part 1,
        // so order comes from the part numbers and not from the list.
        Arquivo arquivo = arquivoClient.finalizarMultipartUpload(finalizar(urls.get(0),
                List.of(new ArquivoParteUpload(2, etag2), new ArquivoParteUpload(1, etag1))));

        assertThat(fullPath).endsWith("/" + arquivo.getId());
        ArquivoContent content = arquivoClient.buscarArquivo(ArquivoFindRequest.create(TENANT, fullPath)).orElseThrow();
        // The expected bytes are the 5,242,880 'a' bytes of the first part followed by the second
        // part.
        byte[] esperado = Arrays.copyOf(PARTE_1, PARTE_1.length + PARTE_2.length);
        System.arraycopy(PARTE_2, 0, esperado, PARTE_1.length, PARTE_2.length);
        assertThat(content.getContent()).isEqualTo(esperado);
        // The name and content type come from the file name "vídeos.zip" given in the requests.
        assertThat(content.getFileName()).isEqualTo("vídeos.zip");
        assertThat(content.getContentType()).isEqualTo("application/zip");
    }

    @Test
    void abortarDescartaOUpload() throws Exception {
        ArquivoMultipartUrl url = iniciar(1).get(0);
        String etag = enviarParte(url, PARTE_2);

        arquivoClient.abortarMultipartUpload(ArquivoMultipartAbortRequest.builder(TENANT)
                .fullPath(url.getFullPath())
                .uploadId(url.getUploadId())
                .build());

        // Once the upload is aborted its id is gone, so completing it fails with the AWS SDK's
        // S3Exception.
        assertThatThrownBy(() -> arquivoClient.finalizarMultipartUpload(
                finalizar(url, List.of(new ArquivoParteUpload(1, etag))))).isInstanceOf(S3Exception.class);
        // An aborted upload leaves no object at the path.
        assertThat(arquivoClient.buscarArquivo(ArquivoFindRequest.create(TENANT, url.getFullPath()))).isEmpty();
    }

    @Test
    void finalizarRecusaPartesSemEtagEUuidInvalidoAntesDoStore() {
        // No upload was ever started for this path, so the exceptions below can only come from
        // checks made before the store is contacted.
        ArquivoMultipartUrl semUpload = new ArquivoMultipartUrl(null, "abc/videos/" + UUID.randomUUID(), "upload", 1, null);
        // Part 1 has a null ETag and part 2 a blank one, so the message lists exactly [1, 2]; part
        // 3, with an ETag, is not listed.
        assertThatThrownBy(() -> arquivoClient.finalizarMultipartUpload(finalizar(semUpload, List.of(
                new ArquivoParteUpload(1, null), new ArquivoParteUpload(2, " "), new ArquivoParteUpload(3, "x")))))
                .isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("[1, 2]");

        // The path's last segment is not a UUID, and the error message names the rejected path.
        semUpload.setFullPath("abc/videos/nao-e-uuid");
        assertThatThrownBy(() -> arquivoClient.finalizarMultipartUpload(finalizar(semUpload, List.of(new ArquivoParteUpload(1, "x")))))
                .isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("abc/videos/nao-e-uuid");
    }

    private List<ArquivoMultipartUrl> iniciar(int partes) {
        return arquivoClient.gerarUrlsParaMultipartUpload(ArquivoMultipartUploadRequest.builder(TENANT, Modulo.ABC)
                .filePath("/videos")
                .fileName("vídeos.zip")
                .quantidadeDePartes(partes)
                .build());
    }

    /**
     * Asserts a 200 response and returns the part's ETag, which finalization needs for that part.
     */
    private static String enviarParte(ArquivoMultipartUrl url, byte[] conteudo) throws Exception {
        HttpResponse<byte[]> resposta = enviar(put(url.getUrlAssinada(), conteudo));
        assertThat(resposta.statusCode()).isEqualTo(200);
        return resposta.headers().firstValue("ETag").orElseThrow();
    }

    /**
     * Builds the request with the same file name used at initiation and the URL's upload id and
     * path.
     */
    private static ArquivoMultipartFinalizarRequest finalizar(ArquivoMultipartUrl url, List<ArquivoParteUpload> partes) {
        return ArquivoMultipartFinalizarRequest.builder(TENANT)
                .fullPath(url.getFullPath())
                .fileName("vídeos.zip")
                .uploadId(url.getUploadId())
                .partes(partes)
                .build();
    }
}
