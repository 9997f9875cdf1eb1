/*
 * Stores tenant files in S3-compatible object storage. Single uploads, updates, lookups, removals
 * and presigned PUT/GET URLs go through ArquivoMinio over the MinIO client, while multipart
 * uploads go through ArquivoS3Multipart over the AWS SDK client and presigner. Every operation
 * first maps the request's tenant to a bucket with buildBucketName. New objects get a path from
 * buildObjectName ending in a random UUID, which updateArquivo and finalizarMultipartUpload later
 * read back from the path's last segment. A multipart upload started by
 * gerarUrlsParaMultipartUpload must be closed by finalizarMultipartUpload or
 * abortarMultipartUpload with the same tenant, path and upload id.
 */
package br.com.ralronex.arquivos.client.minio;

import static br.com.ralronex.arquivos.util.Headers.buildHeadersForDownload;
import static br.com.ralronex.arquivos.util.Headers.buildHeadersForUpload;
import static io.minio.http.Method.GET;
import static io.minio.http.Method.PUT;
import static java.time.LocalDateTime.now;
import static java.util.Optional.ofNullable;
import static java.util.UUID.randomUUID;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.s3.ArquivoS3Multipart;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartAbortRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartFinalizarRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUploadRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUrl;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUpdateRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import io.minio.MinioClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

/**
 * Implementação do serviço de arquivos que age como proxy
 * para o cliente do Minio.
 */
public class ArquivoClientMinio implements ArquivoClient {

  /**
   * Joins the module, path and UUID in object names, and marks where the last segment starts when
   * the id is parsed back from a path.
   */
  protected static final String SEPARATOR = "/";

  private final Logger logger = LoggerFactory.getLogger(ArquivoClientMinio.class);
  private final ArquivoMinio arquivoMinio;
  private final ArquivoS3Multipart arquivoS3Multipart;
  /**
   * Optional format pattern for bucket names; when it is null or empty, BucketNameResolver chooses
   * the name instead.
   */
  private final String bucketName;

  public ArquivoClientMinio(MinioClient minioClient, S3Client s3Client, S3Presigner s3Presigner, String bucketName) {
    this.arquivoMinio = new ArquivoMinio(minioClient);
    this.arquivoS3Multipart = new ArquivoS3Multipart(s3Client, s3Presigner);
    this.bucketName = bucketName;
  }

  @Override
  public Arquivo updateArquivo(ArquivoUpdateRequest arquivo) {
    String bucketNameUpdate = buildBucketName(arquivo.getTenant());
    // Takes the text after the last separator as the id: for "vendas/notas/<uuid>" the substring
    // is "/<uuid>" and the replace drops the leading slash. A path with no separator makes
    // substring(-1) throw, and a non-UUID last segment makes UUID.fromString throw
    // IllegalArgumentException, both before anything is written.
    UUID id = UUID.fromString(arquivo.getFileFullPath().substring(arquivo.getFileFullPath().lastIndexOf(SEPARATOR)).replace(SEPARATOR, ""));

    arquivoMinio.createBucketIfNotExists(bucketNameUpdate);
    logger.debug("Preparando para fazer update do arquivo {}", arquivo.getFileName());

    // Writes to the caller's existing path instead of generating a new one, so the object under
    // that key is replaced and the returned Arquivo keeps the same id and path.
    arquivoMinio.putObject(bucketNameUpdate, arquivo.getFileFullPath(),
        arquivo.getContent(),
        resolveSize(arquivo.getSize()),
        buildHeadersForUpload(arquivo.getFileName(), arquivo.getContentType())
    );

    logger.debug("Upload realizado com update para o arquivo {}", arquivo.getFileName());

    return new Arquivo(id, arquivo.getFileName(), arquivo.getFileFullPath(), now());
  }

  @Override
  public Arquivo criarArquivo(ArquivoNovoRequest arquivoNovoRequest) {
    String bucketNameCriar = buildBucketName(arquivoNovoRequest.getTenant());
    // A fresh UUID per call gives each created file its own object name, so two uploads with the
    // same file name do not collide.
    UUID id = randomUUID();

    arquivoMinio.createBucketIfNotExists(bucketNameCriar);
    logger.debug("Preparando para fazer upload do arquivo {}", arquivoNovoRequest.getFileName());

    String fullPath = buildObjectName(arquivoNovoRequest.getModulo(), arquivoNovoRequest.getFilePath(), id);

    arquivoMinio.putObject(bucketNameCriar, fullPath,
        arquivoNovoRequest.getContent(),
        resolveSize(arquivoNovoRequest.getSize()),
        buildHeadersForUpload(arquivoNovoRequest.getFileName(), arquivoNovoRequest.getContentType())
    );

    logger.debug("Upload realizado com sucesso para o arquivo {}", arquivoNovoRequest.getFileName());

    return new Arquivo(id, arquivoNovoRequest.getFileName(), fullPath, now());
  }

