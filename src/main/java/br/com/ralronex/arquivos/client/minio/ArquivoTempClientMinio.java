package br.com.ralronex.arquivos.client.minio;

import br.com.ralronex.arquivos.client.ArquivoTempClient;

import io.minio.MinioClient;

import lombok.RequiredArgsConstructor;

/**
 * Implementação do cliente de arquivos temporários sobre o cliente do Minio.
 */
@RequiredArgsConstructor
public class ArquivoTempClientMinio implements ArquivoTempClient {

    private final MinioClient minioClient;
    private final String bucketTempName;

}
