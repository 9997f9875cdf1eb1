package br.com.ralronex.arquivos.domain.response;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Conteúdo de um arquivo armazenado. The bytes are read whole, so nothing is left open for the
 * caller to close.
 */
@Getter
@ToString(exclude = "content")
@EqualsAndHashCode
@AllArgsConstructor
public class ArquivoContent {

    /**
     * Bytes do arquivo.
     */
    private final byte[] content;

    /**
     * Nome original do arquivo, ou null quando não foi informado no upload.
     */
    private final String fileName;

    /**
     * Tipo de conteúdo guardado com o arquivo.
     */
    private final String contentType;

    /**
     * Tamanho do arquivo em bytes.
     */
    private final long size;

}
