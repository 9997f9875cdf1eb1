/*
 * Holds the immutable input for starting a multipart upload: tenant, module, optional path, file
 * name, content type, part count and URL lifetime. The builder takes tenant and module up front,
 * and build() validates the fields, fills in the content type from the file name when none is set,
 * and supplies a default URL lifetime.
 */
package br.com.ralronex.arquivos.domain.multipart;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

@Getter
@EqualsAndHashCode
@ToString
public class ArquivoMultipartUploadRequest {

    /**
     * 10800 seconds equals three hours and is used when no lifetime is given.
     */
    protected static final Integer TEMPO_EXPIRACAO_PADRAO_SEGUNDOS = 10800;

    private final Tenant tenant;
    private final Modulo modulo;
    private final String filePath;
    private final String fileName;
    private final ContentType contentType;
    /**
     * A primitive int, so a builder that never sets it holds 0 and fails the range check in build.
     */
    private final int quantidadeDePartes;
    /**
     * After build this is never null, because the default fills it in.
     */
    private final Integer tempoExpiracaoUrlSegundos;

    private ArquivoMultipartUploadRequest(Tenant tenant,
                                          Modulo modulo,
                                          String filePath,
                                          String fileName,
                                          ContentType contentType,
                                          int quantidadeDePartes,
                                          Integer tempoExpiracaoUrlSegundos) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.filePath = filePath;
        this.fileName = fileName;
        this.contentType = contentType;
        this.quantidadeDePartes = quantidadeDePartes;
        this.tempoExpiracaoUrlSegundos = tempoExpiracaoUrlSegundos;
    }

    public static Builder builder(Tenant tenant, Modulo modulo) {
        return new Builder(tenant, modulo);
    }

    public static class Builder {
        private final Tenant tenant;
        private final Modulo modulo;
        private String filePath;
        private String fileName;
        private ContentType contentType;
        private int quantidadeDePartes;
        private Integer tempoExpiracaoUrlSegundos;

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

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder quantidadeDePartes(int quantidadeDePartes) {
            this.quantidadeDePartes = quantidadeDePartes;
            return this;
        }

        public Builder tempoExpiracaoUrlSegundos(Integer tempoExpiracaoUrlSegundos) {
            this.tempoExpiracaoUrlSegundos = tempoExpiracaoUrlSegundos;
            return this;
        }

        /**
         * filePath is optional: null or empty passes, and otherwise it must start with "/" except
         * on Windows.
         */
        public ArquivoMultipartUploadRequest build() {
            Objects.requireNonNull(tenant, "O tenant não pode ser nulo");
            Objects.requireNonNull(modulo, "O módulo não pode ser nulo");
            Objects.requireNonNull(fileName, "O nome do arquivo não pode ser nulo");

            // On Windows the leading "/" check on the path is skipped
            Assert.isTrue(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 ||
                            Objects.isNull(filePath) || filePath.isEmpty() || filePath.startsWith("/"),
                    "O caminho do arquivo deve começar com um separador de arquivo");
            // The range 1 to 10000 matches S3's limit on parts per multipart upload, so 0 is
            // rejected and 10000 is accepted.
            Assert.isTrue(quantidadeDePartes >= 1 && quantidadeDePartes <= 10000,
                    "A quantidade de partes deve estar entre 1 e 10.000");

            // The derived content type is written back into the builder's own field, so a second
            // build reuses it.
            if (Objects.isNull(contentType)) {
                contentType = ContentType.fromExtension(fileName);
            }

            // Only a null lifetime gets the three-hour default; a given value is passed through
            // unchanged.
            Integer tempoExpiracaoDefinido = Optional.ofNullable(tempoExpiracaoUrlSegundos)
                    .orElse(TEMPO_EXPIRACAO_PADRAO_SEGUNDOS);
            return new ArquivoMultipartUploadRequest(tenant, modulo, filePath, fileName, contentType, quantidadeDePartes, tempoExpiracaoDefinido);
        }
    }
}
