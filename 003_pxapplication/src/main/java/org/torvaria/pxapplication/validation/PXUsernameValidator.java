/*
 * Checks that a username contains only word characters and returns it unchanged. toObject does
 * this for form fields, and validateUsername does the same check for any caller with its own
 * display name.
 */
package org.torvaria.pxapplication.validation;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.StringValidator;
import org.apache.tapestry.valid.ValidatorException;

public class PXUsernameValidator extends StringValidator
{
    private static final Log LOG = LogFactory.getLog(PXUsernameValidator.class);

    public static final Pattern USERNAME_PATTERN;

    static
    {
        USERNAME_PATTERN = Pattern.compile("\\w*");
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

    public Object toObject(IFormComponent field,
                           String input) throws ValidatorException
    {
        Object result = null;

        if (!super.checkRequired(field, input))
        {
            // toObject also works with a null field by using the fixed display name "username" in
            // the error message.
            String aFieldDisplayName = "username";
            if (field != null) { aFieldDisplayName = field.getDisplayName(); }
            validateUsername(aFieldDisplayName, input);
            result = input;
        }

        return result;
    }

    /**
     * Public so code outside a form can run the same check. For example "user_1" passes, while
     * "user-1" throws with a message that starts with "invalid", then the given display name.
     */
    public void validateUsername(String displayName,
                                 String username) throws ValidatorException
    {
        if (!USERNAME_PATTERN.matcher(username).matches())
        {
            String anErrorMessage =
                "invalid " + displayName + " : " +
                "username must contain only alphanumeric chars or '_'";
            throw new ValidatorException(anErrorMessage);
        }
    }
}
