package br.com.ralronex.arquivos.domain.support;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Tenant dono dos arquivos. Its id names the bucket that holds them.
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class Tenant {

    /**
     * Identificador do tenant.
     */
    private final String id;

}
