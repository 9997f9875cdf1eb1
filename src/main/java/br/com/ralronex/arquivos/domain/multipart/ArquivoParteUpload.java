package br.com.ralronex.arquivos.domain.multipart;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Classe que representa os dados de uma partição enviados para finalizar um upload.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class ArquivoParteUpload {

	/**
	 * Número da parte do arquivo.
	 */
	private Integer numeroParte;
	
	/**
	 * Etag retornado no upload da parte.
	 */
	private String etag;

}
