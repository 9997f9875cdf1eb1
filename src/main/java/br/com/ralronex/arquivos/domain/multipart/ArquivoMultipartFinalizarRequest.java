/*
 * Holds the immutable input for finishing a multipart upload: tenant, target path, file name,
 * uploadId and the uploaded parts. Instances can only be built through the nested builder, which
 * needs the tenant up front and checks every field in build().
 */
package br.com.ralronex.arquivos.domain.multipart;

import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

@Getter
@EqualsAndHashCode
@ToString
public class ArquivoMultipartFinalizarRequest {

    private final Tenant tenant;
    private final String fullPath;
    private final String fileName;
    private final String uploadId;
    /**
     * The caller's list is stored as given; build only checks that it is non-empty, not the
     * contents of each part.
     */
    private final List<ArquivoParteUpload> partes;

    /**
     * Private so that every instance has passed the checks in Builder.build.
     */
    private ArquivoMultipartFinalizarRequest(Tenant tenant,
                                             String fullPath,
                                             String fileName,
                                             String uploadId,
                                             List<ArquivoParteUpload> partes) {
        this.tenant = tenant;
        this.fullPath = fullPath;
        this.fileName = fileName;
        this.uploadId = uploadId;
        this.partes = partes;
    }

    /**
     * The tenant is fixed when the builder is created, and the remaining fields are set through
     * chained calls.
     */
    public static Builder builder(Tenant tenant) {
        return new Builder(tenant);
    }

    public static class Builder {
        private final Tenant tenant;
        private String fullPath;
        private String fileName;
        private String uploadId;
        private List<ArquivoParteUpload> partes;

        private Builder(Tenant tenant) {
            this.tenant = tenant;
        }

        public Builder fullPath(String fullPath) {
            this.fullPath = fullPath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder uploadId(String uploadId) {
            this.uploadId = uploadId;
            return this;
        }

        public Builder partes(List<ArquivoParteUpload> partes) {
            this.partes = partes;
            return this;
        }

        /**
         * Null checks run before the blank checks, so trim is never called on null. A null field
         * throws NullPointerException, and a blank string or empty list throws
         * IllegalArgumentException (for example, fileName "  " fails).
         */
        public ArquivoMultipartFinalizarRequest build() {
            Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
            Objects.requireNonNull(fullPath, "O caminho completo não pode ser nulo");
            Objects.requireNonNull(fileName, "O nome do arquivo não pode ser nulo");
            Objects.requireNonNull(uploadId, "O uploadId não pode ser nulo");
            Objects.requireNonNull(partes, "As partes do upload não podem ser nulas");

            Assert.isTrue(!fullPath.trim().isEmpty(), "O caminho completo não pode ser vazio");
            Assert.isTrue(!fileName.trim().isEmpty(), "O nome do arquivo não pode ser vazio");
            Assert.isTrue(!uploadId.trim().isEmpty(), "O uploadId não pode ser vazio");
            Assert.isTrue(!partes.isEmpty(), "As partes do upload não podem ser vazias");

            return new ArquivoMultipartFinalizarRequest(tenant, fullPath, fileName, uploadId, partes);
        }
    }
}
