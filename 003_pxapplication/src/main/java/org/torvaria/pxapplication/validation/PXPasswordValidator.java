/*
 * Checks that a password contains only word characters and returns it unchanged, or raises a
 * ValidatorException.
 */
package org.torvaria.pxapplication.validation;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.StringValidator;
import org.apache.tapestry.valid.ValidatorException;

public class PXPasswordValidator extends StringValidator
{
    private static final Log LOG = LogFactory.getLog(PXPasswordValidator.class);

    public static final Pattern PASSWORD_PATTERN;

    static
    {
        // \w* matches letters, digits and underscores, so "pass_123" passes and "pass word" fails
        // on the space. Its zero-length match is never reached through toObject, since
        // checkRequired handles empty input first.
        PASSWORD_PATTERN = Pattern.compile("\\w*");
    }

    public PXPasswordValidator() {}

    public String toString(IFormComponent field, Object value)
    {
        String text = null;
        if (value != null)
        {
            text = value.toString();
        }
        return text;
    }

    public Object toObject(IFormComponent field,
                           String input) throws ValidatorException
    {
        Object result = null;

        if (!super.checkRequired(field, input))
        {
            if (PASSWORD_PATTERN.matcher(input).matches())
            {
                result = input;
            }
            else
            {
                // Unlike the other validators, this message does not name the field.
                String anErrorMessage =
                    "invalid password: password must contain only alphanumeric chars or '_'";
                throw new ValidatorException(anErrorMessage);
            }
        }

        return result;
    }
}
