package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Dados para a busca de um arquivo pelo seu caminho completo.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoFindRequest {

    private final Tenant tenant;

    private final String fullPath;

    private ArquivoFindRequest(Tenant tenant, String fullPath) {
        this.tenant = tenant;
        this.fullPath = fullPath;
    }

    /**
     * Construtor a ser utilizado.
     *
     * @param tenant Tenant dono do arquivo.
     * @param fullPath Caminho completo do arquivo no bucket.
     *
     * @return Instância de ArquivoFindRequest.
     */
    public static ArquivoFindRequest create(Tenant tenant, String fullPath) {
        Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
        Objects.requireNonNull(fullPath, "O caminho completo não pode ser nulo");
        return new ArquivoFindRequest(tenant, fullPath);
    }
}
