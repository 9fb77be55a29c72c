package lorrebex.h5framework.com.helper.filepicker;

import java.util.HashMap;
import java.util.Map;

/**
 * A picked document, copied into the app's cache folder.
 */
public class FileInfo {
    private final String path;
    private final String identifier;
    private final long size;
    private final String bytes;
    private final String name;

    /**
     * @param path       the cache file holding the content
     * @param identifier the document's uri
     * @param size       the content's size in KB
     * @param bytes      the content in Base64, or null
     * @param name       the document's display name
     */
    public FileInfo(String path, String identifier, long size, String bytes, String name) {
        this.path = path;
        this.identifier = identifier;
        this.size = size;
        this.bytes = bytes;
        this.name = name;
    }

    /**
     * The page's view of the file; callers may add to the map.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("identifier", identifier);
        map.put("size", size);
        map.put("bytes", bytes);
        map.put("name", name);
        return map;
    }
}
