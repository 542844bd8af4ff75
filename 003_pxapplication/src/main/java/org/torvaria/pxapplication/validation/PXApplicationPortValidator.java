/*
 * Turns a port field into an Integer when it passes the range check, or raises a
 * ValidatorException for out-of-range or non-numeric text. toString renders the value back with
 * toString, or null for null.
 */
package org.torvaria.pxapplication.validation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.NumberValidator;
import org.apache.tapestry.valid.ValidationConstraint;
import org.apache.tapestry.valid.ValidatorException;

public class PXApplicationPortValidator extends NumberValidator
{
    private static final Log LOG = LogFactory.getLog(PXApplicationPortValidator.class);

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

        // The checks run only when checkRequired returns false; otherwise the result stays null.
        if (!super.checkRequired(field, input))
        {
            try
            {
                // For example "8080" becomes Integer 8080, "443" fails the range test and throws,
                // and "abc" throws NumberFormatException.
                int aPort = Integer.parseInt(input);
                // Only 80 or values from 1025 to 65535 pass. 0, negatives, 81 to 1024 and values
                // above the highest TCP port are rejected.
                if ((aPort == 80) || ((aPort > 1024) && (aPort <= 65535)))
                {
                    result = new Integer(aPort);
                }
                else
                {
                    String errorMessage = "port must be 80 or > 1024 in " + field.getDisplayName();
                    throw new ValidatorException(errorMessage);
                }
            }
            catch (NumberFormatException ex)
            {
                // Non-numeric text gets the inherited number-format message and the NUMBER_FORMAT
                // constraint, while an out-of-range number gets a plain message with no
                // constraint.
                throw new ValidatorException(buildInvalidNumericFormatMessage(field),
                                             ValidationConstraint.NUMBER_FORMAT);
            }
        }

        return result;
    }
}
