package stubs.resserver;

import android.app.Application;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.model.download.DownloadPaths;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Gives a test the local resource server (one per test process, on a copy of
 * stubs/resserver-data that tests may change), the app context on the test's Application, the
 * base URL pointed at the server, and background work run at once in the calling thread.
 */
public final class ResourceServerSupport {

    private ResourceServerSupport() {
    }

    public static ResourceServer setUp() throws Exception {
        Field field = AppContext.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(AppContext.getInstance(), null);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        BackgroundExecutor.setExecutor(Runnable::run);
        ResourceServer server = ResourceServer.startShared(copyData());
        DownloadPaths.baseUrl = server.getBaseUrl();
        return server;
    }

    private static File copyData() throws IOException {
        Path source = new File("stubs/resserver-data").toPath();
        Path target = Files.createTempDirectory("resserver-data");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteAll(target.toFile())));
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
