/*
 * Builds the storage clients from ArquivoStorageProperties. The MinIO client serves both file
 * clients, while the S3 client and presigner feed only the multipart side of ArquivoClientMinio.
 * All three take the same host, port, secure flag, access key pair and region, so every client
 * points at the same server with the same identity. The S3 beans are lazy, so they are built only
 * when first used.
 */
package br.com.ralronex.arquivos.config;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.ArquivoTempClient;
import br.com.ralronex.arquivos.client.minio.ArquivoClientMinio;
import br.com.ralronex.arquivos.client.minio.ArquivoTempClientMinio;
import br.com.ralronex.arquivos.properties.ArquivoStorageProperties;
import br.com.ralronex.arquivos.util.LogginOutputStream;

import io.minio.MinioClient;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidPortException;

import java.net.URI;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

@Configuration
@EnableConfigurationProperties(ArquivoStorageProperties.class)
@Slf4j
public class ArquivoClientConfiguration {

    @Bean
    public ArquivoClient arquivoClientMinio(ArquivoStorageProperties properties,
                                            MinioClient minioClient,
                                            @Lazy S3Client s3Client,
                                            @Lazy S3Presigner s3Presigner) {
        return new ArquivoClientMinio(minioClient, s3Client, s3Presigner, properties.getBucketName());
    }

    @Bean
    public ArquivoTempClient arquivoTempClientMinio(ArquivoStorageProperties properties, MinioClient minioClient) {
        return new ArquivoTempClientMinio(minioClient, properties.getBucketTempName());
    }

    /**
     * Declares the MinIO exceptions that the constructor can throw when the host or port is
     * rejected.
     */
    @Bean
    public MinioClient minioClient(ArquivoStorageProperties properties) throws InvalidPortException, InvalidEndpointException {
        MinioClient minioClient = new MinioClient(properties.getHost(), properties.getPort(),
                properties.getAccessKeyId(), properties.getAccessKeySecret(), properties.getRegion(), properties.getSecure());

        // Boolean.TRUE.equals treats a null enableLog as false, so tracing is off unless it is set
        // explicitly.
        if (Boolean.TRUE.equals(properties.getEnableLog())) {
            // MinIO writes its HTTP trace to this stream, which is given the class logger and the
            // configured level.
            minioClient.traceOn(new LogginOutputStream(log, properties.getLogLevel()));
        }

        return minioClient;
    }

    @Bean
    @Lazy
    public S3Client s3Client(ArquivoStorageProperties properties) {
        // With path-style access the bucket goes into the URL path instead of the host name, so
        // requests reach the one configured host.
        S3Configuration serviceConfiguration = S3Configuration.builder()
                .pathStyleAccessEnabled(true)
                .build();

        return S3Client.builder()
                .endpointOverride(buildEndpoint(properties))
                .region(resolveRegion(properties))
                .credentialsProvider(buildCredentialsProvider(properties))
                .serviceConfiguration(serviceConfiguration)
                .build();
    }

    @Bean
    @Lazy
    public S3Presigner s3Presigner(ArquivoStorageProperties properties) {
        // Uses the same endpoint, region, credentials and path style as s3Client, so presigned
        // URLs point at the server that the client completes uploads on.
        S3Configuration serviceConfiguration = S3Configuration.builder()
                .pathStyleAccessEnabled(true)
                .build();

        return S3Presigner.builder()
                .endpointOverride(buildEndpoint(properties))
                .region(resolveRegion(properties))
                .credentialsProvider(buildCredentialsProvider(properties))
                .serviceConfiguration(serviceConfiguration)
                .build();
    }

    static URI buildEndpoint(ArquivoStorageProperties properties) {
        String scheme = Boolean.TRUE.equals(properties.getSecure()) ? "https" : "http";
        Integer port = properties.getPort();
        // The null check runs first, so unboxing port for the zero comparison cannot throw.
        if (port != null && port != 0) {
            return URI.create(String.format("%s://%s:%d", scheme, properties.getHost(), port));
        }
        return URI.create(String.format("%s://%s", scheme, properties.getHost()));
    }

    /**
     * This is the same key pair the MinIO client uses, wrapped as fixed AWS credentials.
     */
    private static StaticCredentialsProvider buildCredentialsProvider(ArquivoStorageProperties properties) {
        return StaticCredentialsProvider.create(
                AwsBasicCredentials.create(properties.getAccessKeyId(), properties.getAccessKeySecret()));
    }

    /**
     * A missing region falls back to us-east-1 with a warning. The method runs once for the client
     * and once for the presigner, so the warning can appear twice.
     */
    static Region resolveRegion(ArquivoStorageProperties properties) {
        return Optional.ofNullable(properties.getRegion())
                .map(Region::of)
                .orElseGet(() -> {
                    log.warn("Propriedade 'ralronex.storage.region' não configurada. Usando região padrão 'us-east-1'.");
                    return Region.US_EAST_1;
                });
    }
}
