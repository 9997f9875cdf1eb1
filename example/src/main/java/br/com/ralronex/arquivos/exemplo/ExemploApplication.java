/*
 * Spring builds the context with the ArquivoClient bean from ArquivoClientConfiguration, injects
 * it through the constructor and then calls run with the program arguments. The read and the URL
 * request both reuse the full path in the Arquivo returned by the store call, so the three calls
 * must run in this order.
 */
package br.com.ralronex.arquivos.exemplo;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.config.ArquivoClientConfiguration;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Stores the file named on the command line for tenant "exemplo", reads it back and prints a
 * download URL for it.
 */
@SpringBootApplication
@Import(ArquivoClientConfiguration.class)
public class ExemploApplication implements CommandLineRunner {

    private final ArquivoClient arquivoClient;

    public ExemploApplication(ArquivoClient arquivoClient) {
        this.arquivoClient = arquivoClient;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExemploApplication.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        // Any other count, whether no path or several, prints the usage line and ends without
        // touching the storage.
        if (args.length != 1) {
            System.out.println("Uso: informe o caminho de um arquivo local");
            return;
        }
        Path caminho = Path.of(args[0]);
        Tenant tenant = new Tenant("exemplo");

        Arquivo arquivo;
        // The stream closes as soon as criarArquivo returns, so the client must consume it within
        // that call; the size comes from the file system, so the upload length is known rather
        // than the -1 default.
        try (InputStream content = Files.newInputStream(caminho)) {
            arquivo = arquivoClient.criarArquivo(ArquivoNovoRequest.builder(tenant, Modulo.ABC)
                    .filePath("/exemplo")
                    .fileName(caminho.getFileName().toString())
                    .content(content)
                    .size(Files.size(caminho))
                    .build());
        }
        System.out.println("Arquivo criado: " + arquivo);

        // orElseThrow ends the run with NoSuchElementException if the object just stored is not
        // found.
        ArquivoContent lido = arquivoClient.buscarArquivo(ArquivoFindRequest.create(tenant, arquivo.getFullPath())).orElseThrow();
        System.out.println("Arquivo lido: " + lido);
        // The bytes are decoded as UTF-8, which reads correctly only for text files.
        System.out.println("Conteúdo lido:\n" + new String(lido.getContent(), StandardCharsets.UTF_8));

        // A null expiry picks the default lifetime of ArquivoDownloadRequest, and the stored
        // original name is passed as the download name.
        System.out.println("URL para download: " + arquivoClient.gerarUrlParaGet(
                ArquivoDownloadRequest.create(tenant, arquivo.getFullPath(), arquivo.getFileName(), null)).getUrl());
    }
}
