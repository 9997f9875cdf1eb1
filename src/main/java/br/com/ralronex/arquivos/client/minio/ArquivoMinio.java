package br.com.ralronex.arquivos.client.minio;

import static br.com.ralronex.arquivos.util.Headers.ORIGINAL_NAME;

import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.util.Headers;

import io.minio.ErrorCode;
import io.minio.MinioClient;
import io.minio.ObjectStat;
import io.minio.errors.ErrorResponseException;
import io.minio.http.Method;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-object calls to the MinIO client. Its checked exceptions are rethrown as they are.
 */
@RequiredArgsConstructor
public class ArquivoMinio {

    /**
     * Codes of a stat on a missing object, or on an object in a missing bucket.
     */
    private static final Set<ErrorCode> NAO_ENCONTRADO = Set.of(ErrorCode.NO_SUCH_KEY, ErrorCode.NO_SUCH_BUCKET);

    private final Logger logger = LoggerFactory.getLogger(ArquivoMinio.class);
    private final MinioClient minioClient;

    @SneakyThrows
    public void createBucketIfNotExists(String bucketName) {
        if (!minioClient.bucketExists(bucketName)) {
            logger.info("Criando o bucket {}", bucketName);
            minioClient.makeBucket(bucketName);
        }
    }

    @SneakyThrows
    public void putObject(String bucketName, String objectName, InputStream stream, Long size, Map<String, String> headers) {
        minioClient.putObject(bucketName, objectName, stream, size, headers, null, null);
    }

    @SneakyThrows
    public void removeObject(String bucketName, String objectName) {
        minioClient.removeObject(bucketName, objectName);
    }

    /**
     * Stats the object before reading it, because only the stat reports a missing object or
     * bucket as such, and only the stat carries the user metadata. The bytes are read whole and
     * the stream closed.
     */
    @SneakyThrows
    public Optional<ArquivoContent> buscarArquivo(ArquivoFindRequest arquivoFindRequest, String bucketName) {
        String fullPath = arquivoFindRequest.getFullPath();
        ObjectStat objectStat;
        try {
            objectStat = minioClient.statObject(bucketName, fullPath);
        } catch (ErrorResponseException e) {
            if (NAO_ENCONTRADO.contains(e.errorResponse().errorCode())) {
                logger.debug("O arquivo {}/{} não foi encontrado", bucketName, fullPath);
                return Optional.empty();
            }
            throw e;
        }

        byte[] content;
        try (InputStream stream = minioClient.getObject(bucketName, fullPath)) {
            content = stream.readAllBytes();
        }

        String fileName = Optional.ofNullable(objectStat.httpHeaders().get(ORIGINAL_NAME))
                .map(valores -> valores.get(0))
                .map(Headers::decodeOriginalName)
                .orElse(null);

        return Optional.of(new ArquivoContent(content, fileName, objectStat.contentType(), objectStat.length()));
    }

    @SneakyThrows
    public String getPresignedObjectUrl(Method method, String bucketName, String objectName, Integer expiry, Map<String, String> params) {
        return minioClient.getPresignedObjectUrl(method, bucketName, objectName, expiry, params);
    }
}
