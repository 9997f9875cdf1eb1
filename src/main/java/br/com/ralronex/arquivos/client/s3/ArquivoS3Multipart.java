/*
 * Wraps the AWS SDK S3 client and presigner to run an S3 multipart upload. createMultipartUpload
 * starts the upload and returns the uploadId that the other three methods need, together with the
 * same bucket and key. presignUploadPart signs one URL per part so the part bytes can be sent
 * straight to storage without passing through this class. The upload then ends with
 * completeMultipartUpload, using each part's number and ETag, or with abortMultipartUpload.
 */
package br.com.ralronex.arquivos.client.s3;

import br.com.ralronex.arquivos.domain.multipart.ArquivoParteUpload;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.AbortMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.UploadPartRequest;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;
import software.amazon.awssdk.services.s3.presigner.model.UploadPartPresignRequest;

@RequiredArgsConstructor
public class ArquivoS3Multipart {

    private final S3Client s3Client;
    private final S3Presigner s3Presigner;

    /**
     * headers must not be null, because get is called on it directly. Only Content-Type and
     * x-amz-meta-original-name are read, and any other entries are ignored.
     */
    public String createMultipartUpload(String bucketName, String objectName, Map<String, String> headers) {
        CreateMultipartUploadRequest.Builder builder = CreateMultipartUploadRequest.builder()
                .bucket(bucketName)
                .key(objectName);

        Optional.ofNullable(headers.get("Content-Type")).ifPresent(builder::contentType);
        // The original name is stored as user metadata under the key "original-name", which S3
        // exposes again with the x-amz-meta- prefix.
        Optional.ofNullable(headers.get("x-amz-meta-original-name")).ifPresent(originalName ->
                builder.metadata(Map.of("original-name", originalName)));

        // The returned uploadId is the only handle to this upload, so callers must keep it for
        // presigning, completing or aborting.
        return s3Client.createMultipartUpload(builder.build()).uploadId();
    }

    public String presignUploadPart(String bucketName, String objectName, String uploadId, int partNumber, int tempoExpiracaoSegundos) {
        UploadPartRequest uploadPartRequest = UploadPartRequest.builder()
                .bucket(bucketName)
                .key(objectName)
                .uploadId(uploadId)
                .partNumber(partNumber)
                .build();

        // The seconds become the signature lifetime, so 10800 gives a URL valid for three hours.
        Duration signatureDuration = Duration.ofSeconds(tempoExpiracaoSegundos);
        UploadPartPresignRequest presignRequest = UploadPartPresignRequest.builder()
                .signatureDuration(signatureDuration)
                .uploadPartRequest(uploadPartRequest)
                .build();

        return s3Presigner.presignUploadPart(presignRequest).url().toString();
    }

    public void completeMultipartUpload(String bucketName, String objectName, String uploadId, List<ArquivoParteUpload> partes) {
        // All parts with a null or blank ETag are gathered first, so one exception names every one
        // of them (for example [2, 5]) instead of stopping at the first.
        List<Integer> partesSemEtag = partes.stream()
                .filter(parte -> parte.getEtag() == null || parte.getEtag().isBlank())
                .map(ArquivoParteUpload::getNumeroParte)
                .toList();

        if (!partesSemEtag.isEmpty()) {
            throw new IllegalArgumentException(String.format(
                    "As partes %s do multipart upload %s chegaram sem ETag.", partesSemEtag, uploadId));
        }

        // Parts are sorted by number because S3 expects ascending part order on completion, so
        // input 3, 1, 2 is sent as 1, 2, 3.
        List<CompletedPart> completedParts = partes.stream()
                .map(parte -> CompletedPart.builder()
                        .partNumber(parte.getNumeroParte())
                        .eTag(parte.getEtag())
                        .build())
                .sorted(Comparator.comparingInt(CompletedPart::partNumber))
                .toList();

        CompletedMultipartUpload parts = CompletedMultipartUpload.builder()
                .parts(completedParts)
                .build();

        CompleteMultipartUploadRequest request = CompleteMultipartUploadRequest.builder()
                .bucket(bucketName)
                .key(objectName)
                .uploadId(uploadId)
                .multipartUpload(parts)
                .build();

        s3Client.completeMultipartUpload(request);
    }

    /**
     * Aborting under this uploadId lets S3 drop the parts already uploaded for it.
     */
    public void abortMultipartUpload(String bucketName, String objectName, String uploadId) {
        AbortMultipartUploadRequest request = AbortMultipartUploadRequest.builder()
                .bucket(bucketName)
                .key(objectName)
                .uploadId(uploadId)
                .build();

        s3Client.abortMultipartUpload(request);
    }
}
