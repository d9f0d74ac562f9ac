/*
 * Keeps serializable objects as files in one directory and tracks them in a map from file name to
 * absolute path. The map is kept in access order, so its first entry is the one touched longest
 * ago. put writes a new file, registers it and then trims the oldest files once the count passes
 * maxSize. getOldest and get read a file back by path, and removeOldest drops the first entry with
 * or without its file. Files already in the directory are registered, oldest first, when an
 * instance is built, and every map change happens while holding the map's own lock.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘缓存
 */
public class DiskCache {
    /**
     * Files are chosen by prefix alone, so other files in the directory are neither loaded nor
     * counted.
     */
    private static final FilenameFilter CACHE_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("Cache_");
        }};

    /**
     * The third constructor argument, true, puts the map in access order: get moves an entry to
     * the end and a new key is appended, so iterator().next() yields the entry touched longest
     * ago. Keys are file names and values are absolute paths.
     */
    private final Map cacheMap = Collections.synchronizedMap(new LinkedHashMap(32, 0.75F, true));

    /**
     * 缓存目录
     */
    private final File cacheDir;
    /**
     * 最大文件数量，默认20
     */
    private int maxSize = 20;
    /**
     * Mirrors cacheMap.size() and is refreshed after every add or remove; flushCache compares it
     * with maxSize.
     */
    private int currentSize = 0;

    /**
     * 创建缓存控制实例
     * @param cacheDir 缓存目录
     * @return
     */
    public static DiskCache create(File cacheDir) {
        // A directory that cannot be created or is not writable gives null rather than an
        // exception, so callers must check the result. The return of mkdirs is not read, but a
        // failure shows up in the test below.
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if(!cacheDir.isDirectory() || !cacheDir.canWrite()) {
            return null;
        }
        return new DiskCache(cacheDir);
    }

    private DiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Loaded files are not trimmed here. Their count may exceed maxSize until the next put.
        loadExistingFiles();
    }

    /**
     * 缓存对象
     * @param obj
     */
    public void put(Object obj) {
        synchronized (cacheMap) {
            String fileName = buildCacheFileName(obj);
            // 如果缓存已经包含对象，直接返回
            if(null != this.cacheMap.get(fileName)) {
                return;
            }
            try {
                File cacheFile = new File(this.cacheDir, fileName);
                String filePath = cacheFile.getAbsolutePath();
                // Non-Serializable objects are silently not cached. On IOException no entry is
                // added and the partly written file is deleted.
                if(writeObject(obj, filePath)) {
                    addEntry(fileName, filePath);
                    // Trimming runs after the add, so the new entry is counted. Example: with
                    // maxSize 20 and 20 entries, the put makes 21 and the single oldest file is
                    // deleted. With maxSize 0 the new file itself is removed at once.
                    flushCache();
                    LogUtil.i("WA_INTERFACE_5.3.0", "Add an object to cache: " + filePath);
                }
            } catch(IOException e) {
                new File(this.cacheDir, fileName).delete();
                LogUtil.e("WA_INTERFACE_5.3.0", "Error in put object to file : " + LogUtil.getStackTrace(e));
                return;
            }
        }
    }

    /**
     * Being public, this can rescan later. containsKey keeps known entries in place, while files
     * left on disk by removeOldest(false) are registered again by a rescan.
     */
    public void loadExistingFiles() {
        if(null == this.cacheDir || !this.cacheDir.exists() || !this.cacheDir.isDirectory()) {
            return;
        }
        synchronized (cacheMap) {
            File[] files = this.cacheDir.listFiles(CACHE_FILE_FILTER);
            if(null == files) {
                return;
            }
            // Oldest first, and entries already known keep their place, so the cache drains in
            // the order the events were cached.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for(File file : files) {
                if(!this.cacheMap.containsKey(file.getName())) {
                    addEntry(file.getName(), file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 读取缓存文件
     * @param key
     * @return
     */
    public Object get(String key) {
        // The argument is opened as a file path and the map is not consulted or reordered. Read
        // and class errors are logged and give null, just as a file holding null does.
        try {
            return readObject(key);
        } catch(IOException | ClassNotFoundException e) {
            LogUtil.e("WA_INTERFACE_5.3.0", "Read object from file error: " + key + "\n" + LogUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * 删除最早的缓存
     * @param deleteFile 是否同时删除缓存对应的文件
     */
    public void removeOldest(boolean deleteFile) {
        // Both values of deleteFile drop the entry; with false the file stays on disk.
        synchronized (cacheMap) {
            if(this.cacheMap.isEmpty()) {
                return;
            }
            Map.Entry oldEntry = (Map.Entry)this.cacheMap.entrySet().iterator().next();
            removeEntry((String)oldEntry.getKey(), deleteFile);
        }
    }

    /**
     * 设置缓存文件数量的最大值
     * 注：如果已经存在的缓存文件超过该数量，变更最大值时多余的缓存不会被删除
     *    需要手动调用{@link DiskCache#removeOldest(boolean)}进行删除
     * @param size 最大值为0表示不缓存任何文件
     */
    public void setMaxSize(int size) {
        this.maxSize = size;
    }

    /**
     * 构建缓存文件名称
     * @param obj
     * @return
     */
    private static String buildCacheFileName(Object obj) {
        return ("Cache_" + obj.getClass().getSimpleName() + "@" + obj.hashCode()) + ".cache";
    }

    /**
     * 刷新缓存列表，删除超出最大数量的最早缓存
     */
    private void flushCache() {
        // 每次最多删除4个
        int count = 0;
        // The loop stops once the size is back within maxSize. Example: 26 files loaded with
        // maxSize 20; the next put makes 27, this removes 4 and leaves 23, and later puts continue
        // the shrinking.
        while(count < 4 && this.currentSize > this.maxSize) {
            Map.Entry oldEntry = (Map.Entry)this.cacheMap.entrySet().iterator().next();
            // 通过文件路径找到文件
            File cacheFile = new File((String)oldEntry.getValue());
            // Runs under put's lock on cacheMap. currentSize is recomputed from the map after each
            // removal, so the loop condition follows the real count.
            cacheMap.remove(oldEntry.getKey());
            cacheFile.delete();
            currentSize = cacheMap.size();
            count++;
            LogUtil.d("WA_INTERFACE_5.3.0", "flushCache - Removed cache file, " + cacheFile);
        }
    }

    /**
     * 读取最早缓存的对象
     * @return 如果没有缓存则返回null
     */
    public Object getOldest() {
        Map.Entry oldEntry;
        // Only the lookup is locked, and iterating does not count as access, so the order is
        // unchanged. The file is read after the lock is released; if another thread deletes it
        // first, get logs the error and returns null.
        synchronized (cacheMap) {
            if(this.cacheMap.isEmpty()) {
                return null;
            }
            oldEntry = (Map.Entry)this.cacheMap.entrySet().iterator().next();
        }
        return get((String)oldEntry.getValue());
    }

    private Object readObject(String filePath) throws IOException,
            ClassNotFoundException {
        Object object = null;
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(new File(filePath));
            in = new ObjectInputStream(fileIn);
            object = (Object)in.readObject();
        } finally {
            if(null != in) {
                in.close();
            }
            if(null != fileIn) {
                fileIn.close();
            }
        }
        return object;
    }

    private void addEntry(String fileName, String filePath) {
        this.cacheMap.put(fileName, filePath);
        currentSize = cacheMap.size();
    }

    /**
     * exist chooses whether the file is deleted too; a file already missing is tolerated. Unknown
     * names change nothing.
     */
    private void removeEntry(String fileName, boolean exist) {
        if(this.cacheMap.containsKey(fileName)) {
            String filePath = (String)this.cacheMap.get(fileName);
            this.cacheMap.remove(fileName);
            if(exist) {
                File file = new File(filePath);
                if(file.exists()) {
                    file.delete();
                }
            }
            currentSize = cacheMap.size();
        }
    }

    private boolean writeObject(Object entry, String path) throws IOException {
        // Non-Serializable objects give false and no file is created. A Serializable object with
        // unserializable fields throws NotSerializableException, an IOException that put handles.
        if (entry instanceof Serializable) {
            ObjectOutputStream out = null;
            FileOutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream(path);
                out = new ObjectOutputStream(fileOut);
                out.writeObject(entry);
            } finally {
                if(null != out) {
                    out.close();
                }
                if(null != fileOut) {
                    fileOut.close();
                }
            }
            return true;
        }
        return false;
    }
}
