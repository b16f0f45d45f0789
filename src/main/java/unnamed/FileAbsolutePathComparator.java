package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileAbsolutePathComparator implements Comparator {
    @Override
    public final int compare(Object object0, Object object1) {
        File obj0 = (File) object0;
        File obj1 = (File) object1;
        // Case-sensitive on every platform, because it uses String.compareTo on absolute paths.
        return obj0.getAbsolutePath().compareTo(obj1.getAbsolutePath());
    }
}
