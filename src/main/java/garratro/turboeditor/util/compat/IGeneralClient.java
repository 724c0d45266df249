/*
 * Declares the file and folder operations both clients offer. Each is relative to a current
 * directory that changeDirectory moves and listFiles reads, and getDefaultDirectory returns the
 * folder the client started in.
 */
package garratro.turboeditor.util.compat;

import java.util.List;

import garratro.turboeditor.util.TurboFile;

/**
 * What both panels do with their client, local or remote.
 */
public interface IGeneralClient {
    void changeDirectory(String path) throws Exception;

    /**
     * In ServerClient, isRelative true joins path onto the current directory; false passes it on
     * unchanged.
     */
    void changeDirectory(String path, boolean isRelative) throws Exception;

    void changeDirectoryUp() throws Exception;

    void createDirectory(String path) throws Exception;

    void createFile(String path) throws Exception;

    void deleteDirectory(String path) throws Exception;

    void deleteFile(String path) throws Exception;

    String getCurrentDirectory();

    String getDefaultDirectory();

    /**
     * hideDotFiles true also drops names starting with a dot, besides "." and "..".
     */
    List<TurboFile> listFiles(boolean hideDotFiles) throws Exception;

    void renameDirectory(String from, String to) throws Exception;

    void renameFile(String from, String to) throws Exception;
}
