package br.com.ralronex.arquivos.properties;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.event.Level;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Configuração do storage, lida das propriedades ralronex.storage.*.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "ralronex.storage")
public class ArquivoStorageProperties {

    private String host;

    /**
     * 0 when unset, which MinioClient takes as the scheme's default port.
     */
    private Integer port = 0;

    private String accessKeyId;

    private String accessKeySecret;

    private String region;

    /**
     * https when true; http when false or unset.
     */
    private Boolean secure = false;

    /**
     * Format pattern of the tenant's bucket, such as "arquivos-%s". Unset, the bucket is named
     * from the tenant id by BucketNameResolver.
     */
    private String bucketName;

    private String bucketTempName;

    /**
     * When true, MinIO's HTTP trace goes to the log at logLevel.
     */
    private Boolean enableLog = false;

    private Level logLevel = Level.INFO;
}
