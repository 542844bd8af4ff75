/*
 * Accepts a form value only when it names a directory, and returns the input string unchanged.
 * Anything else raises a ValidatorException naming the field.
 */
package org.torvaria.pxapplication.validation;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.BaseValidator;
import org.apache.tapestry.valid.ValidatorException;
import org.torvaria.pxmodel.PXFileFilters;

public class PXImageRootValidator extends BaseValidator
{
    private static final Log LOG = LogFactory.getLog(PXImageRootValidator.class);

    public PXImageRootValidator() {}
    private PXImageRootValidator(boolean required)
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

    public Object toObject(IFormComponent field, String input)
    throws ValidatorException
    {
        Object result = null;

        // Only non-empty input passes checkRequired into this branch; otherwise null is returned.
        if (!super.checkRequired(field, input))
        {
            File aFile = new File(input);
            // The decision rests on PXFileFilters.isDirectory; the File object is built only for
            // this check and is not returned.
            if (PXFileFilters.isDirectory(aFile))
            {
                result = input;
            }
            else
            {
                String errorMessage = "invalid image root; must be valid directory in " +
                                      field.getDisplayName();
                throw new ValidatorException(errorMessage);
            }
        }

        return result;
    }
}
