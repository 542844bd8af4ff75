package org.torvaria.pxtapestry;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.ApplicationServlet;

/**
 * The Tapestry servlet of the application. It keeps its one instance, and finds the application
 * specification on the class path.
 */
public class PXApplicationServlet extends ApplicationServlet
{
	private static final Log LOG = LogFactory.getLog(PXApplicationServlet.class);

	private static final String SPECIFICATION_PATH = "/org/torvaria/pxapplication/PXApplication.application";

	private static PXApplicationServlet _instance;

	public static PXApplicationServlet getInstance()
	{
		return _instance;
	}

	public void init(ServletConfig config_) throws ServletException
	{
		super.init(config_);
		_instance = this;
	}

	protected String getApplicationSpecificationPath()
	{
		return SPECIFICATION_PATH;
	}
}
