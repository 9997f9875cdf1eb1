package br.com.ralronex.arquivos.domain.support;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

/**
 * Tipos de conteúdo comuns, reconhecidos pela extensão do nome do arquivo.
 */
@Getter
public enum ContentType {

    PDF("application/pdf", "pdf"),
    PNG("image/png", "png"),
    JPEG("image/jpeg", "jpg", "jpeg"),
    GIF("image/gif", "gif"),
    TXT("text/plain", "txt"),
    CSV("text/csv", "csv"),
    JSON("application/json", "json"),
    XML("application/xml", "xml"),
    ZIP("application/zip", "zip"),
    DOC("application/msword", "doc"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
    XLS("application/vnd.ms-excel", "xls"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"),
    OCTET_STREAM("application/octet-stream");

    /**
     * Valor MIME enviado no cabeçalho Content-Type.
     */
    private final String mimeType;

    private final List<String> extensoes;

    ContentType(String mimeType, String... extensoes) {
        this.mimeType = mimeType;
        this.extensoes = List.of(extensoes);
    }

    /**
     * The extension is what follows the last "." of the name, in any case. A name without one, or
     * with an unknown one, gives OCTET_STREAM.
     */
    public static ContentType fromExtension(String fileName) {
        int ponto = fileName.lastIndexOf('.');
        String extensao = ponto < 0 ? "" : fileName.substring(ponto + 1).toLowerCase(Locale.ROOT);
        return Arrays.stream(values())
                .filter(contentType -> contentType.extensoes.contains(extensao))
                .findFirst()
                .orElse(OCTET_STREAM);
    }
}
