/*
 * Reads a public field of any object by name through reflection and returns it as text. The given
 * default is used when the field is missing or not accessible, and also when its value is null or
 * prints as empty.
 */
package com.syvito.helper;

import java.lang.reflect.Field;

public class FieldHelper
{
    public static String getString(Object _object,
                                   String _fieldName,
                                   String _otherwise)
    {
        try
        {
            // getField finds only public fields, inherited ones included.
            Field field = _object.getClass().getField(_fieldName);
            // The Object overload of unnulled returns the first argument with non-empty toString
            // text, or "" when both are empty.
            return StringHelper.unnulled(field.get(_object), _otherwise);
        }
        catch (NoSuchFieldException e)
        {
            LogHelper.debug(true, null, "FieldHelper.getString",
                            "_object=", _object, "_fieldName=", _fieldName, e);
            return _otherwise;
        }
        catch (IllegalAccessException e)
        {
            LogHelper.debug(true, null, "FieldHelper.getString",
                            "_object=", _object, "_fieldName=", _fieldName, e);
            return _otherwise;
        }
    }
}
