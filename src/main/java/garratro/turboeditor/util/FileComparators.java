/*
 * Each getter builds a new stateless comparator; the descending ones swap the arguments rather
 * than negate a result.
 */
package garratro.turboeditor.util;

import java.util.Comparator;

import garratro.turboeditor.util.helpers.FileHelper;

/**
 * The four sorts of the file lists.
 */
public class FileComparators {

    /**
     * By name, ignoring case.
     */
    public static Comparator<TurboFile> getFileNameComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                // Equal names ignoring case, such as "A" and "a", compare as 0.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }

    /**
     * Newest first.
     */
    public static Comparator<TurboFile> getModifiedDateComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                // Long.compare with b first puts times 9 before 5, with no subtraction that could
                // overflow.
                return Long.compare(b.getTime(), a.getTime());
            }
        };
    }

    /**
     * Largest first.
     */
    public static Comparator<TurboFile> getSizeComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                // Same reversal as dates: sizes 10 and 200 put 200 first.
                return Long.compare(b.getSize(), a.getSize());
            }
        };
    }

    /**
     * By extension ignoring case, then by name ignoring case.
     */
    public static Comparator<TurboFile> getTypeComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                // The extension comes from FileHelper; only when two compare equal does the name
                // decide.
                int byType = FileHelper.getExtension(a.getName()).compareToIgnoreCase(FileHelper.getExtension(b.getName()));
                return byType != 0 ? byType : a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }
}
