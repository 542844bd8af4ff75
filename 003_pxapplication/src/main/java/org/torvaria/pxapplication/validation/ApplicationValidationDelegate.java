/*
 * Keeps Tapestry's default validation delegate but writes nothing after each form field.
 */
package org.torvaria.pxapplication.validation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.IValidator;
import org.apache.tapestry.valid.ValidationDelegate;

public class ApplicationValidationDelegate extends ValidationDelegate
{
    private static final Log LOG = LogFactory.getLog(ApplicationValidationDelegate.class);

    /**
     * Empty on purpose: the inherited delegate's suffix output after a field is replaced with no
     * output at all.
     */
    public void writeSuffix(IMarkupWriter writer,
                            IRequestCycle cycle,
                            IFormComponent component,
                            IValidator validator) {}
}
