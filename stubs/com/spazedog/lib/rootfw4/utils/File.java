package com.spazedog.lib.rootfw4.utils;

/**
 * Stand-in for the RootFW library: a file seen through the root shell. As RootFW.connect() always
 * fails here, nothing is listed.
 */
public class File {

    /**
     * @return null, as there is no root shell to list with
     */
    public FileStat[] getDetailedList() {
        return null;
    }

    /**
     * One entry of a root listing; none is made here.
     */
    public static class FileStat {
        private String name;
        private long size;
        private String type;

        public String name() {
            return name;
        }

        public long size() {
            return size;
        }

        /**
         * "d" for a directory, "l" for a symlink.
         */
        public String type() {
            return type;
        }
    }
}
