/*
 * File-system helpers for creating, sizing, copying into, renaming and deleting files and
 * directory trees. Most methods are static synchronized, so they serialize on the class lock, and
 * the recursive ones re-enter it. Entry points taking string paths return null, false, 0 or "" for
 * empty paths instead of throwing. writeStreamToFile goes through createFile to get its target.
 */
package com.lorrovio.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils
{
    private static String separator = File.separator;
    private static char separatorChar = File.separatorChar;
    
    /**
     * The cutoff is now minus millis, so millis = 86400000 removes entries last modified more than
     * a day ago. Children are handled first, so a directory is removed only once emptied. The
     * count includes deleted directories and only successful deletes.
     */
    public static synchronized int deleteFilesOlderThan(File filePath, long millis)
    {
        int deletedFiles = 0;
        long lastModified = System.currentTimeMillis() - millis;
        File[] files = filePath.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory()) 
                {
                    deletedFiles += deleteFilesOlderThan(file, millis);
                }
                
                if (file.lastModified() < lastModified && file.delete()) 
                {
                    deletedFiles++;
                }
            }
        }
        return deletedFiles;
    }
    
    /**
     * Works depth-first and stops at the first entry that can't be deleted, returning false and
     * leaving the rest in place. A path that doesn't exist returns true, and a directory that
     * can't be listed returns false.
     */
    public static synchronized boolean deleteRecursively(File path)
    {
        if (path.isDirectory())
        {
            File[] files = path.listFiles();
            if (files == null)
            {
                return false;
            }
            for (File file : files)
            {
                if (!deleteRecursively(file))
                {
                    return false;
                }
            }
        }
        return !path.exists() || path.delete();
    }
    
    /**
     * Copies in 4 KB chunks into the file from createFile, overwriting an existing one. Closes the
     * given input stream in every case, so the caller must not use it afterwards. Returns true
     * only after the whole stream was written.
     */
    public static synchronized boolean writeStreamToFile(InputStream is, String path)
    {
        if (path == null)
            throw new NullPointerException("path should not be null.");
        boolean success = false;
                
        FileOutputStream fileOutputStream = null;
        try
        {
            File imageFile = createFile(path);
            if (imageFile != null)
            {
                final byte[] bytes = new byte[4096];
                int read = -1;
                fileOutputStream = new FileOutputStream(imageFile);
                while ((read = is.read(bytes)) > 0)
                {
                    fileOutputStream.write(bytes, 0, read);
                }
                success = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        return success;
    }
    
    /**
     * Returns false for directories as well as for missing files.
     */
    public static boolean fileExists(String filePath) 
    {
        if (!StringUtils.isEmpty(filePath)) 
        {
            File file = new File(filePath);
            if (file.exists() && file.isFile())
            {
                return true;
            }
        }
        return false;
    }
    
    public static boolean touchFile(final String path, final long millis)
    {
        boolean ret = false;
        if (fileExists(path))
        {
            File file = new File(path);
            ret = file.setLastModified(millis);
        }
        return ret;
    }
    
    public static boolean renameFile(String src, String dest)
    {
        boolean ret = false;
        File f = new File(src);
        // Only regular files are renamed, so a directory source returns false.
        if (f.isFile())
        {
            File dstFile = new File(dest);
            ret = f.renameTo(dstFile);
        }
        return ret;
    }
    
    /**
     * Adds up the lengths of all regular files below a directory, with directory entries
     * themselves counting 0. For a plain file it returns just that file's length.
     */
    private static synchronized long computeSize(File file) 
    {
        long size = 0;
        if (file.isDirectory()) 
        {
            File[] files = file.listFiles();
            if (files != null)
            {
                for (File f : files) 
                {
                    size += f.isDirectory() ? computeSize(f) : f.length();
                }
            }
        } 
        else
        {
            size = file.length();
        }
        return size;
    }
    
    public static long getFileLength(String filePath)
    {
        return fileExists(filePath) ? new File(filePath).length() : 0L;
    }
    
    /**
     * Returns an existing regular file unchanged, and otherwise creates missing parent directories
     * and an empty file. Returns null when the path is empty, has no parent, or creation fails.
     */
    public static synchronized File createFile(String file)
    {
        File f = null;
        if (!StringUtils.isEmpty(file))
        {
            f = new File(file);
            if (!f.isFile())
            {
                File parentFile = f.getParentFile();
                if (parentFile != null && (parentFile.isDirectory() || 
                    parentFile.mkdirs()))
                {
                    try
                    {
                        if (!f.createNewFile())
                        {
                            f = null;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        f = null;    
                    }
                }
                else
                {
                    f = null;
                }
            }
        }
        return f;
    }
    
    public static synchronized File createDirectory(String directory)
    {
        File file = null;
        if (!StringUtils.isEmpty(directory)) 
        {
            file = new File(directory);
            // Returns an existing directory as is. A path already taken by a regular file fails
            // mkdirs and gives null.
            if (!file.isDirectory() && !file.mkdirs()) 
            {
                file = null;
            }
        } 
        return file;
    }
    
    public static synchronized long getPathSize(String dirPath)
    {
        return StringUtils.isEmpty(dirPath) ? 0
                : computeSize(new File(dirPath));
    }
    
    public static synchronized boolean deletePath(String path)
    {
        return !StringUtils.isEmpty(path) ? 
            deleteRecursively(new File(path)) : false;
    }
    
    public static String getFileExtension(String fileString) 
    {
        String extension = "";
        if (!StringUtils.isEmpty(fileString)) 
        {
            int end = fileString.lastIndexOf('?');
            if (end > 0)
            {
                fileString = fileString.substring(0, end);
            }

            end = fileString.lastIndexOf('/');
            if (end >= 0)
            {
                fileString = fileString.substring(end + 1);
            }

            if (fileString.length() > 0) 
            {
                end = fileString.lastIndexOf('.');
                if (end >= 0)
                {
                    extension = fileString.substring(end + 1);
                }
            }
        }
        return extension;
    }
}
