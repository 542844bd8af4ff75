/*
 * Checks that observers registered for a notification name get each matching post in registration
 * order. An observer registered with a null sender takes posts from any sender; one bound to a
 * sender takes only that sender's posts.
 */
package org.torvaria.pxfoundation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SZNotificationTest
{
	@Test
	public void observerReceivesItsNameFromAnySenderInRegistrationOrder()
	{
		final List someReceived = new ArrayList();
		SZNotification.Center aCenter = SZNotification.Center.defaultCenter();
		// A null sender means any sender.
		aCenter.addObserver(n -> someReceived.add("first " + n.name()), "test.changed", null);
		aCenter.addObserver(n -> someReceived.add("second " + n.name()), "test.changed", null);
		// Bound to this test object, so it ignores posts from other senders.
		aCenter.addObserver(n -> someReceived.add("sender-bound " + n.name()), "test.changed", this);

		aCenter.postNotification(new SZNotification("test.changed", "someone", null));
		// A different name reaches no observer.
		aCenter.postNotification(new SZNotification("test.other", null, null));
		aCenter.postNotification(new SZNotification("test.changed", this, null));

		// The first post reaches the two unbound observers, the second reaches none, and the third
		// reaches all three in the order they were added.
		assertEquals(List.of("first test.changed", "second test.changed",
			"first test.changed", "second test.changed", "sender-bound test.changed"), someReceived);
	}
}
