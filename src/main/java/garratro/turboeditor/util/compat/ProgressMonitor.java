/*
 * Turns transfer progress into whole percentages passed to the abstract percentDone. For SFTP,
 * JSch calls init, then count for each chunk, then end; count batches the bytes into steps of
 * about 1%, with a minimum of 1024 bytes. For FTP, newFile starts a Handler loop that polls
 * client.getPercentDone every 250 ms until stopTransfer removes it. stopTransfer also makes count
 * return false and aborts the client.
 */
package garratro.turboeditor.util.compat;

import android.os.Handler;
import android.util.Log;

import com.jcraft.jsch.SftpProgressMonitor;

import java.util.LinkedList;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TurboFile;

public abstract class ProgressMonitor implements SftpProgressMonitor {
    private static final int TIME_TO_WAIT = 250;
    private final LinkedList<TurboFile> ambiguosFiles;
    private final IServerClient client;
    /**
     * Volatile because stopTransfer may run on a different thread from the one calling count.
     */
    public volatile boolean isStopped;
    private long bytesToLoad;
    private float loadedBytes;
    private float loadingBytes;
    private float totalBytes;
    // Polls the client's progress until removed from the handler
    private final Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            percentDone((int) client.getPercentDone());
            mHandler.postDelayed(mStatusChecker, TIME_TO_WAIT);
        }
    };
    /**
     * A no-arg Handler binds to the Looper of the thread that builds it, so the monitor must be
     * constructed on a thread that has one, and the polling runs on that thread.
     */
    private final Handler mHandler = new Handler();

    public ProgressMonitor(IServerClient client) {
        this.client = client;
        loadingBytes = loadedBytes = 0;
        // Starting at 1 keeps the ratio finite if count runs before init sets the real size.
        totalBytes = 1;
        isStopped = false;
        ambiguosFiles = new LinkedList<>();
    }

    @Override
    public final boolean count(long count) {
        // Reports only once pending bytes pass bytesToLoad. Returning false tells JSch to abort
        // the transfer once stopTransfer has run.
        loadingBytes += count;
        // Example with a 100,000-byte step: 32,768-byte chunks report after the fourth chunk
        // (131,072 > 100,000), giving loadedBytes 131,072 and percentDone(1).
        if (loadingBytes > bytesToLoad) {
            loadedBytes += loadingBytes;
            loadingBytes = 0;
            Log.d("AAAA", (loadedBytes / totalBytes) * 100f + "");
            percentDone((int) ((loadedBytes / totalBytes) * 100f));
        }
        return !isStopped;
    }

    @Override
    public final void end() {
        // Reports the bytes still pending below the step, so a finished file reaches 100.
        if (loadingBytes > 0) {
            loadedBytes += loadingBytes;
            loadingBytes = 0;
            percentDone((int) ((loadedBytes / totalBytes) * 100f));
        }
    }

    public void fileExistsOnOtherSide(TurboFile file) {
        ambiguosFiles.add(file);
    }

    public LinkedList<TurboFile> getAmbiguosFiles() {
        // Returns the live list, not a copy, so callers also see files added later.
        return ambiguosFiles;
    }

    @Override
    public final void init(int op, String src, String dest, long max) {
        // Example: max 10,000,000 gives steps of 100,000 bytes; max 50,000 gives 500, which is
        // raised to 1024.
        bytesToLoad = Math.max(max / 100, 1024);
        loadingBytes = loadedBytes = 0;
        totalBytes = max;
    }

    public void newFile(String fileName) {
        if (client != null && client.getProtocol() == EnumProtocol.FTP) {
            // Calling run directly reports progress at once; run then reposts itself on the
            // handler.
            mStatusChecker.run();
        }
    }

    public abstract void percentDone(int percentDone);

    /**
     * The flag is set first, so any later count returns false; an exception from abort is printed
     * and swallowed.
     */
    public final void stopTransfer() {
        isStopped = true;
        mHandler.removeCallbacks(mStatusChecker);
        try {
            client.abort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void willHaveToTransferMoreFiles(int filesCount);
}
