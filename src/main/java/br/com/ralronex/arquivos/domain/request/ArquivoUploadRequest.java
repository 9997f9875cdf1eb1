package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

/**
 * Dados para geração da url.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoUploadRequest {
    /**
     * Default URL lifetime in seconds: 600 s, which is 10 minutes.
     */
    protected static final Integer TEMPO_EXPIRACAO_PADRAO = 600; 
	
    private final Tenant tenant;
    
	private final Modulo modulo;
	
	private final String filePath;
	
	private final String fileName;
	
	private final ContentType contentType;
	
	private final Integer tempoExpiracaoUrl;
	
	/**
	 * Construtor privado padrão.
	 * @param tenant Tenant que está solicitando a url para upload.
	 * @param modulo Módulo do arquivo sendo upado.
	 * @param filePath Caminho do arquivo no bucket.
	 * @param fileName Nome do arquivo a ser upado.
	 * @param contentType Tipo de conteúdo no upload do arquivo.
	 * @param tempoExpiracaoUrl Tempo de expiração em segundos da url.
	 */
	private ArquivoUploadRequest(Tenant tenant, Modulo modulo, String filePath, String fileName, ContentType contentType, Integer tempoExpiracaoUrl) {
		// No validation happens here; create is the only way in, so its checks and defaulting
		// always run first.
		this.tenant = tenant;
		this.modulo = modulo;
		this.filePath = filePath;
		this.fileName = fileName;
		this.contentType = contentType;
		this.tempoExpiracaoUrl = tempoExpiracaoUrl;		
	}
	
	/**
	 * Construtor a ser utilizado.
	 * 
	 * @param tenant Tenant que está solicitando a url para upload.
	 * @param modulo Módulo do arquivo sendo upado.
	 * @param filePath Caminho do arquivo no bucket.
	 * @param fileName Nome do arquivo a ser upado.
	 * @param contentType Tipo de conteúdo no upload do arquivo.
	 * @param tempoExpiracaoUrl Tempo de expiração em segundos da url.
	 * 
	 * @return Instância de ArquivoUploadRequest.
	 */
	public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo, String filePath, String fileName, ContentType contentType, Integer tempoExpiracaoUrl) {
		// Fails fast with NullPointerException; tenant and module are the only fields that can
		// never be null.
		Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
		Objects.requireNonNull(modulo, "O módulo não pode ser nulo");
		// On Windows the check is skipped entirely. Elsewhere a null or empty path is accepted,
		// and any other path must start with "/", or Spring's Assert throws
		// IllegalArgumentException.
		Assert.isTrue(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 || Objects.isNull(filePath) || filePath.isEmpty() || filePath.startsWith("/"), "O caminho do arquivo deve começar com um separador de arquivo");
		
		// A null timeout falls back to the default, so the stored value is never null; for
		// example, null becomes 600 seconds.
		final Integer tempoExpiracaoUrlDefinido = Optional.ofNullable(tempoExpiracaoUrl).orElse(TEMPO_EXPIRACAO_PADRAO);
		return new ArquivoUploadRequest(tenant, modulo, filePath, fileName, contentType, tempoExpiracaoUrlDefinido);
	}	
	
	/**
	 * Construtor a ser utilizado.
	 * 
	 * @param tenant Tenant que está solicitando a url para upload.
	 * @param modulo Módulo do arquivo sendo upado.
	 * @param filePath Caminho do arquivo no bucket.
	 * @param tempoExpiracaoUrl Tempo de expiração em segundos da url.
	 * 
	 * @return Instância de ArquivoUploadRequest.
	 */
	public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo, String filePath, Integer tempoExpiracaoUrl) {		
		// File name and content type are left null.
		return create(tenant, modulo, filePath, null, null, tempoExpiracaoUrl);
	}	
	
	/**
	 * Construtor a ser utilizado.
	 * 
	 * @param tenant Tenant que está solicitando a url para upload.
	 * @param modulo Módulo do arquivo sendo upado.
	 * @param filePath Caminho do arquivo no bucket.
	 * 
	 * @return Instância de ArquivoUploadRequest.
	 */
	public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo, String filePath) {		
		return create(tenant, modulo, filePath, null, null, TEMPO_EXPIRACAO_PADRAO);
	}
	
	/**
	 * Construtor a ser utilizado.
	 * 
	 * @param tenant Tenant que está solicitando a url para upload.
	 * @param modulo Módulo do arquivo sendo upado.
	 * 
	 * @return Instância de ArquivoUploadRequest.
	 */
	public static ArquivoUploadRequest create(Tenant tenant, Modulo modulo) {
		// File path is null, which the path check accepts.
		return create(tenant, modulo, null, null, null, TEMPO_EXPIRACAO_PADRAO);
	}	
}
