package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Dados para geração da url de download.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoDownloadRequest {
    /**
     * Default URL lifetime in seconds, the same 600 s as ArquivoUploadRequest.
     */
    protected static final Integer TEMPO_EXPIRACAO_PADRAO = ArquivoUploadRequest.TEMPO_EXPIRACAO_PADRAO;

    private final Tenant tenant;

    private final String fullPath;

    /**
     * Nome com que o arquivo é baixado; opcional.
     */
    private final String fileName;

    private final Integer tempoExpiracaoUrl;

    private ArquivoDownloadRequest(Tenant tenant, String fullPath, String fileName, Integer tempoExpiracaoUrl) {
        this.tenant = tenant;
        this.fullPath = fullPath;
        this.fileName = fileName;
        this.tempoExpiracaoUrl = tempoExpiracaoUrl;
    }

    /**
     * Construtor a ser utilizado.
     *
     * @param tenant Tenant dono do arquivo.
     * @param fullPath Caminho completo do arquivo no bucket.
     * @param fileName Nome com que o arquivo é baixado, ou null.
     * @param tempoExpiracaoUrl Tempo de expiração em segundos da url, ou null para o padrão.
     *
     * @return Instância de ArquivoDownloadRequest.
     */
    public static ArquivoDownloadRequest create(Tenant tenant, String fullPath, String fileName, Integer tempoExpiracaoUrl) {
        Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
        Objects.requireNonNull(fullPath, "O caminho completo não pode ser nulo");

        final Integer tempoExpiracaoUrlDefinido = Optional.ofNullable(tempoExpiracaoUrl).orElse(TEMPO_EXPIRACAO_PADRAO);
        return new ArquivoDownloadRequest(tenant, fullPath, fileName, tempoExpiracaoUrlDefinido);
    }

    /**
     * Construtor a ser utilizado, sem nome de download e com o tempo de expiração padrão.
     */
    public static ArquivoDownloadRequest create(Tenant tenant, String fullPath) {
        return create(tenant, fullPath, null, null);
    }
}
