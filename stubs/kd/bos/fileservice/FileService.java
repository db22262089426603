/* Stand-in for the hosting platform: a file service keeping files under a local folder, by relative path. */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    /** Stores the stream under path and returns the path. */
    public String upload(String path, InputStream in) {
        try {
            Path file = resolve(path);
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path resolve(String path) {
        return root.resolve(path.replaceFirst("^/+", ""));
    }
}
