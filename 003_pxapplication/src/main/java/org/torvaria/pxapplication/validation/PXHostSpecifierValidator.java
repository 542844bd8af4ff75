/*
 * Accepts a host given either as a dotted numeric address or as a name with at least one dot, and
 * returns the input string unchanged. Anything else raises a ValidatorException naming the field.
 */
package org.torvaria.pxapplication.validation;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.BaseValidator;
import org.apache.tapestry.valid.ValidatorException;

public class PXHostSpecifierValidator extends BaseValidator
{
    private static final Log LOG = LogFactory.getLog(PXHostSpecifierValidator.class);

    public static final Pattern IP_ADDRESS_PATTERN;
    public static final Pattern HOST_NAME_PATTERN;

    static
    {
        // Four dot-separated groups of one to three digits each, such as 192.168.0.1.
        IP_ADDRESS_PATTERN = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        // Needs a dot after the first word group, so "example.com" matches but "localhost" does
        // not.
        HOST_NAME_PATTERN = Pattern.compile("[\\w,-]+\\.[\\w,-]+[\\w,-,\\.]*");
    }

    public PXHostSpecifierValidator() {}
    private PXHostSpecifierValidator(boolean required)
    {
        super(required);
    }

    public String toString(IFormComponent field, Object value)
    {
        String text = null;
        if (value != null)
        {
            text = value.toString();
        }
        return text;
    }

    public Object toObject(IFormComponent field, String input) throws ValidatorException
    {
        Object result = null;

        if (!super.checkRequired(field, input))
        {
            // matches() tests the whole input against each pattern, so trailing text after a valid
            // host makes it fail.
            if ( IP_ADDRESS_PATTERN.matcher(input).matches() ||
                 HOST_NAME_PATTERN.matcher(input).matches() )
            {
                result = input;
            }
            else
            {
                String anErrorMessage = "invalid host-specifier in " + field.getDisplayName();
                throw new ValidatorException(anErrorMessage);
            }
        }

        return result;
    }
}
