/*
 * Checks that, with the login.disabled system property set, requests from this machine reach
 * composer pages without logging in. The property is set before startProgram so that it is in
 * place when the program starts.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PXLoginDisabledTest extends PXWebTestSupport
{
	@BeforeClass
	public static void startWithLoginDisabled() throws Exception
	{
		System.setProperty("login.disabled", "true");
		startProgram(true);
	}

	@Test
	public void aRequestFromThisMachineEntersTheComposerWithoutLogin() throws Exception
	{
		assertEquals("Lightbox", open("service=page/Lightbox").getTitleText());
		assertEquals("Individuals", open("service=page/IndividualListEditor").getTitleText());
	}
}
