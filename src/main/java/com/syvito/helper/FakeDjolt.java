/*
 * Renders a text template read from a file against a map of values in two regex passes. First,
 * each {% if key %}...{% else %}...{% endif %} block is replaced by the branch that testCondition
 * picks. Then each {{ key }} placeholder is replaced by its value from extractString. Both passes
 * resolve keys as dotted paths through nested maps with extract. Conditionals run first, so a
 * placeholder inside a dropped branch is never looked up. The lazy match pairs each {% if %} with
 * the nearest following {% endif %}.
 */
package com.syvito.helper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FakeDjolt
{
    public FakeDjolt()
    {
    }

    public String renderFile(String _filename,
                             Map<String, Object> _d)
    {
        // When the file cannot be opened, readFile returns an empty string, so rendering goes on
        // with that text and does not throw.
        String contents = readFile(_filename);
        contents = process_if(contents, _d);
        contents = process_var(contents, _d);
        return contents;
    }

    String process_if(String _contents, Map<String, Object> _d)
    {
        StringBuffer buffer = new StringBuffer();
        // Group 1 holds the condition text, group 2 the if-body and group 4 the optional
        // else-body; group 3 wraps the else tag and its body. DOTALL lets a body span lines. For
        // example, "{% if u.name %}Hi{% else %}Anon{% endif %}" gives " u.name ", "Hi" and "Anon".
        Pattern pattern = Pattern.compile("\\{% if(.*?)%\\}(.*?)(\\{% else %\\}(.*?))?\\{% endif %\\}",
                                          Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(_contents);

        // index marks the end of the last consumed block, so the text between blocks is copied
        // verbatim.
        int index = 0;
        while (matcher.find())
        {
            buffer.append(_contents.substring(index, matcher.start()));
            index = matcher.end();

            String key = strip(matcher.group(1));
            String bodyIf = matcher.group(2);
            // Group 4 is null when there is no else clause, so a false condition then emits
            // nothing.
            String bodyElse = matcher.group(4);
            if (testCondition(key, _d))
            {
                if (bodyIf != null)
                {
                    buffer.append(bodyIf);
                }
            }
            else
            {
                if (bodyElse != null)
                {
                    buffer.append(bodyElse);
                }
            }
        }
        // Copies the text after the last block, or the whole input when nothing matched.
        if (index < _contents.length())
        {
            buffer.append(_contents.substring(index));
        }
        return buffer.toString();
    }

    String process_var(String _contents, Map<String, Object> _d)
    {
        StringBuffer buffer = new StringBuffer();
        // At least one space is needed inside each brace pair, so "{{name}}" is left in the output
        // untouched, while "{{  name }}" still works because the key is stripped.
        Pattern pattern = Pattern.compile("\\{\\{ (.*?) \\}\\}",
                                          Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(_contents);

        int index = 0;
        while (matcher.find())
        {
            buffer.append(_contents.substring(index, matcher.start()));
            index = matcher.end();

            String key = extractString(strip(matcher.group(1)), _d);
            buffer.append(key);
        }
        if (index < _contents.length())
        {
            buffer.append(_contents.substring(index));
        }
        return buffer.toString();
    }

    boolean testCondition(String _key,
                          Map<String, Object> _d)
    {
        // A missing key and an empty string are false. A Number is false when its intValue is 0,
        // so 0.5 is false too. Any other non-null object, Boolean included, counts as true.
        Object object = extract(_key, _d);
        if (object == null)
        {
            return false;
        }
        if (object instanceof String)
        {
            return ((String)object).length() > 0;
        }
        if (object instanceof Number)
        {
            return ((Number)object).intValue() != 0;
        }
        return true;
    }

    String extractString(String _key,
                         Map<String, Object> _d)
    {
        boolean suppressEscaping = false;
        // A '|' after the first character marks a filter. The filter text is dropped, and its
        // presence alone turns off HTML escaping. For example, "bio|x" inserts the value of "bio"
        // raw.
        if (_key.indexOf('|') > 0)
        {
            suppressEscaping = true;
            _key = _key.replaceAll("\\|.*$", "");
        }

        // Only String and Number values are rendered. Maps, other types and missing keys give an
        // empty string.
        String result = "";
        Object object = extract(_key, _d);
        if (object != null)
        {
            if (object instanceof String)
            {
                result = object.toString();
            }
            else if (object instanceof Number)
            {
                result = object.toString();
            }
        }
        return suppressEscaping ? result : StringHelper.u2h(result);
    }

    Object extract(String _key,
                   Map<String, Object> _d)
    {
        if (_key == null ||
            _key.length() == 0)
        {
            return null;
        }
        // Every segment but the last must name a nested Map, and the last is looked up in the
        // innermost map. For example, "a.b.c" on {a:{b:{c:5}}} gives 5. If "a" or "b" is missing
        // or is not a Map, the result is null.
        String[] parts = _key.split("[.]");
        Map<String, Object> d = _d;
        for (int i = 0; i < parts.length - 1; i += 1)
        {
            Object object = d.get(parts[i]);
            if (object == null)
            {
                return null;
            }
            if (!(object instanceof Map))
            {
                return null;
            }
            d = (Map<String, Object>)object;
        }
        return d.get(parts[parts.length - 1]);
    }

    String readFile(String _filename)
    {
        StringBuffer buffer = new StringBuffer();
        // readLine drops the line terminators and each line gets "\n" back, so "\r\n" endings
        // become "\n" and the result always ends with a newline unless it is empty.
        try (BufferedReader in = new BufferedReader(new FileReader(_filename)))
        {
            for (;;)
            {
                String line = in.readLine();
                if (line == null)
                {
                    break;
                }
                buffer.append(line);
                buffer.append("\n");
            }
        }
        catch (IOException e)
        {
            System.err.println(e);
        }
        return buffer.toString();
    }

    String strip(String _in)
    {
        // Trims leading and trailing whitespace; null is returned as null.
        return _in == null ? _in :
               _in.replaceAll("^\\s*", "").replaceAll("\\s*$", "");
    }
}
