/*
 * Builder collects the full path, name, stream, size and type, and build checks them before
 * calling the private constructor. Unlike ArquivoNovoRequest, it has no module and no filePath,
 * and it does not check that the path starts with "/".
 */
package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.io.InputStream;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Input for replacing the content of a stored file at its full path, whose last segment is the
 * file's UUID. It can only be built through Builder, with the same rules as ArquivoNovoRequest.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoUpdateRequest {

    private final Tenant tenant;
    private final String fileFullPath;
    private final String fileName;
    private final InputStream content;
    private final long size;
    private final ContentType contentType;

    private ArquivoUpdateRequest(Tenant tenant,
                                 String fileFullPath,
                                 String fileName,
                                 InputStream content,
                                 long size,
                                 ContentType contentType) {
        this.tenant = tenant;
        this.fileFullPath = fileFullPath;
        this.fileName = fileName;
        this.content = content;
        this.size = size;
        this.contentType = contentType;
    }

    /**
     * Only the tenant is fixed here; it is null-checked in build, not now.
     */
    public static Builder builder(Tenant tenant) {
        return new Builder(tenant);
    }

    public static class Builder {
        private final Tenant tenant;
        private String fileFullPath;
        private String fileName;
        private InputStream content;
        /**
         * This reuses the -1 unknown-size marker of ArquivoNovoRequest, which is reachable because
         * both classes are in the same package.
         */
        private long size = ArquivoNovoRequest.TAMANHO_DESCONHECIDO;
        private ContentType contentType;

        private Builder(Tenant tenant) {
            this.tenant = tenant;
        }

        public Builder fileFullPath(String fileFullPath) {
            this.fileFullPath = fileFullPath;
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

        public ArquivoUpdateRequest build() {
            // Tenant, full path, name and content must be non-null or NullPointerException is
            // thrown; an empty or blank full path passes.
            Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
            Objects.requireNonNull(fileFullPath, "O caminho completo não pode ser nulo");
            Objects.requireNonNull(fileName, "O nome do arquivo não pode ser nulo");
            Objects.requireNonNull(content, "O conteúdo do arquivo não pode ser nulo");

            // A missing type is taken from fileName's extension, so "dados.csv" gets CSV and
            // "dados" gets OCTET_STREAM.
            if (Objects.isNull(contentType)) {
                contentType = ContentType.fromExtension(fileName);
            }

            return new ArquivoUpdateRequest(tenant, fileFullPath, fileName, content, size, contentType);
        }
    }
}