  @Override
  public void removerArquivo(ArquivoRemocaoRequest arquivoRemocaoRequest) {
    String bucketNameRemove = buildBucketName(arquivoRemocaoRequest.getTenant());

    // Looks the object up first, so a missing file only logs a warning and returns without calling
    // removeObject or throwing.
    var arquivoExistente = this.buscarArquivo(ArquivoFindRequest.create(arquivoRemocaoRequest.getTenant(), arquivoRemocaoRequest.getFullPath()));

    if (!arquivoExistente.isPresent()) {
      logger.warn("O arquivo {}/{} não existe. Não será possível removê-lo", bucketNameRemove, arquivoRemocaoRequest.getFullPath());
      return;
    }

    logger.debug("Iniciando remoção do arquivo {} ", arquivoRemocaoRequest.getFullPath());
    arquivoMinio.removeObject(bucketNameRemove, arquivoRemocaoRequest.getFullPath());
    logger.debug("Finalizando remoção do arquivo {} ", arquivoRemocaoRequest.getFullPath());
  }

  @Override
  public Optional<ArquivoContent> buscarArquivo(ArquivoFindRequest arquivoFindRequest) {
    String bucketNameBuscar = buildBucketName(arquivoFindRequest.getTenant());
    return arquivoMinio.buscarArquivo(arquivoFindRequest, bucketNameBuscar);
  }

  @Override
  public ArquivoUrl gerarUrlParaUpload(ArquivoUploadRequest arquivoUploadRequest) {
    String bucketNameUpload = buildBucketName(arquivoUploadRequest.getTenant());
    UUID id = randomUUID();
    // The object name is fixed here and returned in ArquivoUrl, because the client uploads
    // directly to the presigned URL and needs this path to refer to the file afterwards.
    String objectName = buildObjectName(arquivoUploadRequest.getModulo(), arquivoUploadRequest.getFilePath(), id);

    arquivoMinio.createBucketIfNotExists(bucketNameUpload);

    // The upload headers built from the file name and content type go into the signing call
    // together with the PUT method and the expiry.
    String urlPreassinalada = arquivoMinio.getPresignedObjectUrl(
        PUT,
        bucketNameUpload,
        objectName,
        arquivoUploadRequest.getTempoExpiracaoUrl(),
        buildHeadersForUpload(arquivoUploadRequest.getFileName(), arquivoUploadRequest.getContentType())
    );

    return new ArquivoUrl(urlPreassinalada, objectName, now());
  }

  @Override
  public ArquivoUrl gerarUrlParaGet(ArquivoDownloadRequest arquivoDownloadRequest) {
    String bucketNameDownload = buildBucketName(arquivoDownloadRequest.getTenant());

    arquivoMinio.createBucketIfNotExists(bucketNameDownload);

    Map<String, String> reqParams = buildHeadersForDownload(arquivoDownloadRequest);

    // The URL is signed for whatever path the request carries; this method does not check that the
    // object exists.
    String urlPreassinalada = arquivoMinio.getPresignedObjectUrl(
        GET,
        bucketNameDownload,
        arquivoDownloadRequest.getFullPath(),
        arquivoDownloadRequest.getTempoExpiracaoUrl(),
        reqParams
    );

    return new ArquivoUrl(urlPreassinalada, arquivoDownloadRequest.getFullPath(), now());
  }

  // A negative size is unknown. MinIO then reads the stream to its end, because available() is
  // not the stream's length.
  private static Long resolveSize(long size) {
    return size >= 0 ? size : null;
  }

