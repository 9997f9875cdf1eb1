package br.com.ralronex.arquivos.domain.multipart;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Domínio que representa a URL assinada para o upload de um arquivo em partes.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class ArquivoMultipartUrl {

	/**
	 * Url assinada do arquivo para a parte específica.
	 */
	private String urlAssinada;
	
	/**
	 * Caminho completo (bucket + caminho do arquivo) do arquivo.
	 */
	private String fullPath;
	
	/**
	 * Identificador de upload em partes.
	 */
	private String uploadId;
	
	/**
	 * Número da parte do arquivo que está sendo enviada.
	 */
	private Integer numeroParte;
	
	/**
	 * Data de criação de url assinada.
	 */
	private LocalDateTime dataCriacao;

}
