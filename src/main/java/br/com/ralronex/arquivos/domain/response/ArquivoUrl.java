package br.com.ralronex.arquivos.domain.response;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Domínio que representa a URL assinada para upload ou download de um arquivo.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class ArquivoUrl {

    /**
     * Url assinada do arquivo.
     */
    private String url;

    /**
     * Caminho completo do arquivo no bucket.
     */
    private String fullPath;

    /**
     * Data de criação da url assinada.
     */
    private LocalDateTime dataCriacao;

}
