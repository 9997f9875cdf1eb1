/*
 * Builder takes the tenant and module up front, its setters add the path, name, stream, size and
 * type, and build validates them before calling the private constructor. The request holds the
 * caller's stream without reading or closing it, so the caller keeps it open until the store call
 * consumes it and closes it afterwards.
 */
package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.io.InputStream;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

/**
 * Input for storing a new file. It can only be built through Builder, which validates every field
 * and fills in the content type when it is not given.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoNovoRequest {

    /**
     * A size of -1 is unknown, and the client reads the stream to its end.
     */
    protected static final long TAMANHO_DESCONHECIDO = -1;

    private final Tenant tenant;
    private final Modulo modulo;
    private final String filePath;
    private final String fileName;
    private final InputStream content;
    private final long size;
    private final ContentType contentType;

    private ArquivoNovoRequest(Tenant tenant,
                               Modulo modulo,
                               String filePath,
                               String fileName,
                               InputStream content,
                               long size,
                               ContentType contentType) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.filePath = filePath;
        this.fileName = fileName;
        this.content = content;
        this.size = size;
        this.contentType = contentType;
    }

    /**
     * Tenant and module are fixed here, and no setter changes them; nulls are caught only at
     * build.
     */
    public static Builder builder(Tenant tenant, Modulo modulo) {
        return new Builder(tenant, modulo);
    }

    public static class Builder {
        private final Tenant tenant;
        private final Modulo modulo;
        private String filePath;
        private String fileName;
        private InputStream content;
        /**
         * The size stays -1 unless size is called; no range is checked, so any long value passes
         * build.
         */
        private long size = TAMANHO_DESCONHECIDO;
        private ContentType contentType;

        private Builder(Tenant tenant, Modulo modulo) {
            this.tenant = tenant;
            this.modulo = modulo;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder content(InputStream content) {
            this.content = content;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public ArquivoNovoRequest build() {
            // Tenant, module, fileName and content are required and throw NullPointerException
            // when null. filePath may be null or empty; otherwise it must start with "/" unless
            // os.name contains "win", so "/exemplo" passes and "exemplo" throws
            // IllegalArgumentException.
            Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
            Objects.requireNonNull(modulo, "O módulo não pode ser nulo");
            Objects.requireNonNull(fileName, "O nome do arquivo não pode ser nulo");
            Objects.requireNonNull(content, "O conteúdo do arquivo não pode ser nulo");

            // On Windows the leading "/" check on the path is skipped
            Assert.isTrue(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 ||
                            Objects.isNull(filePath) || filePath.isEmpty() || filePath.startsWith("/"),
                    "O caminho do arquivo deve começar com um separador de arquivo");

            // With no explicit type, the type comes from the name's extension: "foto.JPG" gives
            // JPEG and "README" gives OCTET_STREAM. An explicit type is kept even if it disagrees
            // with the extension.
            if (Objects.isNull(contentType)) {
                contentType = ContentType.fromExtension(fileName);
            }

            return new ArquivoNovoRequest(tenant, modulo, filePath, fileName, content, size, contentType);
        }
    }
}
