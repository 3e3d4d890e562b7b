/*
 * Writes log lines to stderr in the form "level: ClassName: message: arguments". The global DEBUG
 * flag gates debug and stacktrace output, and some overloads also take a per-call _indulge flag.
 * info, warn and error print whatever DEBUG holds. Every variant funnels into _loga, which builds
 * the line and then prints the stack trace of the first Exception among the arguments.
 */
package com.syvito.helper;

public class LogHelper
{
    /**
     * Public and mutable: setting it to false silences debug and stacktrace, but the other levels
     * still print.
     */
    public static boolean DEBUG = true;

    public static void marker(boolean _indulge)
    {
        if (_indulge)
        {
            System.err.println("========================================");
        }
    }

    public static void debug(Object _object,
                             String _message)
    {
        if (DEBUG)
        {
            _log("debug", _object, _message);
        }
    }

    public static void debug(boolean _indulge,
                             Object _object,
                             String _message,
                             Object... _arguments)
    {
        if (_indulge && DEBUG)
        {
            _loga("debug", _object, _message, _arguments);
        }
    }

    public static void stacktrace(Object _object,
                                  String _message)
    {
        if (DEBUG)
        {
            _log("debug", _object, _message);
            Thread.dumpStack();
        }
    }

    public static void stacktrace(boolean _indulge,
                                  Object _object,
                                  String _message,
                                  Object... _arguments)
    {
        if (_indulge && DEBUG)
        {
            _loga("debug", _object, _message, _arguments);
            Thread.dumpStack();
        }
    }

    public static void info(Object _object,
                            String _message)
    {
        _log("info", _object, _message);
    }

    public static void warn(Object _object,
                            String _message)
    {
        _log("warn", _object, _message);
    }

    public static void warn(Object _object,
                            String _message,
                            Throwable _throwable)
    {
        _log("warn", _object, _message, _throwable);
    }

    public static void error(Object _object,
                             String _message)
    {
        _log("error", _object, _message);
    }

    public static void error(Object _object,
                             String _message,
                             Throwable _throwable)
    {
        _log("error", _object, _message, _throwable);
    }

    /**
     * Gated by _indulge alone; DEBUG has no effect here.
     */
    public static void error(boolean _indulge,
                             Object _object,
                             String _message,
                             Object... _arguments)
    {
        if (_indulge)
        {
            _loga("error", _object, _message, _arguments);
        }
    }

    /**
     * The message travels as an ordinary argument, and _loga gets a null message. So warn(obj,
     * "x", t) prints "warn: Cls: " and then "x" and t, each on its own tab-indented line.
     */
    private static void _log(String _level,
                             Object _object,
                             Object... _arguments)
    {
        _loga(_level, _object, null, _arguments);
    }

    private static void _loga(String _level,
                              Object _object,
                              String _message,
                              Object[] _arguments)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(_level);
        // A null object, or a Class object such as Foo.class, leaves out the class-name part.
        if (_object != null &&
            _object.getClass() != Class.class)
        {
            buffer.append(": ").append(_object.getClass().getName());
        }
        if (_message != null)
        {
            buffer.append(": ").append(_message);
        }
        if (_arguments.length > 0)
        {
            buffer.append(": ");
            for (int i = 0; i < _arguments.length; i += 1)
            {
                try
                {
                    // An argument that follows a String ending in "=" stays on the same line, so
                    // ("_x=", 5) prints "_x=5". Every other argument starts a new tab-indented
                    // line. A null previous argument makes getClass throw, and the catch then
                    // falls back to a new line.
                    if (i > 0 &&
                        _arguments[i - 1].getClass() == String.class &&
                        StringHelper.endsWith((String)_arguments[i - 1], "="))
                    {
                        /* no-op. */
                    }
                    else
                    {
                        buffer.append("\n\t");
                    }
                }
                catch (Exception e)
                {
                    buffer.append("\n\t");
                }
                buffer.append(_arguments[i]);
            }
        }
        System.err.println(buffer.toString());

        // Only the first Exception gets a stack trace. A Throwable that is not an Exception, such
        // as an Error, is printed only as text.
        for (int i = 0; i < _arguments.length; i += 1)
        {
            if (_arguments[i] instanceof Exception)
            {
                ((Exception)_arguments[i]).printStackTrace();
                break;
            }
        }
    }
}
