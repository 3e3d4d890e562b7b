/*
 * File helpers. Reading file contents is handed to a pluggable Delegate held in a static field, so
 * setDelegate must be called before any readFile or readTextFile call; until then the field is
 * null and those calls throw NullPointerException. The overloads that take _otherwise turn an
 * IOException into that default. The class also maps file extensions to MIME types, joins path
 * parts with "/", reads whole files into byte arrays and prints directory trees to stderr.
 */
package com.syvito.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOHelper
{
    public interface Delegate
    {
        public String readFile(String _filename) throws IOException;
        public String readTextFile(String _filename) throws IOException;
    } // interface Delegate...

    /**
     * Shared by every caller in the process, and the last setDelegate call wins.
     */
    private static Delegate delegate;
    public static void setDelegate(Delegate _delegate) { delegate = _delegate; }

    /**
     * Only IOException is turned into the default; any other exception from the delegate
     * propagates.
     */
    public static String readFile(String _filename, String _otherwise)
    {
        try
        {
            return readFile(_filename);
        }
        catch (IOException e)
        {
            /* Don't care - just return the default value. */
            return _otherwise;
        }
    }

    public static String readFile(String _filename) throws IOException
    {
        return delegate.readFile(_filename);
    }

    public static String readTextFile(String _filename, String _otherwise)
    {
        try
        {
            return readTextFile(_filename);
        }
        catch (IOException e)
        {
            /* Don't care - just return the default value. */
            return _otherwise;
        }
    }

    public static String readTextFile(String _filename) throws IOException
    {
        return delegate.readTextFile(_filename);
    }

    /**
     * The type is chosen by the lower-cased text after the last dot. The extension "text" maps to
     * text/plain. No dot, or an unknown extension, gives "application/octet-stream".
     */
    public static String contentTypeForFile(String _filename)
    {
        int dot = _filename.lastIndexOf('.');
        if (dot == -1)
        {
            return "application/octet-stream";
        }
        // For example, "Photo.JPG" gives "jpg" and so image/jpeg, while "a.tar.gz" gives "gz" and
        // so the fallback type.
        String v = _filename.substring(dot + 1).toLowerCase();
        if (StringHelper.isSame(v, "png"))
        {
            return "image/png";
        }
        else if (StringHelper.isSame(v, "jpg"))
        {
            return "image/jpeg";
        }
        else if (StringHelper.isSame(v, "jpeg"))
        {
            return "image/jpeg";
        }
        else if (StringHelper.isSame(v, "gif"))
        {
            return "image/gif";
        }
        else if (StringHelper.isSame(v, "html"))
        {
            return "text/html";
        }
        else if (StringHelper.isSame(v, "css"))
        {
            return "text/css";
        }
        else if (StringHelper.isSame(v, "js"))
        {
            return "text/javascript";
        }
        else if (StringHelper.isSame(v, "text"))
        {
            return "text/plain";
        }
        return "application/octet-stream";
    }

    public static String join(String[] args)
    {
        // StringHelper.join skips null and empty parts, so {"a", "", "b"} gives "a/b". Separators
        // already inside a part are kept, so "a/" and "b" give "a//b".
        return StringHelper.join(args, "/");
    }

    public static String join(String _lhs,
                              String _rhs)
    {
        return StringHelper.join(new String[]{_lhs, _rhs}, "/");
    }

    public static byte[] getBytes(String _filename) throws IOException
    {
        return getBytes(new File(_filename));
    }

    /**
     * The array is sized from the file length taken before reading, cast to int.
     */
    public static byte[] getBytes(File _filename) throws IOException
    {
        // Find out the length of the file
        int length = (int)_filename.length();

        // Create the byte array to hold the data
        byte[] data = new byte[length];

        // Read in the bytes
        int offset = 0, count;
        InputStream is = new FileInputStream(_filename);
        // read may return fewer bytes than asked for, so the loop moves offset by each count until
        // the array is full. On an early end of file, read returns -1 and the remaining bytes stay
        // zero.
        for (; offset < length; offset += count)
        {
            count = is.read(data, offset, length - offset);
            if (count < 0)
            {
                break;
            }
        }
        is.close();

        return data;
    }

    public static void dump(String _file)
    {
        dump(new File(_file), 0);
    }

    public static void dump(File _file)
    {
        dump(_file, 0);
    }

    /**
     * Prints one line per entry, "name: " plus "GONE" when the entry no longer exists. Each level
     * is indented by four spaces (_indent*2 copies of two spaces), and directories are recursed
     * into. Only the top call, at indent 0, wraps the output in star lines, and a null file at
     * indent 0 prints the opening line alone.
     */
    public static void dump(File _file,
                            int _indent)
    {
        if (_indent == 0)
        {
            System.err.println("********************");
        }
        if (_file == null)
        {
            return;
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < _indent * 2; i += 1)
        {
            buffer.append("  ");
        }

        buffer.append(_file.getName());
        buffer.append(": ");

        if (_file.exists() == false)
        {
            buffer.append("GONE");
            System.err.println(buffer.toString());
        }
        else if (_file.isDirectory())
        {
            System.err.println(buffer.toString());

            File[] list = _file.listFiles();
            for (int i = 0; i < list.length; i += 1)
            {
                dump(list[i], _indent + 1);
            }
        }
        else
        {
            System.err.println(buffer.toString());
        }
        if (_indent == 0)
        {
            System.err.println("********************");
        }
    }
}
