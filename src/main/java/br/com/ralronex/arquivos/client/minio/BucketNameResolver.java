package br.com.ralronex.arquivos.client.minio;

import java.util.Locale;

/**
 * Turns a raw tenant id into a valid S3 bucket name, used when no bucketName pattern is set.
 */
public final class BucketNameResolver {

    private static final int TAMANHO_MAXIMO = 63;

    private BucketNameResolver() {
    }

    /**
     * Lowercases the id, replaces every character other than a-z, 0-9, '.' and '-' with '-', and
     * cuts it to 63 characters: "Tenant_X" becomes "tenant-x".
     */
    public static String resolve(String tenantId) {
        String nome = tenantId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.-]", "-");
        return nome.length() > TAMANHO_MAXIMO ? nome.substring(0, TAMANHO_MAXIMO) : nome;
    }
}
