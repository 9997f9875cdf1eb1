/*
 * Builder collects the target path, the upload id and an optional name, and build checks them
 * before calling the private constructor. All fields are final and only have getters, so a built
 * request does not change.
 */
package br.com.ralronex.arquivos.domain.multipart;

import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

/**
 * Input for aborting a multipart upload. It can only be built through Builder. The file name is
 * optional and only used in logs.
 */
@Getter
@EqualsAndHashCode
@ToString
public class ArquivoMultipartAbortRequest {

    private final Tenant tenant;
    private final String fullPath;
    private final String fileName;
    private final String uploadId;

    private ArquivoMultipartAbortRequest(Tenant tenant, String fullPath, String fileName, String uploadId) {
        this.tenant = tenant;
        this.fullPath = fullPath;
        this.fileName = fileName;
        this.uploadId = uploadId;
    }

    /**
     * The tenant is not checked here; a null tenant fails only when build is called.
     */
    public static Builder builder(Tenant tenant) {
        return new Builder(tenant);
    }

    public static class Builder {
        private final Tenant tenant;
        private String fullPath;
        private String fileName;
        private String uploadId;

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

        /**
         * A null tenant, path or uploadId throws NullPointerException. A path or uploadId that is
         * blank after trimming, such as "  ", throws IllegalArgumentException from Assert.
         * fileName is not checked and may stay null.
         */
        public ArquivoMultipartAbortRequest build() {
            Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
            Objects.requireNonNull(fullPath, "O caminho completo não pode ser nulo");
            Objects.requireNonNull(uploadId, "O uploadId não pode ser nulo");

            Assert.isTrue(!fullPath.trim().isEmpty(), "O caminho completo não pode ser vazio");
            Assert.isTrue(!uploadId.trim().isEmpty(), "O uploadId não pode ser vazio");

            return new ArquivoMultipartAbortRequest(tenant, fullPath, fileName, uploadId);
        }
    }
}
