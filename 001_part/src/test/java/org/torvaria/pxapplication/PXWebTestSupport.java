package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.torvaria.pxfoundation.PXConfiguration;
import org.torvaria.pxmodel.PXConfigurationAttribute;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * Starts the program as the launcher does, in this test JVM, on free loopback ports, with its
 * settings, database and image root under target/; and drives its pages with HtmlUnit.
 */
public abstract class PXWebTestSupport
{
	protected static final String USERNAME = "owner";
	protected static final String PASSWORD = "secret";

	protected static File _run;
	protected static File _imageRoot;
	protected static int _port;
	protected static int _ftpPort;
	protected static String _url;

	protected WebClient _browser;

	/**
	 * Starts the program; configured, with the owner's account set up in the store beforehand.
	 */
	protected static void startProgram(boolean isConfigured) throws Exception
	{
		_run = new File("target/run-" + System.nanoTime()).getAbsoluteFile();
		System.setProperty("user.home", new File(_run, "home").getPath());
		System.setProperty("java.util.prefs.userRoot", new File(_run, "prefs").getPath());
		System.setProperty("browser.launch", "false");
		System.setProperty("run.development", "true");
		_port = freePort();
		_ftpPort = freePort();
		System.setProperty("servlet.port", Integer.toString(_port));
		PXConfiguration.putInt("ftpPort", _ftpPort, null, "torvaria");
		_imageRoot = new File(_run, "photos");
		_imageRoot.mkdirs();
		String aDatabasePath = new File(_run, "data/torvaria").getPath();
		PXConfiguration.putString("databasePath", aDatabasePath, null, "torvaria");
		if (isConfigured)
		{
			PXObjectStore.getInstance().setup(aDatabasePath);
			PXObjectStore.getInstance().viewWillOpen();
			PXUserAccount anAdmin = PXUserAccount.getAdminAccount();
			anAdmin.setUsername(USERNAME);
			anAdmin.setPasswordFromClear(PASSWORD);
			anAdmin.setConfiguration(PXConfigurationAttribute.IMAGE_ROOT, _imageRoot.getPath());
			anAdmin.getPerson().setName("Olive Owner");
			anAdmin.getPerson().setPrimaryAddressString("owner@example.org");
			PXUserAccount.saveAccount(anAdmin);
			PXObjectStore.getInstance().teardown();
		}
		Class.forName("ServletContainer").getMethod("main", String[].class).invoke(null, (Object)new String[0]);
		_url = "http://127.0.0.1:" + _port + "/torvaria/pxapplication";
		// the first request starts the web application
		new java.net.URL(_url).openStream().close();
	}

	@Before
	public void openBrowser()
	{
		_browser = newBrowser();
	}

	@After
	public void closeBrowser()
	{
		_browser.close();
	}

	protected static WebClient newBrowser()
	{
		WebClient aBrowser = new WebClient(BrowserVersion.FIREFOX);
		aBrowser.getOptions().setCssEnabled(false);
		aBrowser.getOptions().setThrowExceptionOnScriptError(false);
		aBrowser.getOptions().setThrowExceptionOnFailingStatusCode(false);
		return aBrowser;
	}

	protected static int freePort() throws Exception
	{
		try (ServerSocket aSocket = new ServerSocket(0))
		{
			return aSocket.getLocalPort();
		}
	}

	protected HtmlPage open(String query) throws Exception
	{
		return _browser.getPage(_url + ((query == null) ? "" : "?" + query));
	}

	/** Sets inputs of the page's form that holds the first named input, then presses its submit. */
	protected static HtmlPage submit(HtmlPage page, String submitName, String... namesAndValues) throws Exception
	{
		HtmlForm aForm = ((org.htmlunit.html.HtmlElement)page.getElementByName(namesAndValues.length > 0 ? namesAndValues[0] : submitName)).getEnclosingForm();
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			Object aField = page.getElementByName(namesAndValues[i]);
			if (aField instanceof org.htmlunit.html.HtmlTextArea)
			{
				((org.htmlunit.html.HtmlTextArea)aField).setText(namesAndValues[i + 1]);
			}
			else if ("checkbox".equals(((HtmlInput)aField).getTypeAttribute()))
			{
				((HtmlInput)aField).setChecked(Boolean.parseBoolean(namesAndValues[i + 1]));
			}
			else
			{
				((HtmlInput)aField).setValue(namesAndValues[i + 1]);
			}
		}
		return aForm.getInputByName(submitName).click();
	}

	/** The first run: the basic configuration with the image root, the owner's account and no mail. */
	protected HtmlPage configure() throws Exception
	{
		HtmlPage aPage = open(null);
		assertEquals("Basic configuration", aPage.getTitleText());
		return submit(aPage, "save", "imageRoot", _imageRoot.getPath(), "username", USERNAME, "password", PASSWORD,
			"personName", "Olive Owner", "emailAddress", "owner@example.org");
	}

	protected HtmlPage login(String username, String password) throws Exception
	{
		return submit(open("service=page/Login"), "login", "username", username, "password", password);
	}

	/**
	 * Runs the work in a unit of work of the program's object store, in the test's thread.
	 */
	protected static <T> T inStore(java.util.concurrent.Callable<T> work) throws Exception
	{
		PXObjectStore.getInstance().viewWillOpen();
		try
		{
			return work.call();
		}
		finally
		{
			PXObjectStore.getInstance().viewHasClosed();
		}
	}

	/**
	 * Makes the person a contact of the owner with a viewer account; returns its password.
	 */
	protected static String addViewer(String address, String name) throws Exception
	{
		return inStore(() -> {
			net.sf.hibernate.Transaction aTransaction = PXObjectStore.getInstance().getThreadSession().beginTransaction();
			PXUserAccount.getAdminAccount().getPerson().addOrUpdateContact(address, name);
			aTransaction.commit();
			return PXUserAccount.ensureViewerAccount(address).getClearPassword();
		});
	}

	/**
	 * Changes the album of the folder as the composer's pages do, saves it and returns its id.
	 */
	protected static String changeAlbum(File folder, java.util.function.Consumer<org.torvaria.pxmodel.PXAlbumContent> change) throws Exception
	{
		return inStore(() -> {
			org.torvaria.pxmodel.PXAlbumContent aContent = org.torvaria.pxmodel.PXAlbumManager.getInstance().lockAlbumContentForPath(folder);
			try
			{
				change.accept(aContent);
				aContent.save();
				return aContent.getId();
			}
			finally
			{
				org.torvaria.pxmodel.PXAlbumManager.getInstance().releaseAlbumContent(aContent);
			}
		});
	}

	/** Shows another page of the subject through the navigation's page selector. */
	protected static HtmlPage selectPage(HtmlPage page, String label) throws Exception
	{
		org.htmlunit.html.HtmlSelect aSelect = page.getElementByName("pageSelection");
		return (HtmlPage)aSelect.setSelectedAttribute(aSelect.getOptionByText(label), true);
	}

	protected static HtmlPage click(HtmlPage page, String anchorText) throws Exception
	{
		return page.getAnchorByText(anchorText).click();
	}

	protected static String text(HtmlPage page)
	{
		return page.asNormalizedText();
	}
}
