package br.com.ralronex.arquivos.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Stream that writes each line it receives to a logger at a fixed level, such as MinIO's HTTP
 * trace.
 */
@RequiredArgsConstructor
public class LogginOutputStream extends OutputStream {

    private final ByteArrayOutputStream linha = new ByteArrayOutputStream();
    private final Logger logger;
    private final Level logLevel;

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            logger.atLevel(logLevel).log(linha.toString(StandardCharsets.UTF_8));
            linha.reset();
        } else if (b != '\r') {
            linha.write(b);
        }
    }
}
