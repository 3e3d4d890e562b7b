/*
 * Provides string utilities used across the helpers. Most methods first map null to "" through
 * unnulled, so they treat null and empty alike and accept null input. There are helpers for
 * comparison, prefix and suffix tests, joining, padding, trimming and word-boundary truncation.
 * Others build accessor names, escape and unescape HTML, decode percent escapes, check email
 * shape, read a stream as UTF-8 and produce MD5 hex digests.
 */
package com.syvito.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringHelper
{
    private static final String EMAIL_PATTERN =
        "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public static boolean isEmpty(String _string)
    {
        return _string == null || _string.length() == 0;
    }

    public static boolean isNotEmpty(String _string)
    {
        return !isEmpty(_string);
    }

    public static String nulled(String _string)
    {
        return isEmpty(_string) ? null : _string;
    }

    /**
     * Returns the first non-empty argument, or "" if there is none. For example, (null, "", "x")
     * gives "x", and a single argument turns null into "". String arguments resolve to this
     * overload rather than the Object one.
     */
    public static String unnulled(String... _strings)
    {
        for (String s : _strings)
        {
            if (isNotEmpty(s))
            {
                return s;
            }
        }
        return "";
    }

    /**
     * Same rule using toString, so an object whose text is empty is skipped too.
     */
    public static String unnulled(Object... _objects)
    {
        for (Object o : _objects)
        {
            if (o != null)
            {
                String s = o.toString();
                if (s.length() != 0)
                {
                    return s;
                }
            }
        }
        return "";
    }

    public static boolean isSame(String _lhs,
                                 String _rhs)
    {
        return compareTo(_lhs, _rhs) == 0;
    }

    public static int compareTo(String _lhs,
                                String _rhs)
    {
        // null and "" compare as equal, since both become "".
        return StringHelper.unnulled(_lhs).compareTo(StringHelper.unnulled(_rhs));
    }

    public static int compareToIgnoreCase(String _lhs,
                                          String _rhs)
    {
        // toLowerCase uses the default locale.
        return StringHelper.unnulled(_lhs).toLowerCase().compareTo(StringHelper.unnulled(_rhs).toLowerCase());
    }

    public static boolean startsWith(String _haystack,
                                     String _needle)
    {
        return StringHelper.unnulled(_haystack).startsWith(StringHelper.unnulled(_needle));
    }

    public static boolean endsWith(String _haystack,
                                   String _needle)
    {
        return StringHelper.unnulled(_haystack).endsWith(StringHelper.unnulled(_needle));
    }

    public static String truncateAtWord(String _string,
                                        int _length)
    {
        return StringHelper.truncateAtWord(_string, _length, "\u2026");
    }

    /**
     * Unlike FakeDjolt.strip, this returns "" for null.
     */
    public static String strip(String _string)
    {
        return StringHelper.unnulled(_string).replaceAll("^\\s*", "").replaceAll("\\s*$", "");
    }

    public static String truncateAtWord(String _raw,
                                        int _length,
                                        String _filling)
    {
        String string = StringHelper.unnulled(_raw);
        if (string.length() <= _length)
        {
            return string;
        }

        String filling = StringHelper.unnulled(_filling);

        /* Cut at the last word boundary that leaves room for the filling. */
        BreakIterator tokenizer = BreakIterator.getWordInstance();
        tokenizer.setText(string);

        // preceding gives the last word boundary before the offset. For example, "hello brave
        // world" with length 10 and a one-char filling asks for the boundary before 9. The
        // boundaries are 0, 5, 6, 11, 12 and 17, so the cut is at 6 and the result is "hello …",
        // with the space kept. _length should exceed the filling's length.
        return string.substring(0, tokenizer.preceding(_length - filling.length())) + filling;
    }

    public static String join(String[] _components,
                              String _separator)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < _components.length; i += 1)
        {
            // Null and empty parts are skipped entirely, so ({"", "a", null, "b"}, "/") gives
            // "a/b" with no stray separators.
            if (isEmpty(_components[i]))
            {
                continue;
            }

            if (result.length() > 0)
            {
                result.append(_separator);
            }
            result.append(_components[i]);
        }
        return result.toString();
    }

    public static String join(List<String> _components,
                              String _separator)
    {
        StringBuffer result = new StringBuffer();
        for (String component : _components)
        {
            if (isEmpty(component))
            {
                continue;
            }

            if (result.length() > 0)
            {
                result.append(_separator);
            }
            result.append(component);
        }
        return result.toString();
    }

    public static String lpad(String _x,
                              String _syllable,
                              int _desiredWidth)
    {
        String x = unnulled(_x);
        while (x.length() < _desiredWidth)
        {
            // The whole syllable is prepended each time, so a multi-char syllable can overshoot.
            // For example, ("7", "ab", 4) gives "abab7".
            x = _syllable + x;
        }
        return x;
    }

    public static String lstrip(String _a,
                                String _charset)
    {
        String a = unnulled(_a);
        // Removes leading chars that appear anywhere in _charset. For example, ("007", "0") gives
        // "7".
        while (a.length() > 0 && _charset.indexOf(a.substring(0, 1)) != -1)
        {
            a = a.substring(1);
        }
        return a;
    }

    public static String translate(String _contents,
                                   Hashtable _translations)
    {
        Enumeration e = _translations.keys();
        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            String value = StringHelper.unnulled(_translations.get(key));
            // Replaces only the exact form with one space on each side, as "{{ key }}". A null
            // value becomes "", and each key must be a String or the cast throws
            // ClassCastException.
            _contents = _contents.replace("{{ " + key + " }}", value);
        }
        return _contents;
    }

    public static String makeSetter(String _name)
    {
        String result = unnulled(_name);
        if (result.length() == 0)
        {
            return "set";
        }
        else
        {
            // Capitalizes only the first char, so "name" gives "setName". The getter and isser
            // builders below follow the same rule, and an empty name gives the bare prefix.
            return "set" + result.substring(0, 1).toUpperCase() + result.substring(1);
        }
    }

    public static String makeGetter(String _name)
    {
        String result = unnulled(_name);
        if (result.length() == 0)
        {
            return "get";
        }
        else
        {
            return "get" + result.substring(0, 1).toUpperCase() + result.substring(1);
        }
    }

    public static String makeIsser(String _name)
    {
        String result = unnulled(_name);
        if (result.length() == 0)
        {
            return "is";
        }
        else
        {
            return "is" + result.substring(0, 1).toUpperCase() + result.substring(1);
        }
    }

    /**
     * Escapes the double quote, &, < and >, and writes every char code 160 or above as a decimal
     * reference. For example é (233) becomes "&#233;".
     */
    public static String u2h(String _string)
    {
        String unicode = StringHelper.unnulled(_string);
        StringBuffer out = new StringBuffer(unicode.length());
        for (int i = 0; i < unicode.length(); i += 1)
        {
            char c = unicode.charAt(i);
            if (c == '"')
            {
                out.append("&quot;");
            }
            else if (c == '&')
            {
                out.append("&amp;");
            }
            else if (c == '<')
            {
                out.append("&lt;");
            }
            else if (c == '>')
            {
                out.append("&gt;");
            }
            else
            {
                // codePointAt joins a surrogate pair into one code point, and the step below skips
                // its low half. So U+1F600 becomes the single reference "&#128512;".
                int j = unicode.codePointAt(i);
                if (j < 160)
                { // below 160: copy as is
                    out.append(c);
                }
                else
                {
                    // otherwise: numeric character reference
                    out.append("&#");
                    out.append(j);
                    out.append(";");
                    i += Character.charCount(j) - 1;
                }
            }
        }
        return(out.toString());
    }

    public static String h2u(String _html)
    {
        // unescapeHtml4 decodes named HTML 4 entities and numeric references, so it reverses what
        // u2h produces.
        return StringEscapeUtils.unescapeHtml4(StringHelper.unnulled(_html));
    }

    public static String unquoteURL(String _in)
    {
        StringBuffer result = new StringBuffer();
        int length = _in.length();
        for (int i = 0; i < length; i += 1)
        {
            char c = _in.charAt(i);
            if (c == '%')
            {
                // A "%" needs two hex digits after it to decode; otherwise, and in the last two
                // positions, it is kept literally. For example, "%41" gives "A".
                if (i + 2 < length)
                {
                    char a = _in.charAt(i + 1);
                    char b = _in.charAt(i + 2);
                    if (StringHelper.isHex(a) &&
                        StringHelper.isHex(b))
                    {
                        // Each %XX pair becomes one char with that byte value.
                        c = (char)(hex2integer(a) * 16 + hex2integer(b));
                        i += 2; // Special case we increment beyond
                    }
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    private static boolean isHex(char c)
    {
        return "0123456789abcdefABCDEF".indexOf(c) != -1;
    }

    public static boolean isValidEmail(String _email)
    {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(StringHelper.unnulled(_email));
        return matcher.matches();
    }

    public static String convertToString(InputStream _stream) throws IOException
    {
        if (_stream != null)
        {
            Writer writer = new StringWriter();

            char[] buffer = new char[8192];
            try
            {
                // Decodes as UTF-8 whatever the platform default is. The finally block closes the
                // caller's stream even when reading fails.
                Reader reader = new BufferedReader(
                                    new InputStreamReader(_stream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            }
            finally
            {
                _stream.close();
            }
            return writer.toString();
        }
        else
        {
            return "";
        }
    }

    public static String MD5(String md5)
    {
        String hash = "";

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            // The BigInteger drops leading zero hex digits of the 16-byte digest, which the return
            // step pads once when the hex string is 31 chars long. If an exception is caught, the
            // result is "".
            BigInteger bi = new BigInteger(1, array);
            hash = bi.toString(16);
        }
        catch (Exception e)
        {
            System.out.println("Error in call to MD5");
        }

        return hash.length() == 31 ? "0" + hash : hash;
    }   /* MD5 */

    public static String guid2guid(String _guid)
    {
        String unelided = unnulled(_guid);
        if (unelided.length() != 32)
        {
            return unelided;
        }
        // A 32-char input gives a 16-char string: "0" followed by chars 1 through 15. Any other
        // length returns the input, with null becoming "".
        return "0" + unelided.substring(1, 16);
    }

    public static int hex2integer(char ch)
    {
        if (ch >= '0' && ch <= '9')
        {
            return ch - '0';
        }
        if (ch >= 'a' && ch <= 'f')
        {
            return (ch - 'a') + 10;
        }
        if (ch >= 'A' && ch <= 'F')
        {
            return (ch - 'A') + 10;
        }
        // Any char that is not hex maps to 0, so callers test isHex first, as unquoteURL does.
        return 0;
    }
}
