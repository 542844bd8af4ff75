package org.torvaria.pxfoundation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A named message with its sender and an optional payload, posted through a Center to the
 * observers that registered for its name.
 */
public class SZNotification
{
	private static final Log LOG = LogFactory.getLog(SZNotification.class);

	private String _name;
	private Object _sender;
	private Object _payload;

	public SZNotification(String name_, Object sender_, Object payload_)
	{
		_name = name_;
		_sender = sender_;
		_payload = payload_;
	}

	public String name()
	{
		return _name;
	}

	public Object sender()
	{
		return _sender;
	}

	public String toString()
	{
		return "SZNotification[name=" + _name + ", sender=" + _sender + "]";
	}

	/**
	 * Receives the notifications it registered for.
	 */
	public interface Observer
	{
		void notify(SZNotification notification_);
	}

	/**
	 * Delivers each posted notification synchronously, in registration order, to the observers
	 * registered for its name and for its sender or for any sender (a null sender).
	 */
	public static class Center
	{
		private static Center _defaultCenter;

		private List _registrations = new ArrayList();

		public static synchronized Center defaultCenter()
		{
			if (_defaultCenter == null)
			{
				_defaultCenter = new Center();
			}
			return _defaultCenter;
		}

		public synchronized void addObserver(Observer observer_, String name_, Object sender_)
		{
			_registrations.add(new Object[] {observer_, name_, sender_});
		}

		public void postNotification(SZNotification notification_)
		{
			List someRegistrations;
			synchronized (this)
			{
				someRegistrations = new ArrayList(_registrations);
			}
			LOG.debug("posting " + notification_);
			for (Iterator anIterator = someRegistrations.iterator(); anIterator.hasNext();)
			{
				Object[] aRegistration = (Object[])anIterator.next();
				boolean aNameMatches = (aRegistration[1] == null) || aRegistration[1].equals(notification_.name());
				boolean aSenderMatches = (aRegistration[2] == null) || (aRegistration[2] == notification_.sender());
				if (aNameMatches && aSenderMatches)
				{
					((Observer)aRegistration[0]).notify(notification_);
				}
			}
		}
	}
}