  @Override
  public List<ArquivoMultipartUrl> gerarUrlsParaMultipartUpload(ArquivoMultipartUploadRequest arquivoMultipartUploadRequest) {
    String fileName = arquivoMultipartUploadRequest.getFileName();
    String bucketNameUpload = buildBucketName(arquivoMultipartUploadRequest.getTenant());
    UUID id = randomUUID();
    String objectName = buildObjectName(arquivoMultipartUploadRequest.getModulo(), arquivoMultipartUploadRequest.getFilePath(), id);

    arquivoMinio.createBucketIfNotExists(bucketNameUpload);
    logger.debug("Iniciando multipart upload do arquivo {}", fileName);

    // The upload is started once, and its uploadId is reused for every part URL and returned in
    // each ArquivoMultipartUrl, since finalizing or aborting needs it.
    String uploadId = arquivoS3Multipart.createMultipartUpload(
        bucketNameUpload,
        objectName,
        buildHeadersForUpload(fileName, arquivoMultipartUploadRequest.getContentType())
    );

    logger.debug("Multipart upload {} iniciado para o arquivo {}", uploadId, fileName);

    List<ArquivoMultipartUrl> urls = new ArrayList<>();
    // Part numbers are 1-based and inclusive: with 3 parts the loop signs parts 1, 2 and 3, all
    // sharing objectName and uploadId. A count of 0 or less returns an empty list even though the
    // multipart upload was already started.
    for (int numeroParte = 1; numeroParte <= arquivoMultipartUploadRequest.getQuantidadeDePartes(); numeroParte++) {
      String urlPreassinalada = arquivoS3Multipart.presignUploadPart(
          bucketNameUpload,
          objectName,
          uploadId,
          numeroParte,
          arquivoMultipartUploadRequest.getTempoExpiracaoUrlSegundos()
      );

      urls.add(new ArquivoMultipartUrl(urlPreassinalada, objectName, uploadId, numeroParte, now()));
    }

    return urls;
  }

  @Override
  public Arquivo finalizarMultipartUpload(ArquivoMultipartFinalizarRequest arquivoMultipartFinalizarRequest) {
    String fullPath = arquivoMultipartFinalizarRequest.getFullPath();
    String fileName = arquivoMultipartFinalizarRequest.getFileName();
    String uploadId = arquivoMultipartFinalizarRequest.getUploadId();
    String bucketNameUpload = buildBucketName(arquivoMultipartFinalizarRequest.getTenant());
    UUID id;

    try {
      // The id is parsed before completing, so a non-UUID last segment fails without touching the
      // upload; the rethrow keeps the cause and adds the path. A path with no separator throws
      // StringIndexOutOfBoundsException, which this catch does not wrap.
      id = UUID.fromString(fullPath.substring(fullPath.lastIndexOf(SEPARATOR)).replace(SEPARATOR, ""));
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("UUID inválido no caminho completo do arquivo: " + fullPath, e);
    }

    logger.debug("Finalizando multipart upload {} do arquivo {}", uploadId, fileName);

    // fullPath must be the objectName issued by gerarUrlsParaMultipartUpload, and the parts list
    // is passed through unchanged.
    arquivoS3Multipart.completeMultipartUpload(
        bucketNameUpload,
        fullPath,
        uploadId,
        arquivoMultipartFinalizarRequest.getPartes()
    );

    logger.debug("Multipart upload finalizado com sucesso para o arquivo {}", fileName);

    return new Arquivo(id, fileName, fullPath, now());
  }

  @Override
  public void abortarMultipartUpload(ArquivoMultipartAbortRequest arquivoMultipartAbortRequest) {
    String fullPath = arquivoMultipartAbortRequest.getFullPath();
    String uploadId = arquivoMultipartAbortRequest.getUploadId();
    // The file name is optional and only labels the log lines; without it, the path identifies the
    // upload.
    String identificacao = ofNullable(arquivoMultipartAbortRequest.getFileName())
        .orElse(fullPath);
    String bucketNameUpload = buildBucketName(arquivoMultipartAbortRequest.getTenant());

    logger.debug("Cancelando multipart upload {} do arquivo {}", uploadId, identificacao);

    // The bucket comes from the same rule as in the start call, so the tenant must match the one
    // used in gerarUrlsParaMultipartUpload.
    arquivoS3Multipart.abortMultipartUpload(bucketNameUpload, fullPath, uploadId);

    logger.debug("Multipart upload {} cancelado. As partes já enviadas do arquivo {} foram descartadas", uploadId, identificacao);
  }

  private String buildBucketName(Tenant tenant) {
    // With a configured pattern, the lowercased tenant id fills it: "arquivos-%s" and tenant "T01"
    // give "arquivos-t01". A pattern without a placeholder comes back unchanged, because
    // String.format ignores extra arguments, so all tenants then share one bucket. Otherwise
    // BucketNameResolver receives the tenant id as is.
    return Objects.nonNull(bucketName) && !bucketName.isEmpty()
        ? String.format(bucketName, tenant.getId().toLowerCase())
        : BucketNameResolver.resolve(tenant.getId());
  }

  private String buildObjectName(Modulo modulo, String filePath, UUID id) {
    // The name is the lowercased module name, then filePath unchanged, then separator and UUID. A
    // module named VENDAS with "/notas" gives "vendas/notas/<uuid>", and a null filePath gives
    // "vendas/<uuid>". filePath needs its own leading separator, since "notas" would give
    // "vendasnotas/<uuid>".
    return modulo.name().toLowerCase() +
        ofNullable(filePath).orElse("") +
        SEPARATOR +
        id.toString();
  }
}
