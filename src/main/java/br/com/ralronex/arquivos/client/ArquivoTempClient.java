package br.com.ralronex.arquivos.client;

/**
 * Client for the bucket of temporary files.
 */
public interface ArquivoTempClient {

}
