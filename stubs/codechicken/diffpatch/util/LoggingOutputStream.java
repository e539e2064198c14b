// Stand-in for the diff/patch library that SrcDiff imports, which no registry here serves.
package codechicken.diffpatch.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.Logger;

/**
 * Logs each finished line written to it at the given level.
 */
public class LoggingOutputStream extends OutputStream {

    private final Logger logger;
    private final LogLevel level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggingOutputStream(Logger logger, LogLevel level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public void write(int b) {
        if (b == '\n') {
            logger.log(level, line.toString(StandardCharsets.UTF_8));
            line.reset();
        } else if (b != '\r') {
            line.write(b);
        }
    }
}
