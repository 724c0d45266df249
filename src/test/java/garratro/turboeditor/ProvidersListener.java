package garratro.turboeditor;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.spi.FileSystemProvider;

/**
 * Loads Java's file-system providers before Robolectric's first test unpacks its files: loaded
 * later, sshd-sftp's provider fails inside Robolectric's class loader.
 */
public class ProvidersListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
