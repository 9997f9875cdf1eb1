package br.com.ralronex.arquivos.util;

import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Cabeçalhos e parâmetros enviados ao storage no upload e no download.
 */
public final class Headers {

    private static final String CONTENT_TYPE = "Content-Type";
    public static final String ORIGINAL_NAME = "x-amz-meta-original-name";
    private static final String RESPONSE_CONTENT_DISPOSITION = "response-content-disposition";

    private Headers() {
    }

    /**
     * Each header is set only when its value is given. HTTP header values must be ASCII, so the
     * original name is stored percent-encoded (UTF-8): "relatório.pdf" becomes
     * "relat%C3%B3rio.pdf", and decodeOriginalName gives it back.
     */
    public static Map<String, String> buildHeadersForUpload(String fileName, ContentType contentType) {
        Map<String, String> headers = new HashMap<>();
        if (Objects.nonNull(contentType)) {
            headers.put(CONTENT_TYPE, contentType.getMimeType());
        }
        if (Objects.nonNull(fileName)) {
            headers.put(ORIGINAL_NAME, encode(fileName));
        }
        return headers;
    }

    /**
     * With a file name, the presigned GET answers it as an attachment under that name, in the
     * RFC 6266 form that carries a UTF-8 name in ASCII.
     */
    public static Map<String, String> buildHeadersForDownload(ArquivoDownloadRequest arquivoDownloadRequest) {
        Map<String, String> params = new HashMap<>();
        if (Objects.nonNull(arquivoDownloadRequest.getFileName())) {
            params.put(RESPONSE_CONTENT_DISPOSITION,
                    "attachment; filename*=UTF-8''" + encode(arquivoDownloadRequest.getFileName()));
        }
        return params;
    }

    public static String decodeOriginalName(String originalName) {
        return URLDecoder.decode(originalName, StandardCharsets.UTF_8);
    }

    private static String encode(String valor) {
        // URLEncoder writes a space as "+", which is not a percent-encoding.
        return URLEncoder.encode(valor, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
