package br.com.ralronex.arquivos.domain;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Domínio que representa um arquivo armazenado.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class Arquivo {

    /**
     * Identificador do arquivo, o último segmento do caminho completo.
     */
    private UUID id;

    /**
     * Nome original do arquivo.
     */
    private String fileName;

    /**
     * Caminho completo do arquivo no bucket.
     */
    private String fullPath;

    /**
     * Data de criação do arquivo.
     */
    private LocalDateTime dataCriacao;

}
