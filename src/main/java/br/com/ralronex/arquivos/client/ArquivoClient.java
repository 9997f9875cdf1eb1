/*
 * Declares the storage operations for tenant files: create, update, find and remove, presigned
 * upload and download URLs, and a multipart upload flow. In that flow,
 * gerarUrlsParaMultipartUpload starts the upload and returns one URL per part, and then
 * finalizarMultipartUpload or abortarMultipartUpload closes it using the path and upload id
 * returned with those URLs.
 */
package br.com.ralronex.arquivos.client;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartAbortRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartFinalizarRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUploadRequest;
import br.com.ralronex.arquivos.domain.multipart.ArquivoMultipartUrl;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUpdateRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoUploadRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;

import java.util.List;
import java.util.Optional;

public interface ArquivoClient {

  Arquivo criarArquivo(ArquivoNovoRequest arquivoNovoRequest);

  void removerArquivo(ArquivoRemocaoRequest arquivoRemocaoRequest);

  /**
   * Absence is reported through an empty Optional. ArquivoClientMinio's removerArquivo depends on
   * this to detect a missing file and return early.
   */
  Optional<ArquivoContent> buscarArquivo(ArquivoFindRequest arquivoFindRequest);

  ArquivoUrl gerarUrlParaUpload(ArquivoUploadRequest arquivoUploadRequest);

  ArquivoUrl gerarUrlParaGet(ArquivoDownloadRequest arquivoDownloadRequest);

  Arquivo updateArquivo(ArquivoUpdateRequest arquivo);

  List<ArquivoMultipartUrl> gerarUrlsParaMultipartUpload(ArquivoMultipartUploadRequest arquivoMultipartUploadRequest);

  Arquivo finalizarMultipartUpload(ArquivoMultipartFinalizarRequest arquivoMultipartFinalizarRequest);

  void abortarMultipartUpload(ArquivoMultipartAbortRequest arquivoMultipartAbortRequest);

}
